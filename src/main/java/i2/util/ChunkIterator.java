package i2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * Iterates the elements of a stream that ChunkWriter wrote; the uncompressed twin of
 * CompressedChunkIterator.
 */
public class ChunkIterator<T> implements Iterator<T> {
	private ChunkBasedIterator<T> iterator;

	public ChunkIterator(InputStream is) throws IOException {
		// The stream holds serialized collections, and each element is yielded singly. Making the
		// ObjectInputStream reads the stream header, hence the IOException here.
		iterator = new ChunkBasedIterator<T>(new ObjectStreamBasedIterator<Collection<T>>(new ObjectInputStream(is)));
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public T next() {
		return iterator.next();
	}

	@Override
	public void remove() {
		// The stream can only be read, so elements cannot be removed.
		throw new UnsupportedOperationException();
	}
}
