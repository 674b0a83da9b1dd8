package app.functions;

import unsigned.ResourceContextHolder;

/**
 * Carries five parameter types and R; declares nothing beyond ResourceContextHolder.
 */
public interface Function5<P1, P2, P3, P4, P5, R> extends ResourceContextHolder<R> {
}
