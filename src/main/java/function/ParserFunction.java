package function;

/**
 * A parser of three arguments.
 */
public interface ParserFunction<A, B, C, R> {
    R parse(A a, B b, C c);
}
