/*
 * Declares one operation that turns two strings into a resulting string.
 */
package com.renlalio.trident.app.ui.stats.util;

public interface TextResolver {
    String resolve(String first, String second);
}
