package i2.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Times a single read of a large in-memory buffer and prints the elapsed milliseconds.
 */
public class FastIO {
	public static void main(String[] args) throws IOException, ClassNotFoundException {
		InputStream is3 = new ByteArrayInputStream(new byte[300000000]);
		long time7 = System.currentTimeMillis();
		byte[] buffer = new byte[300000000];
		is3.read(buffer);
		long delta7 = System.currentTimeMillis() - time7;
		System.out.println("delta7 = " + delta7);
	}	
}
