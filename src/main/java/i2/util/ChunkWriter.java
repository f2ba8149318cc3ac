/*
 * Groups objects into lists and serializes each list as one object. A list is written once it
 * holds more than chunkSize items, so with chunkSize 2 each chunk holds three; close writes the
 * last list even when it is empty.
 */
package i2.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;

public class ChunkWriter<T> {

    private int chunkSize;
    private ObjectOutputStream out;
    private LinkedList<T> chunk;

    public ChunkWriter(int chunkSize, OutputStream out) throws IOException {
        this.chunkSize = chunkSize;
        this.out = new ObjectOutputStream(out);
        chunk = new LinkedList<T>();
    }

    public void write(T t) throws IOException {
        if (chunk.size() > chunkSize) {
            flush();
            chunk = new LinkedList<T>();
        }
        chunk.add(t);
    }

    private void flush() throws IOException {
        out.writeObject(chunk);
        out.flush();
        // Clears the stream's record of written objects, so later chunks are written in full
        // rather than as back-references.
        out.reset();
    }

    public void close() throws IOException {
        flush();
        out.close();
    }
}
