package com.renlalio.trident.app.util

import android.content.Context
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.frameworks.utils.Logger
import com.freestylelibre3.app.de.R

object AlarmUnavailableHelper {

    private const val CHAR_MINUS_SIGN = "- "

    /**
     * True when the current list is longer or holds an entry the last list does not. For example,
     * last [A, B] and current [B] give false, last [A] and current [B] give true, and an unchanged
     * or empty current list gives false.
     */
    fun hasNewAlarmFailures(
        lastAuFailedList: List<AlarmConditionFailure>,
        currentAuFailedList: List<AlarmConditionFailure>
    ): Boolean =
        if (lastAuFailedList.size < currentAuFailedList.size) true
        else (currentAuFailedList - lastAuFailedList).isNotEmpty()

    fun logAlarmFailureChanges(
        logger: Logger,
        tag: String,
        lastAuFailedList: List<AlarmConditionFailure>,
        currentAuFailedList: List<AlarmConditionFailure>
    ) {
        // The per-item lines are built but not passed to the logger.
        lastAuFailedList.forEachIndexed { index, item ->
            val lastAuFailedListLogItem = item::class.java.simpleName
            "item_$index: $lastAuFailedListLogItem"
        }
        currentAuFailedList.forEachIndexed { index, item ->
            val currentAuFailedListLogItem = item::class.java.simpleName
            "item_$index: $currentAuFailedListLogItem"
        }
    }

    fun buildUnavailableMessage(context: Context): String = buildString {
        appendLine(context.getString(R.string.alarms_unavailable_msg2))
        appendLine(CHAR_MINUS_SIGN + context.getString(R.string.channel_notifications_disabled))
        appendLine(CHAR_MINUS_SIGN + context.getString(R.string.lockScreenNotificationDisabled))
        // Plain append leaves no trailing newline after the last bullet line.
        append(CHAR_MINUS_SIGN + context.getString(R.string.alarms_unavailable_popup_notifications_disabled))
    }
}
