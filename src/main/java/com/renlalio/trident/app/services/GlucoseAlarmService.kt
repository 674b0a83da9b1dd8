package com.renlalio.trident.app.services

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.JobIntentService
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import app.branorex.Loader

/**
 * A JobIntentService whose work handler and helper members are external, so their logic lives in
 * the native library this class loads.
 */
class GlucoseAlarmService : JobIntentService() {

    private var mediaSoundManager: MediaSoundManager? = null

    private var mNotificationId = 0

    /**
     * Nullable, so it can be told apart from an explicit false before any value has been stored.
     */
    private var originalDndValue: Boolean? = null

    private var notificationManager: NotificationManager? = null

    private var TERMINATION_ALARM_NORMAL = 0

    /**
     * Computed by GlucoseAlarmServiceWarningSignEmoji on the first read, then reused for the rest
     * of this instance's life.
     */
    private val warningSignEmoji: String by lazy(GlucoseAlarmServiceWarningSignEmoji)

    // The native library fills in the instance state once the Kotlin initializers have run.
    init {
        // Properties declared below this block would be initialized after it runs and would
        // overwrite anything it set.
        `$xuywzfrcxt$E696dc2b7`(this, `$xuywzfrcxt$B696dc2b7`())
    }

    // The bodies of the following members live in the native library "xuywzfrcxt".
    private external fun getSilenceNotificationSound(): Uri

    private external fun notificationDismiss(title: String, type: GlucoseNotificationType)

    private external fun revertConfigDNDOverrides(config: AlarmConfig, originalValue: Int?)

    private external fun shouldPlayAlarmSound(config: AlarmConfig): Boolean

    external override fun onHandleWork(intent: Intent)

    /**
     * destinationId may be null, so readers must handle the case with no destination.
     */
    class NotificationData(
        val title: String,
        val soundUri: Uri,
        val message: String,
        val channelId: String,
        val drawable: Int,
        val dismissable: Boolean,
        val destinationId: Int?
    )

    companion object {

        // Loads the native library and registers the native members of this class.
        init {
            // This must come before any external call, or that call fails with
            // UnsatisfiedLinkError.
            System.loadLibrary("xuywzfrcxt")
            Loader.l(-644352630)
            `$xuywzfrcxt$COI`()
            Loader.l(-2128281658)
        }

        // Reading either before assignment throws UninitializedPropertyAccessException. No Kotlin
        // line here assigns them.
        private lateinit var ALARM_NOTIFICATION_CODE: String
        private lateinit var ALARM_NOTIFICATION_DATA: String

        // These sit at companion level, so each is evaluated at most once per process.
        private val autoDismissAlarm: Boolean by lazy(GlucoseAlarmServiceCompanionAutoDismissAlarm)
        private val maskedMode: Boolean by lazy(GlucoseAlarmServiceMaskedMode)

        @JvmStatic
        private external fun `$xuywzfrcxt$COI`()

        @JvmStatic
        private external fun `$xuywzfrcxt$B696dc2b7`(): Array<Any?>

        @JvmStatic
        private external fun `$xuywzfrcxt$E696dc2b7`(instance: Any?, values: Any?)

        // Without @JvmStatic, Java callers must go through GlucoseAlarmService.Companion.
        external fun sendNotificationOnChannel(context: Context, id: Int, bundle: Bundle?)
    }
}
