package parsing;

/**
 * What a parser works in: for now only where it logs the values it cannot read.
 */
public interface ParseContext {
    ParsingErrorLogger getLogger();
}
