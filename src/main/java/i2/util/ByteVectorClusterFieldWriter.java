/*
 * Sends each finished field's bytes, from its offset for its recorded length, through a
 * BufferedOutputStream; close flushes that buffer and closes the wrapped stream.
 */
package i2.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ByteVectorClusterFieldWriter {

    private BufferedOutputStream out;

    public ByteVectorClusterFieldWriter(int bufferSize, OutputStream os) throws IOException {
        out = new BufferedOutputStream(os, bufferSize);

    }

    public void write(ByteBasedVectorClusterField field) throws IOException {
        out.write(field.getData(), field.getOffset(), field.getLength());
    }

    public void close() throws IOException {
        out.close();
    }

}
