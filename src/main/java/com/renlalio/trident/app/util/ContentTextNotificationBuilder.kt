package com.renlalio.trident.app.util

import android.content.Context

import androidx.core.app.NotificationCompat

/**
 * Every setContentText call also sets a BigTextStyle with the same text; a later setStyle call
 * replaces it.
 */
class ContentTextNotificationBuilder(context: Context, channelId: String) : NotificationCompat.Builder(context, channelId) {
    override fun setContentText(charSequence: CharSequence?): NotificationCompat.Builder {
        // Show the full content text when the notification is expanded.
        super.setStyle(NotificationCompat.BigTextStyle().bigText(charSequence))
        return super.setContentText(charSequence)
    }
}
