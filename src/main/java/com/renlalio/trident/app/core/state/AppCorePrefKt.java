/*
 * Wraps SharedPreferences editing: one helper creates an editor, runs a caller block on it, then
 * commits the edits with apply.
 */
package com.renlalio.trident.app.core.state;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AppCorePrefKt {
    /**
     * Calls editor.apply
     */
    static final void apply(SharedPreferences sharedPreferences, Function1<? super SharedPreferences.Editor, Unit> block) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        block.invoke(edit);
        edit.apply();
    }
}
