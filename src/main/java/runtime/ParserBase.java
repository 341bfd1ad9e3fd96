package runtime;

/**
 * Base of the field parsers. R is the type a parser gives back.
 */
public abstract class ParserBase<R> {
    // How many arguments the parser's parse method takes.
    protected final int arity;

    protected ParserBase(int arity) {
        this.arity = arity;
    }
}
