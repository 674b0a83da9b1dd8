package app.functions;

import kotlin.Function;

/**
 * Zero-argument function whose result type R also parameterizes Function.
 */
public interface Function0<R> extends Function<R> {
    R invoke();
}
