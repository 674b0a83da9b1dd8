/*
 * Single lookup that maps an integer resource id to its string.
 */
package com.renlalio.trident.app.ui.common;

public interface StringProvider {
    public String getString(int resourceId);
}
