/*
 * Reads consecutive fields from a stream through one reusable buffer and hands out fields that
 * point into it, so a field's bytes are overwritten once the buffer is refilled.
 */
package i2.util;

import java.io.IOException;
import java.io.InputStream;

public class ByteVectorClusterFieldReader {

    private byte[] buffer;
    private int pointer;
    private InputStream is;

    public ByteVectorClusterFieldReader(int bufferSize, InputStream is) throws IOException {
        buffer = new byte[bufferSize];
        pointer = 0;
        this.is = is;
        // Reads until the buffer is full or the stream ends.
        is.readNBytes(buffer, 0, buffer.length);
    }

    public ByteBasedVectorClusterField read() throws IOException {
        ByteBasedVectorClusterField field = new ByteBasedVectorClusterField(buffer, pointer);
        field.loadFromBuffer();
        // A field fits when its stored length is below the bytes left. Otherwise the unread tail
        // moves to the front, the rest of the buffer is refilled from the stream, and the field is
        // read again at offset 0.
        if (field.getLength() < buffer.length - pointer) {
            pointer += field.getLength();
            return field;
        }
        int remainder = buffer.length - pointer;
        System.arraycopy(buffer, pointer, buffer, 0, remainder);
        is.readNBytes(buffer, remainder, buffer.length - remainder);
        pointer = 0;
        ByteBasedVectorClusterField newField = new ByteBasedVectorClusterField(buffer, 0);
        newField.loadFromBuffer();
        pointer += field.getLength();
        return newField;
    }
}
