/*
 * Flattens an iterator of collections into one iterator over their elements, reading one element
 * ahead so that hasNext returns a stored flag. The constructor takes the first chunk at once, so
 * at least one chunk must exist; empty chunks are skipped.
 */
package i2.util;

import java.util.Collection;
import java.util.Iterator;

public class ChunkBasedIterator<T> implements Iterator<T> {

    private Iterator<Collection<T>> chunks;
    private Iterator<T> currentIterator;
    private T next;
    private boolean hasNext = true;

    public ChunkBasedIterator(Iterator<Collection<T>> chunks) {
        this.chunks = chunks;
        currentIterator = chunks.next().iterator();
        getNext();
    }

    /**
     * Recurses once per empty chunk until it finds an element or runs out of chunks.
     */
    private void getNext() {
        if (currentIterator.hasNext()) {
            next = currentIterator.next();
            hasNext = true;
        } else if (chunks.hasNext()) {
            currentIterator = chunks.next().iterator();
            getNext();
        } else {
            hasNext = false;
        }
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        return hasNext;
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public T next() {
        T old = next;
        getNext();
        return old;
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
