/*
 * Wraps a long[] as a read-only java.util.Collection of ULong values. The static storage helpers
 * hold the logic and take the raw array; the instance methods only pass the wrapped array to them.
 * The private iterator walks the array and wraps each long through ULong.of. Every mutating
 * Collection method throws UnsupportedOperationException. Still, the array is kept by reference
 * rather than copied, so writes to the array given to of, or to the one getStorage returns, show
 * through the collection.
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

public final class ULongArray implements Collection, KMappedMarker {
    private final long[] storage;

    private ULongArray(long[] storage) {
        this.storage = storage;
    }

    /**
     * This is the only way to build an instance. The array is stored as given, with no copy and no
     * null check.
     */
    public static final ULongArray of(long[] storage) {
        return new ULongArray(storage);
    }

    public static boolean storageContains(long[] storage, long element) {
        return ArraysKt.contains(storage, element);
    }

    /**
     * An empty elements collection returns true without looking at storage. Otherwise each element
     * must be a ULong whose value occurs in storage. With storage {1, 2}, [ULong 1, ULong 2] gives
     * true, while [ULong 1, ULong 3] gives false at its second element. Any element that is not a
     * ULong also gives false.
     */
    public static boolean storageContainsAll(long[] storage, Collection<ULong> elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        if (!elements.isEmpty()) {
            for (Object element : elements) {
                if (!(element instanceof ULong && ArraysKt.contains(storage, ((ULong) element).getValue()))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean storageEquals(long[] storage, Object other) {
        // Intrinsics.areEqual falls back to the array's own equals, which for Java arrays is
        // identity. So two wrappers are equal only when they share one array object, while
        // hashCode is computed from the contents.
        return ((other instanceof ULongArray) && Intrinsics.areEqual(storage, ((ULongArray) other).getStorage()));
    }

    public static int storageSize(long[] storage) {
        return storage.length;
    }

    public static int storageHashCode(long[] storage) {
        return Arrays.hashCode(storage);
    }

    public static boolean storageIsEmpty(long[] storage) {
        return storage.length == 0;
    }

    public static Iterator<ULong> storageIterator(long[] storage) {
        return new ULongArrayIterator(storage);
    }

    public static String storageToString(long[] storage) {
        // Arrays.toString prints the longs as signed, so a stored -1 appears as -1.
        return "ULongArray(storage=" + Arrays.toString(storage) + ')';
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
        // Anything that is not a ULong, null included, is reported as not contained.
        if (obj instanceof ULong) {
            return containsValue(((ULong) obj).getValue());
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // The null check runs here, before the static helper makes its own check.
        return storageContainsAll(storage, elements);
    }

    public boolean containsValue(long element) {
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
    public Iterator<ULong> iterator() {
        return storageIterator(storage);
    }

    /**
     * Returns the live array, not a copy.
     */
    public final long[] getStorage() {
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
        // collection's iterator yields, which is ULong objects.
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

    private static final class ULongArrayIterator implements Iterator, KMappedMarker {
        /**
         * The next array slot to read. It starts at 0 and only grows.
         */
        private int index;
        private final long[] storage;

        public ULongArrayIterator(long[] array) {
            Intrinsics.checkNotNullParameter(array, "array");
            this.storage = array;
        }

        /**
         * Once index reaches the array length, this throws NoSuchElementException with the index
         * as its message; for a three-element array the fourth call fails with "3". Otherwise the
         * index is advanced past the slot before the slot's value is returned through
         * ULong.unboxValue.
         */
        public long nextULong() {
            int index = this.index;
            long[] array = this.storage;
            if (index >= array.length) {
                throw new NoSuchElementException(String.valueOf(this.index));
            }
            this.index = index + 1;
            return ULong.unboxValue(array[index]);
        }

        @Override
        public boolean hasNext() {
            return this.index < this.storage.length;
        }

        @Override
        public Object next() {
            // Wraps the value from nextULong in a ULong, and throws the same exception at the end
            // of the array.
            return ULong.of(nextULong());
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
