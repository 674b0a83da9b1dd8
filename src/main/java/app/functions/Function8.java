package app.functions;

import kotlin.Function;

/**
 * Carries eight parameter types and R; declares nothing beyond Function.
 */
public interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R> extends Function<R> {
}
