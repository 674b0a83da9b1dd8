package com.renlalio.trident.app.services.notificationReceivers;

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
 * Handles clearing of notifications and notifies the alarm engine.
 */
public final class NotificationClearActionReceiver extends BroadcastReceiver {
    
    static {
        Loader.l(1394494098);
    }
    
    /**
     * The user swiped an alarm notification away: its sound stops and the alarm engine is told.
     * onReceive runs on the main thread, so the work must finish quickly or the app risks an ANR.
     */
    @java.lang.Override()
    public void onReceive(@org.jetbrains.annotations.NotNull()
    Context context, @org.jetbrains.annotations.NotNull()
    Intent intent) {
        String channelId = intent.getStringExtra("Alarm_Channel_Id");
        if (channelId != null) {
            Bootstrapper.INSTANCE.getMediaSoundManager().stopChannel(channelId);
        }
        GlucoseNotificationType type = GlucoseNotificationType.deserialize(
                intent.getIntExtra("com.freestylelibre3.app.de.extras.NOTIFICATION_TYPE", -1));
        if (type != null) {
            notifyAlarmEngineClear(type);
        }
    }
    
    /**
     * A glucose alarm still posted is cleared by the user for the rest of its episode; the sensor
     * ended notification only drops its signal-loss mark.
     */
    private final void notifyAlarmEngineClear(GlucoseNotificationType type) {
        if (type == GlucoseNotificationType.SENSOR_ENDED) {
            NotificationUtils.INSTANCE.clearSignalLossAppended();
        } else if (NotificationUtils.INSTANCE.removePostedChannel(type)) {
            AlarmManager.getInstance().clearAlarmDisplay(type.toAlarmEngineConstant());
            RealtimeReadingEventUtil.INSTANCE.handleAlarmDismissAndClearState(false, true, false, type);
        }
    }
    
    /**
     * The system creates manifest-declared receivers through this public no-argument constructor.
     */
    public NotificationClearActionReceiver() {
        super();
    }
}
