package thebeast.util;

import java.util.Iterator;

/**
 * Yields wrap(s) for each element s of the delegate, wrapped as soon as the delegate gives it.
 */
public abstract class WrappingIterator<T, S> implements Iterator<T> {

  private Iterator<S> delegate;

  public WrappingIterator(Iterator<S> delegate) {
    this.delegate = delegate;
  }

  public abstract T wrap(S element);

  protected Iterator<S> getDelegate() {
    return delegate;
  }

  public boolean hasNext() {
    return delegate.hasNext();
  }

  public T next() {
    // wrap runs on each next call, so each call gives a newly wrapped element.
    return wrap(delegate.next());
  }
}
