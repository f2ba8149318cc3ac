/*
 * Iterates over objects read from an ObjectInputStream, staying one object ahead: the constructor
 * reads the first, and each next returns the buffered object and reads the following one. End of
 * stream is detected only through EOFException, which clears hasNext.
 */
package i2.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;

public class ObjectStreamBasedIterator<T> implements Iterator<T> {
	private ObjectInputStream is;
	/**
	 * Field initializers run before the constructor body, so the first getNext can still set this
	 * to false for an empty stream.
	 */
	boolean hasNext = true;
	private T next;

	/**
	 * On EOF, next keeps its old value; other read errors are rethrown as RuntimeException.
	 */
	private void getNext() {
		try {
			next = (T) is.readObject();
		} catch (EOFException e) {
			hasNext = false;
		} catch (IOException e) {
			throw new RuntimeException("Problem when reading the object stream", e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Problem when reading the object stream", e);
		}
	}
	
	public ObjectStreamBasedIterator(ObjectInputStream is) {
		this.is = is;
		getNext();
	}

	@Override
	public boolean hasNext() {
		return hasNext;
	}

	@Override
	public T next() {
		T result = next;
		getNext();
		return result;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
