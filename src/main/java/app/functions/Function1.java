package app.functions;

import kotlin.Function;

/**
 * One-argument function; R is both invoke's result and Function's type.
 */
public interface Function1<P1, R> extends Function<R> {
    R invoke(P1 p1);
}
