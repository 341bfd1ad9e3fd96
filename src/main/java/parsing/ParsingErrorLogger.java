package parsing;

/**
 * Receives the errors of values that could not be read.
 */
public interface ParsingErrorLogger {
    void logError(Exception e);
}
