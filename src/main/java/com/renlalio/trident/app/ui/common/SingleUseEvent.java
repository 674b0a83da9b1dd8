/*
 * Hands a value out once. The first getContentIfNotHandled call returns the value and marks it
 * handled, and later calls return null. peekContent returns the value regardless of the flag.
 */
package com.renlalio.trident.app.ui.common;

public class SingleUseEvent<T> {
    private boolean hasBeenHandled;
    private final T content;
    public SingleUseEvent(T content) {
        hasBeenHandled = false;
        this.content = content;
    }
    public final T getContentIfNotHandled() {
        final T result;
        if (hasBeenHandled) {
            result = null;
        } else {
            hasBeenHandled = true;
            result = content;
        }
        return result;
    }
    public final T peekContent() {
        return content;
    }
}
