package app.functions;

import unsigned.ResourceContextHolder;

/**
 * Carries seven parameter types and R; declares nothing beyond ResourceContextHolder.
 */
public interface Function7<P1, P2, P3, P4, P5, P6, P7, R> extends ResourceContextHolder<R> {
}
