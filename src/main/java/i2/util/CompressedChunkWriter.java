/*
 * Buffers written items in a LinkedList and stores each full list as one serialized object in its
 * own zip entry, named chunk_0, chunk_1 and so on. All entries share one ObjectOutputStream over
 * the ZipOutputStream. close must be called to write the last, possibly empty, chunk and finish
 * the zip.
 */
package i2.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressedChunkWriter<T> {
	private int chunkSize;
	private ZipOutputStream zipOut;
	private ObjectOutputStream out;
	private LinkedList<T> chunk;
	private int count;

	public CompressedChunkWriter(int chunkSize, OutputStream out) throws IOException {
		this.chunkSize = chunkSize;
		zipOut = new ZipOutputStream(out);
		zipOut.putNextEntry(new ZipEntry("chunk_0"));
		this.out = new ObjectOutputStream(zipOut);
		chunk = new LinkedList<T>();
		count = 0;
	}

	public CompressedChunkWriter(int compression, int chunkSize, OutputStream out) throws IOException {
		this(chunkSize, out);
		zipOut.setLevel(compression);
	}

	public void write(T t) throws IOException {
		// A chunk is flushed only once it holds more than chunkSize items. With chunkSize 2, the
		// first three writes go to chunk_0, and the fourth write flushes those three and starts
		// chunk_1.
		if (chunk.size() > chunkSize) {
			flush();
			chunk = new LinkedList<T>();
			// Each new entry starts after the previous chunk is written.
			zipOut.putNextEntry(new ZipEntry("chunk_" + (++count)));
		}
		chunk.add(t);
	}

	private void flush() throws IOException {
		out.writeObject(chunk);
		out.flush();
		// Reset makes the stream forget objects already written, so each chunk's elements are
		// serialized in full rather than as back-references into earlier entries.
		out.reset();
	}

	public void close() throws IOException {
		flush();
		out.close();
		zipOut.close();
	}
}
