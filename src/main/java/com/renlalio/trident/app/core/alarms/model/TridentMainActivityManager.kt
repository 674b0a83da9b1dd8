package com.renlalio.trident.app.core.alarms.model

import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent

/**
 * State of the main activity that outlives its screens: the section the drawer last opened, the OS
 * compatibility flags, and the alarms-unavailable events held back while Do Not Disturb is on. Members that
 * callers read both as a property and through a getter have both forms.
 */
object TridentMainActivityManager {
    enum class TridentMainActivityStage { NavigateHome, NavigateHelp, NavigateSettings, NavigateConnectedApps }

    @get:JvmName("tridentMainActivityStage") @set:JvmName("tridentMainActivityStage")
    var tridentMainActivityStage: TridentMainActivityStage? = null
    fun getTridentMainActivityStage() = tridentMainActivityStage
    fun setTridentMainActivityStage(stage: TridentMainActivityStage?) { tridentMainActivityStage = stage }

    @get:JvmName("startOSCompatibilityFragmentFromTridentMainActivity")
    @set:JvmName("startOSCompatibilityFragmentFromTridentMainActivity")
    var startOSCompatibilityFragmentFromTridentMainActivity = false
    fun getStartOSCompatibilityFragmentFromTridentMainActivity() = startOSCompatibilityFragmentFromTridentMainActivity
    fun setStartOSCompatibilityFragmentFromTridentMainActivity(start: Boolean) {
        startOSCompatibilityFragmentFromTridentMainActivity = start
    }

    private var osCompatibilityRequestShouldNotBeFetched = false
    fun isOSCompatibilityRequestShouldNotBeFetched() = osCompatibilityRequestShouldNotBeFetched
    fun setOSCompatibilityRequestShouldNotBeFetched(value: Boolean) { osCompatibilityRequestShouldNotBeFetched = value }

    private var osCompatibilityStatusUpdateNeeded = false
    fun isOSCompatibilityStatusUpdateNeeded() = osCompatibilityStatusUpdateNeeded
    fun setOSCompatibilityStatusUpdateNeeded(value: Boolean) { osCompatibilityStatusUpdateNeeded = value }

    /** Whether the alarms-unavailable dialog for Do Not Disturb is on screen; the activity keeps it. */
    var auDndShowing: Boolean? = null
    fun isAUDNDShowing() = auDndShowing

    private var showAUDND: Boolean? = null
    fun getShowAUDND() = showAUDND
    fun setShowAUDND(show: Boolean?) { showAUDND = show }

    private var alarmsUnavailableSensorExpires = 0
    fun getAlarmsUnavailableSensorExpires() = alarmsUnavailableSensorExpires
    fun setAlarmsUnavailableSensorExpires(hours: Int) { alarmsUnavailableSensorExpires = hours }

    private var alarmsUnavailableSensorEnded: AMAlarmNotifyEvent? = null
    fun getAlarmsUnavailableSensorEnded() = alarmsUnavailableSensorEnded
    fun setAlarmsUnavailableSensorEnded(event: AMAlarmNotifyEvent?) { alarmsUnavailableSensorEnded = event }

    private var alarmsUnavailableSensorReadyUpdate = false
    fun getAlarmsUnavailableSensorReadyUpdate() = alarmsUnavailableSensorReadyUpdate
    fun setAlarmsUnavailableSensorReadyUpdate(update: Boolean) { alarmsUnavailableSensorReadyUpdate = update }

    private var alarmsUnavailableDNDFirst: Boolean? = null
    fun getAlarmsUnavailableDNDFirst() = alarmsUnavailableDNDFirst
    fun setAlarmsUnavailableDNDFirst(first: Boolean?) { alarmsUnavailableDNDFirst = first }

    var alarmsUnavailableTermsOfUseUpdate: Boolean? = null
    var alarmsUnavailablePhoneWarningsUpdate: Boolean? = null

    var lastScreen: Class<*>? = null
        private set
    fun setLastScreenValue(clazz: Class<*>?) { lastScreen = clazz }

    /** The session ended: the next sign-in starts from home. */
    fun wasLoggedOut() {
        tridentMainActivityStage = TridentMainActivityStage.NavigateHome
    }
}
