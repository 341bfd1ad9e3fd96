/*
 * Checks that ULong reads its long bits as unsigned. -1 prints as 2^64 - 1 and ranks above 1,
 * Long.MAX_VALUE ranks below Long.MIN_VALUE, and a ULong is not equal to a boxed Long with the
 * same bits.
 */
package app.unsigned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ULongTest {
    @Test
    public void printsAndComparesAsUnsigned() {
        ULong max = ULong.of(-1L);
        assertEquals("18446744073709551615", max.toString());
        assertTrue(max.compareTo(ULong.of(1L)) > 0);
        assertTrue(ULong.of(Long.MAX_VALUE).compareTo(ULong.of(Long.MIN_VALUE)) < 0);
        assertEquals(ULong.of(-1L), max);
        assertNotEquals(max, Long.valueOf(-1L));
    }
}
