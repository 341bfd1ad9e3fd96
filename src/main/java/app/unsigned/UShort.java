/*
 * Wraps a short that is read as an unsigned 16-bit number. equals and hashCode use the raw short.
 * toString and compareTo mask it with 65535, so values from 32768 to 65535, which are stored as
 * negative shorts, print and order as unsigned.
 */
package app.unsigned;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UShort implements Comparable {
    public static final Companion Companion = new Companion(null);
    private final short value;

    private UShort(short value) {
        this.value = value;
    }

    public static final UShort of(short value) {
        return new UShort(value);
    }

    public static short unboxValue(short value) {
        // Returns its argument unchanged.
        return value;
    }

    public static boolean equalsOf(short value, Object other) {
        return (other instanceof UShort) && value == ((UShort) other).getValue();
    }

    public static int hashCodeOf(short value) {
        // The hash is the signed short widened to int, so a stored -1 hashes to -1 even though it
        // prints as 65535.
        return value;
    }

    public static String toStringOf(short value) {
        // The mask widens the short into 0 to 65535: (short) -1 gives "65535" and (short) 5 gives
        // "5".
        return String.valueOf(value & 65535);
    }

    // Compares both values as unsigned 16-bit numbers.
    @Override
    public int compareTo(Object arg) {
        // The cast is unchecked, so an argument that is not a UShort throws ClassCastException.
        // For example, -1 (read as 65535) compared with 1 gives a positive result, where a signed
        // comparison would give a negative one.
        short other = ((UShort) arg).getValue();
        return Intrinsics.compare(getValue() & 65535, other & 65535);
    }

    @Override
    public boolean equals(Object other) {
        return equalsOf(this.value, other);
    }

    public final short getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        return hashCodeOf(this.value);
    }

    @Override
    public String toString() {
        return toStringOf(this.value);
    }

    /**
     * Has no members beyond its constructors, and the marker constructor only delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
