/*
 * Keeps a collection without duplicates in a growable array, and iterates it in the order elements
 * were added. add checks membership through AbstractSet's contains, which scans the elements one
 * by one through iterator, and then appends.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;

/** A set whose elements stand in an array, in the order they were added. */
public class ArrayBackedSet<E> extends AbstractSet<E> {

    private Object[] elements;
    private int size;

    public ArrayBackedSet(int capacity) {
        elements = new Object[capacity];
    }

    @Override
    public boolean add(E element) {
        if (contains(element)) return false;
        // Grows to 2n+1 so that a zero capacity still grows: 0 becomes 1, and 1 becomes 3.
        if (size == elements.length) elements = Arrays.copyOf(elements, size * 2 + 1);
        elements[size++] = element;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<E> iterator() {
        // subList leaves out the unused slots past size.
        return Arrays.asList((E[]) elements).subList(0, size).iterator();
    }

    @Override
    public int size() {
        return size;
    }
}
