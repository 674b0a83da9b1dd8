package com.renlalio.trident.app.ui.stats.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import unsigned.x_2;

import app.functions.l_2;

public interface ShareIntentCreator {
    /**
     * Implementations build the share Intent from the bitmap, title and text.
     */
    Intent createShareIntent(Context context, Bitmap bitmap, String title, String text, l_2<? super Throwable, x_2> onError);
}
