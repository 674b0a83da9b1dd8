package app.functions;

import unsigned.ResourceContextHolder;

/**
 * One-argument function; R is both invoke's result and ResourceContextHolder's type.
 */
public interface Function1<P1, R> extends ResourceContextHolder<R> {
    R invoke(P1 p1);
}
