package app.functions;

import unsigned.ResourceContextHolder;

/**
 * Carries six parameter types and R; declares nothing beyond ResourceContextHolder.
 */
public interface Function6<P1, P2, P3, P4, P5, P6, R> extends ResourceContextHolder<R> {
}
