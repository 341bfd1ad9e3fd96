/*
 * An unchecked exception for the unsigned types, made with or without a message.
 */
package app.unsigned;

public final class UnsignedException extends RuntimeException {
    public UnsignedException() {
    }

    public UnsignedException(String message) {
        super(message);
    }
}
