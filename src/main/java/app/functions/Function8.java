package app.functions;

import unsigned.ResourceContextHolder;

/**
 * Carries eight parameter types and R; declares nothing beyond ResourceContextHolder.
 */
public interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R> extends ResourceContextHolder<R> {
}
