/*
 * Checks that UShort reads its 16 bits as unsigned. -1 prints as 65535, compares above 1 whichever
 * side calls compareTo, and equals the value built from (short) 65535, which has the same bits.
 */
package app.unsigned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UShortTest {
    @Test
    public void printsAndComparesAsUnsigned() {
        UShort max = UShort.of((short) -1);
        assertEquals("65535", max.toString());
        assertTrue(max.compareTo(UShort.of((short) 1)) > 0);
        assertTrue(UShort.of((short) 1).compareTo(max) < 0);
        assertEquals(0, max.compareTo(UShort.of((short) 65535)));
        assertEquals(UShort.of((short) 65535), max);
    }
}
