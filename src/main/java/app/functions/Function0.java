package app.functions;

import unsigned.ResourceContextHolder;

/**
 * Zero-argument function whose result type R also parameterizes ResourceContextHolder.
 */
public interface Function0<R> extends ResourceContextHolder<R> {
    R invoke();
}
