/*
 * Handles the dismiss action broadcast for a notification. It first cancels the tray entry named
 * by the id extra. It then stops the sound of the channel in the Alarm_Channel_Id extra, if that
 * extra is present. Finally, when the type extra decodes to a GlucoseNotificationType, it tells
 * the alarm engine. Each step reads its own extra, so a missing channel or type skips only that
 * step.
 */
package com.renlalio.trident.app.services.notificationReceivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlalio.trident.app.frameworks.alarms.AlarmManager;
import com.renlalio.trident.app.startup.Bootstrapper;
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType;
import com.renlalio.trident.app.util.NotificationUtils;
import com.renlalio.trident.app.util.RealtimeReadingEventUtil;

import app.branorex.Loader;

/**
 * BroadcastReceiver that handles dismissal of notifications.
 */
public final class NotificationDismissActionReceiver extends BroadcastReceiver {
    
    static {
        Loader.l(-563450669);
    }
    
    @java.lang.Override()
    public void onReceive(@org.jetbrains.annotations.NotNull()
    Context context, @org.jetbrains.annotations.NotNull()
    Intent intent) {
        // If the id extra is missing, 0 is used and cancel(0) is still called. The banner is
        // cancelled before any other step.
        cancelNotificationBanner(context, intent.getIntExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_ID", 0));
        String channelId = intent.getStringExtra("Alarm_Channel_Id");
        if (channelId != null) {
            stopChannelSound(channelId);
        }
        // If the type extra is missing, -1 goes to deserialize. A null result ends the handling
        // here, after the banner and sound steps have already run.
        GlucoseNotificationType type = GlucoseNotificationType.deserialize(
                intent.getIntExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_TYPE", -1));
        if (type != null) {
            notifyAlarmEngineDismissal(type);
        }
    }
    
    /**
     * Cancels the notification banner in the tray.
     */
    private final void cancelNotificationBanner(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
    
    /**
     * Stops the sound associated with the notification channel.
     */
    private final void stopChannelSound(java.lang.String channelId) {
        Bootstrapper.INSTANCE.getMediaSoundManager().stopChannel(channelId);
    }
    
    /**
     * Sends a dismissal signal to the alarm engine, as a tap on the notification does
     * (PostedAlarmsHandler).
     */
    private final void notifyAlarmEngineDismissal(GlucoseNotificationType type) {
        // The engine dismissal and the state reset run only when removePostedChannel returns true
        // for this type.
        if (NotificationUtils.INSTANCE.removePostedChannel(type)) {
            AlarmManager.getInstance().dismissAlarm(type.toAlarmEngineConstant());
            // The flags here are (false, false, true), where the clear receiver passes (false,
            // true, false) after its clearAlarmDisplay call.
            RealtimeReadingEventUtil.INSTANCE.handleAlarmDismissAndClearState(false, false, true, type);
        }
    }
    
    public NotificationDismissActionReceiver() {
        super();
    }
}
