/*
 * Checks ULongArray and UShortArray as read-only Collections over primitive arrays holding 1 and
 * -1. Membership counts only boxed ULong or UShort values, so a raw Long or Short with the same
 * bits is not found. Iteration and toArray give those boxed values in storage order. Equality,
 * hash and toString go by the stored primitives, and every mutating Collection method tried here
 * throws.
 */
package app.unsigned;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.Test;

public class UnsignedArraysTest {
    private final long[] longs = {1L, -1L};
    /**
     * -1 has all bits set, so read as unsigned it is the top value: 65535 for the shorts.
     */
    private final short[] shorts = {1, -1};
    private final ULongArray longArray = ULongArray.of(longs);
    private final UShortArray shortArray = UShortArray.of(shorts);

    @Test
    public void containsOnlyMembersOfItsOwnType() {
        assertTrue(longArray.contains(ULong.of(-1L)));
        assertFalse(longArray.contains(ULong.of(2L)));
        // 1L boxes to a Long, not a ULong, so it is not a member even though 1 is stored.
        assertFalse(longArray.contains(1L));
        assertFalse(longArray.contains(null));
        // An empty collection is always contained.
        assertTrue(longArray.containsAll(Collections.emptyList()));
        assertTrue(longArray.containsAll(Arrays.asList(ULong.of(1L), ULong.of(-1L))));
        // A single element that is not a ULong is enough to make containsAll false.
        assertFalse(longArray.containsAll(Arrays.asList(ULong.of(1L), 1L)));

        // (short) 65535 has the same bits as the stored -1, so it is found.
        assertTrue(shortArray.contains(UShort.of((short) 65535)));
        assertFalse(shortArray.contains(UShort.of((short) 2)));
        assertFalse(shortArray.contains((short) 1));
        assertTrue(shortArray.containsAll(Collections.emptyList()));
        assertFalse(shortArray.containsAll(Arrays.asList(UShort.of((short) 1), UShort.of((short) 2))));
    }

    @Test
    public void iteratorAndToArrayGiveBoxedValues() {
        Iterator<ULong> longs = longArray.iterator();
        assertEquals(ULong.of(1L), longs.next());
        assertEquals(ULong.of(-1L), longs.next());
        assertFalse(longs.hasNext());
        // The exception message is the index asked for. After two elements the next index is 2.
        assertEquals("2", assertThrows(NoSuchElementException.class, longs::next).getMessage());

        Iterator<UShort> shorts = shortArray.iterator();
        shorts.next();
        shorts.next();
        assertEquals("2", assertThrows(NoSuchElementException.class, shorts::next).getMessage());

        assertArrayEquals(new Object[] {ULong.of(1L), ULong.of(-1L)}, longArray.toArray());
        // Passing Object[0] still returns both elements, in a new array sized to fit them.
        assertArrayEquals(new Object[] {UShort.of((short) 1), UShort.of((short) -1)}, shortArray.toArray(new Object[0]));
    }

    @Test
    public void equalsHashCodeAndToString() {
        assertEquals(longArray, ULongArray.of(longs));
        // An array is equal only to another array of its own type with the same values. The raw
        // long[] and a List of the same ULongs both differ from it.
        assertNotEquals(longArray, longs);
        assertNotEquals(longArray, Arrays.asList(ULong.of(1L), ULong.of(-1L)));
        // The second array is a new primitive array with the same values, so the hash goes by
        // content and not by the array object.
        assertEquals(longArray.hashCode(), ULongArray.of(new long[] {1L, -1L}).hashCode());
        assertEquals("ULongArray(storage=[1, -1])", longArray.toString());

        assertEquals(shortArray, UShortArray.of(shorts));
        assertNotEquals(shortArray, shorts);
        assertEquals(shortArray.hashCode(), UShortArray.of(new short[] {1, -1}).hashCode());
        assertEquals("UShortArray(storage=[1, -1])", shortArray.toString());
    }

    @Test
    public void mutatorsThrow() {
        // Using the raw Collection type lets the same null and empty arguments be passed to both
        // array types.
        for (Collection array : Arrays.<Collection>asList(longArray, shortArray)) {
            assertThrows(UnsupportedOperationException.class, () -> array.add(null));
            assertThrows(UnsupportedOperationException.class, () -> array.addAll(Collections.emptyList()));
            assertThrows(UnsupportedOperationException.class, () -> array.remove(null));
            assertThrows(UnsupportedOperationException.class, () -> array.removeAll(Collections.emptyList()));
            assertThrows(UnsupportedOperationException.class, () -> array.retainAll(Collections.emptyList()));
            assertThrows(UnsupportedOperationException.class, array::clear);
            // The iterator's remove is refused as well.
            assertThrows(UnsupportedOperationException.class, () -> array.iterator().remove());
        }
    }
}
