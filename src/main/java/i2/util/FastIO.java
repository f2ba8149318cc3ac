/*
 * Times one read of 300,000,000 bytes from an in-memory stream into a buffer of the same size and
 * prints the elapsed milliseconds. The clock starts before the buffer is allocated, so the
 * allocation is included.
 */
package i2.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FastIO {
	public static void main(String[] args) throws IOException, ClassNotFoundException {
		InputStream is = new ByteArrayInputStream(new byte[300000000]);
		long time = System.currentTimeMillis();
		byte[] buffer = new byte[300000000];
		is.read(buffer);
		long delta = System.currentTimeMillis() - time;
		System.out.println("delta7 = " + delta);
	}	
}
