package app.functions;

import kotlin.Function;

/**
 * Carries seven parameter types and R; declares nothing beyond Function.
 */
public interface Function7<P1, P2, P3, P4, P5, P6, P7, R> extends Function<R> {
}
