package app.functions;

import unsigned.ResourceContextHolder;

/**
 * Carries four parameter types and R; declares nothing beyond ResourceContextHolder.
 */
public interface Function4<P1, P2, P3, P4, R> extends ResourceContextHolder<R> {
}
