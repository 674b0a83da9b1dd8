package com.renlalio.trident.app.core.alarms.model

/**
 * When an alarms-unavailable check may post its notification.
 */
enum class PostNotificationRule {
    /** Post only when the failures differ from those of the last check. */
    PostIfChangeFromLastCheck
}
