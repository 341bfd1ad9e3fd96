package app.unsigned;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a long whose bits are read as an unsigned 64-bit value, 0 to 18446744073709551615.
 */
public final class ULong implements Comparable {
    public static final Companion Companion = new Companion(null);
    private final long value;

    private ULong(long value) {
        this.value = value;
    }

    public static final ULong of(long value) {
        return new ULong(value);
    }

    public static long unboxValue(long value) {
        return value;
    }

    public static boolean equalsOf(long value, Object other) {
        return (other instanceof ULong) && value == ((ULong) other).getValue();
    }

    /**
     * The hash is the signed long's hash, so 18446744073709551615 hashes as Long.hashCode(-1).
     */
    public static int hashCodeOf(long value) {
        return Long.hashCode(value);
    }

    public static String toStringOf(long value) {
        // Reads the bits as unsigned. For example, stored bits -1 print as 18446744073709551615.
        return Long.toUnsignedString(value);
    }

    // Compares both values as unsigned 64-bit numbers.
    @Override
    public int compareTo(Object arg) {
        // Throws ClassCastException if arg is not a ULong.
        long other = ((ULong) arg).getValue();
        // Flipping the sign bit turns the unsigned order into the signed one.
        return Intrinsics.compare(getValue() ^ Long.MIN_VALUE, other ^ Long.MIN_VALUE);
    }

    @Override
    public boolean equals(Object other) {
        return equalsOf(this.value, other);
    }

    public final long getValue() {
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

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
