package featuregate

import sensor.SensorPhysicalData

/**
 * The current step of the flow that leads through updated agreements, and its sub-step.
 */
object Libre3FeatureGate : SensorPhysicalData {

    enum class AnalyticsEvent {
        Idle,
        NavigateTermsOfUseNotice,
        NavigatePrivacyNotice,
        NavigatePhoneWarningsNotice,
        UpdateComplete,
        WarmUp
    }

    enum class SensorSubState {
        Idle,
        NavigateTermsOfUseNotice,
        NavigatePrivacyNotice
    }

    private var event = AnalyticsEvent.Idle
    private var sensorSubState = SensorSubState.Idle

    /** The sensor flow of this app is the Libre 3 one. */
    fun isEnabled(): Boolean = true

    fun currentEvent(): AnalyticsEvent = event

    fun setEvent(analyticsEvent: AnalyticsEvent) {
        event = analyticsEvent
    }

    fun logEvent(analyticsEvent: AnalyticsEvent) {
        event = analyticsEvent
    }

    override fun getAnalyticsEvent(): AnalyticsEvent = event

    override fun setAnalyticsEvent(analyticsEvent: AnalyticsEvent) {
        event = analyticsEvent
    }

    override fun getSubState(): SensorSubState = sensorSubState

    override fun setSubState(subState: SensorSubState) {
        sensorSubState = subState
    }
}
