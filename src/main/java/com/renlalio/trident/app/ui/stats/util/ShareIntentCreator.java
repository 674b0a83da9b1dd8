/*
 * Declares one operation that builds a share Intent from a bitmap, title and text, reporting
 * failures through a callback.
 */
package com.renlalio.trident.app.ui.stats.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public interface ShareIntentCreator {
    Intent createShareIntent(Context context, Bitmap bitmap, String title, String text, Function1<? super Throwable, Unit> onError);
}
