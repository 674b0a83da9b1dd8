package com.renlalio.trident.app.util;

/**
 * Contract that turns a Throwable into text and supplies a description string.
 */
public interface ErrorDescriber {
    public String describeError(Throwable throwable);

    public String getDescription();
}
