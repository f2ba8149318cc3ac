package i2.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

/**
 * Like ObjectStreamBasedIterator, but at the end of a zip entry it opens the next entry and reads
 * on with the same object stream; it ends when no entry is left.
 */
public class ZipObjectStreamBasedIterator<T> implements Iterator<T> {
	private ObjectInputStream is;
	private ZipInputStream zipIn;
	private boolean hasNext = true;
	private T next;

	@SuppressWarnings("unchecked")
	private void getNext() {
		try {
			next = (T) is.readObject();
		} catch (EOFException e) {
			try {
				if (zipIn.getNextEntry() == null)
					hasNext = false;
				else
					getNext();
			} catch (IOException e1) {
				e1.printStackTrace();
				hasNext = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public ZipObjectStreamBasedIterator(ObjectInputStream is, ZipInputStream zipIn) {
		this.is = is;
		this.zipIn = zipIn;
		// The first object is read ahead so that hasNext is known before next is called.
		getNext();
	}

	@Override
	public boolean hasNext() {
		return hasNext;
	}

	@Override
	public T next() {
		// Returns the object read ahead, then reads the following one.
		T result = next;
		getNext();
		return result;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
