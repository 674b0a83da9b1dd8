package app.functions;

import kotlin.Function;

/**
 * Carries five parameter types and R; declares nothing beyond Function.
 */
public interface Function5<P1, P2, P3, P4, P5, R> extends Function<R> {
}
