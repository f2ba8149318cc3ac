package thebeast.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the elements of the delegate for which filter is true. hasNext looks ahead in the
 * delegate.
 */
public abstract class FilterIterator<T> implements Iterator<T> {

  private Iterator<T> delegate;
  private T next;
  private boolean hasNext;

  public FilterIterator(Iterator<T> delegate) {
    this.delegate = delegate;
  }

  public abstract boolean filter(T element);

  public boolean hasNext() {
    // Skips rejected elements until one passes. An accepted element waits here until next(), so
    // repeated hasNext calls do not advance.
    while (!hasNext && delegate.hasNext()) {
      next = delegate.next();
      hasNext = filter(next);
    }
    return hasNext;
  }

  public T next() {
    if (!hasNext()) throw new NoSuchElementException();
    // Clearing the flag lets the following hasNext pull a new element from the delegate.
    hasNext = false;
    return next;
  }
}
