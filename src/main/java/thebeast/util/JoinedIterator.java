package thebeast.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the elements of each iterator in turn. It moves to the next iterator only when asked
 * for more, so right after next() getCurrent is the iterator that gave the element.
 */
public class JoinedIterator<T> implements Iterator<T> {

  private Iterator<Iterator<T>> iterators;
  private Iterator<T> current;

  public JoinedIterator(Collection<Iterator<T>> iterators) {
    this.iterators = iterators.iterator();
  }

  public Iterator<T> getCurrent() {
    return current;
  }

  public boolean hasNext() {
    // Empty iterators are skipped. At the end, current stays on the last iterator, now exhausted.
    while ((current == null || !current.hasNext()) && iterators.hasNext())
      current = iterators.next();
    // current is null only when the collection held no iterators.
    return current != null && current.hasNext();
  }

  public T next() {
    if (!hasNext()) throw new NoSuchElementException();
    return current.next();
  }
}
