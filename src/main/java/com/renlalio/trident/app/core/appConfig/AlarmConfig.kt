/*
 * AlarmConfig carries one alarm's settings with nullable fields and converts to and from
 * AlarmConfigEntity. The entity is built from fields in constructor order, so both conversions
 * must stay aligned with that order.
 */
package com.renlalio.trident.app.core.appConfig

import androidx.annotation.Keep

import com.renlalio.trident.app.entities.AlarmConfigEntity

/**
 * This is updated alarm config object
 */
@Keep
data class AlarmConfig(
    var id: Int,
    var alarmType: Int,
    var enabled: Boolean?,
    var threshold:  Double?,
    var soundType: Int?,

    var soundSetting: String?,
    var tolerance: Double?,
    var f_high: Double?,
    var overrideDND: Boolean?,

) {
    /**
     * Every nullable field is unwrapped with !!, so all of them must be set before calling; any
     * null one throws NullPointerException.
     */
    fun toAlarmConfigEntity() =
        AlarmConfigEntity(
            id,
            alarmType,
            enabled!!,
            threshold!!,
            soundType!!,
            soundSetting!!,
            tolerance!!,
            f_high!!,
            overrideDND!!
        )

    companion object {
        fun from(alarmConfigEntity: AlarmConfigEntity): AlarmConfig {
            // Fields are passed by position, so reordering either constructor silently swaps
            // values of the same type.
            val alarmConfig = AlarmConfig(
                alarmConfigEntity.id,
                alarmConfigEntity.alarmType,
                alarmConfigEntity.enabled,
                alarmConfigEntity.threshold,
                alarmConfigEntity.soundType,
                alarmConfigEntity.soundSetting,
                alarmConfigEntity.tolerance,
                alarmConfigEntity.f_high,
                alarmConfigEntity.overrideDND
            )
            return alarmConfig
        }
    }
}
