package com.renlalio.trident.app.services.clock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.app.AlarmManager
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import reminders.alarm.AlarmScheduler
import app.branorex.Loader

class GlobalAlarmReceiver : BroadcastReceiver() {
    companion object {
        // Hidden constants: they stay unset (null rather than throwing when read). A reminder's
        // intent is told by its reminder id extra, the one onReceive reads.
        var FIELD_RECEIVER_ID: String? = null
            private set
        var RECEIVER_ID_REMINDER: String? = null
            private set
        init {
            Loader.l(-968870341)
            Loader.l(1891363110)
            `$xuywzfrcxt$COI`()
        }

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {}
    }

    /**
     * A reminder's time came (its intent carries the reminder id): the reminder scheduler posts it
     * and sets the next one.
     */
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        if (intent.hasExtra("FIELD_REMINDER_ENTITY_ID")) {
            AlarmScheduler(context, context.getSystemService(Context.ALARM_SERVICE) as AlarmManager, EventBus.getInstance())
                .processAlarmTrigger(intent)
        }
    }
}
