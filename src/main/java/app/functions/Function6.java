package app.functions;

import kotlin.Function;

/**
 * Carries six parameter types and R; declares nothing beyond Function.
 */
public interface Function6<P1, P2, P3, P4, P5, P6, R> extends Function<R> {
}
