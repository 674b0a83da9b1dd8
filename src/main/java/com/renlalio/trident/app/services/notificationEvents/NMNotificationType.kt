/*
 * Maps notification actions to integer codes; fromInt scans all constants and returns null for any
 * unlisted code, such as 4.
 */
package com.renlalio.trident.app.services.notificationEvents

enum class NMNotificationType(val type: Int) {
    ALARM_NOTIFY_PRESENT(1), ALARM_NOTIFY_TYPE_UPDATE(2), ALARM_NOTIFY_REMOVE(3), ALARM_NOTIFY_AUTO_DISMISS(5);

    companion object {
        fun fromInt(value: Int): NMNotificationType? = NMNotificationType.values().firstOrNull {it.type == value}
    }
}
