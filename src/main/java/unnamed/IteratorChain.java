/*
 * Chains several iterators into one by draining a FIFO queue, moving to the next queued iterator
 * once the current one has no more elements. Iterators can be added only until the first call to
 * hasNext, next or remove, which locks the chain. The chain tracks in lastUsed the iterator that
 * served the latest hasNext or next call, so remove is passed to the iterator whose element was
 * last returned.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.collections4.iterators.EmptyIterator;

public class IteratorChain<E> implements Iterator<E> {

    /**
     * Iterators are taken in the order added, and each one is removed from the queue when it
     * becomes current.
     */
    public final Queue<Iterator<? extends E>> queue = new LinkedList<Iterator<? extends E>>();
    public Iterator<? extends E> lastUsed = null;
    public boolean locked = false;
    public Iterator<? extends E> current = null;

    public void add(Iterator<? extends E> iterator) {
        checkNotLocked();
        if (iterator == null) {
            throw new NullPointerException("Iterator must not be null");
        }
        queue.add(iterator);
    }

    public final void lock() {
        if (!locked) {
            locked = true;
        }
    }

    /**
     * The first call takes the head of the queue, or an empty iterator if nothing was added. It
     * then skips exhausted iterators by calling their hasNext. When all are drained, current stays
     * on the last exhausted one, so hasNext reports false without touching a null.
     */
    public void advance() {
        if (current == null) {
            if (queue.isEmpty()) {
                current = EmptyIterator.emptyIterator();
            } else {
                current = queue.remove();
            }
            lastUsed = current;
        }
        while (!current.hasNext() && !queue.isEmpty()) {
            current = queue.remove();
        }
    }

    @Override
    public boolean hasNext() {
        lock();
        advance();
        lastUsed = current;
        return current.hasNext();
    }

    @Override
    public E next() {
        lock();
        advance();
        lastUsed = current;
        return current.next();
    }

    @Override
    public void remove() {
        lock();
        if (current == null) {
            advance();
        }
        // If no element was requested yet, advance first so lastUsed is set. The call then reaches
        // the iterator that produced the previous element.
        lastUsed.remove();
    }

    public final void checkNotLocked() {
        if (locked) {
            throw new UnsupportedOperationException("IteratorChain cannot be changed after the first use of a method from the Iterator interface");
        }
    }

}
