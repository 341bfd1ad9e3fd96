/*
 * Wraps a short[] as a read-only java.util.Collection of UShort values. Static storage helpers
 * hold the logic, and the instance methods only pass the wrapped array to them. The private
 * iterator walks the array and boxes each short with UShort.of. Every mutating Collection method
 * throws UnsupportedOperationException, but the array is kept by reference rather than copied, so
 * writes to the array given to of, or to the one getStorage returns, are visible through the
 * collection.
 */
package app.unsigned;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.CollectionToArray;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class UShortArray implements Collection, KMappedMarker {
    private final short[] storage;

    private UShortArray(short[] storage) {
        this.storage = storage;
    }

    /**
     * This is the only factory. It stores the array as given, with no copy and no null check.
     */
    public static final UShortArray of(short[] storage) {
        return new UShortArray(storage);
    }

    public static boolean storageContains(short[] storage, short element) {
        return ArraysKt.contains(storage, element);
    }

    /**
     * An empty elements collection gives true. Otherwise every element must be a UShort whose raw
     * short occurs in storage. With storage {1, 2}, [UShort 2] gives true, while [UShort 2, UShort
     * 7] gives false at the 7. A non-UShort element also gives false.
     */
    public static boolean storageContainsAll(short[] storage, Collection<UShort> elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        if (!elements.isEmpty()) {
            for (Object element : elements) {
                if (!(element instanceof UShort && ArraysKt.contains(storage, ((UShort) element).getValue()))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean storageEquals(short[] storage, Object other) {
        // Intrinsics.areEqual uses the array's own equals, which is identity for Java arrays. So
        // equality means wrapping the very same array, even though hashCode is computed from the
        // contents.
        return ((other instanceof UShortArray) && Intrinsics.areEqual(storage, ((UShortArray) other).getStorage()));
    }

    public static int storageSize(short[] storage) {
        return storage.length;
    }

    public static int storageHashCode(short[] storage) {
        return Arrays.hashCode(storage);
    }

    public static boolean storageIsEmpty(short[] storage) {
        return storage.length == 0;
    }

    public static Iterator<UShort> storageIterator(short[] storage) {
        return new UShortArrayIterator(storage);
    }

    public static String storageToString(short[] storage) {
        // Arrays.toString prints signed shorts, so a stored (short) -1 shows as -1 here, while
        // UShort.toString of that same element shows 65535.
        return "UShortArray(storage=" + Arrays.toString(storage) + ')';
    }

    @Override
    public boolean add(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean addAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean contains(Object obj) {
        // Anything that is not a UShort, including null, gives false.
        if (obj instanceof UShort) {
            return containsValue(((UShort) obj).getValue());
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // Checked here for null, then checked again inside the static helper.
        return storageContainsAll(storage, elements);
    }

    public boolean containsValue(short element) {
        return storageContains(storage, element);
    }

    @Override
    public boolean equals(Object other) {
        return storageEquals(storage, other);
    }

    public int getSize() {
        return storageSize(storage);
    }

    @Override
    public int hashCode() {
        return storageHashCode(storage);
    }

    @Override
    public boolean isEmpty() {
        return storageIsEmpty(storage);
    }

    @Override
    public Iterator<UShort> iterator() {
        return storageIterator(storage);
    }

    /**
     * Returns the live array, not a copy.
     */
    public final short[] getStorage() {
        return this.storage;
    }

    @Override
    public boolean remove(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean removeAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean retainAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public int size() {
        return getSize();
    }

    @Override
    public Object[] toArray() {
        // Delegates to Kotlin's CollectionToArray helper, so the array is filled with what this
        // collection's iterator yields, which is UShort objects.
        return CollectionToArray.toArray(this);
    }

    @Override
    public Object[] toArray(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return CollectionToArray.toArray(this, array);
    }

    @Override
    public String toString() {
        return storageToString(storage);
    }

    private static final class UShortArrayIterator implements Iterator, KMappedMarker {
        /**
         * The next slot to read. It starts at 0 and only increases.
         */
        private int index;
        private final short[] storage;

        public UShortArrayIterator(short[] array) {
            Intrinsics.checkNotNullParameter(array, "array");
            this.storage = array;
        }

        /**
         * When index has reached the array length, this throws NoSuchElementException with that
         * index as its message; a two-element array fails on the third call with "2". Otherwise
         * the index is advanced before the slot's short is returned.
         */
        public short nextUShort() {
            int index = this.index;
            short[] array = this.storage;
            if (index >= array.length) {
                throw new NoSuchElementException(String.valueOf(this.index));
            }
            this.index = index + 1;
            // UShort.unboxValue returns the short unchanged, so the raw signed value is returned.
            return UShort.unboxValue(array[index]);
        }

        @Override
        public boolean hasNext() {
            return this.index < this.storage.length;
        }

        @Override
        public Object next() {
            // Boxes the short from nextUShort in a new UShort, and fails in the same way once the
            // array is exhausted.
            return UShort.of(nextUShort());
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
