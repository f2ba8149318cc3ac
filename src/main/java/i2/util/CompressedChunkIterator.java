/*
 * Reads back T items stored as serialized collections in consecutive zip entries, as
 * CompressedChunkWriter writes them. The constructor opens the first entry, puts an
 * ObjectInputStream over the zip stream and passes both to a ZipObjectStreamBasedIterator of
 * collections; that feeds a ChunkBasedIterator, to which hasNext and next delegate.
 */
package i2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

public class CompressedChunkIterator<T> implements Iterator<T> {
	private ChunkBasedIterator<T> iterator;

	@SuppressWarnings("unchecked")
	public CompressedChunkIterator(InputStream is) throws IOException {
		// The first zip entry is opened here; the iterator below opens the later ones.
		ZipInputStream zipIn = new ZipInputStream(is);
		zipIn.getNextEntry();
		ObjectInputStream ois = new ObjectInputStream(zipIn);
		ZipObjectStreamBasedIterator<Collection<T>> zipOIS = new ZipObjectStreamBasedIterator<Collection<T>>(ois, zipIn);
		iterator = new ChunkBasedIterator<T>(zipOIS);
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
		
	}
}
