package app.functions;

import kotlin.Function;

/**
 * Carries four parameter types and R; declares nothing beyond Function.
 */
public interface Function4<P1, P2, P3, P4, R> extends Function<R> {
}
