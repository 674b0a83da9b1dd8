/*
 * Keeps the agreements update step and its sub-step in memory as two fields, both Idle whenever
 * the process starts; nothing persists them. setEvent and setUpdateStep write the same field, and
 * currentEvent and getUpdateStep read it, so the Kotlin calls and the AgreementsUpdateFlowState
 * interface see one state.
 */
package featuregate

import sensor.AgreementsUpdateFlowState

/**
 * The current step of the flow that leads through updated agreements, and its sub-step.
 */
object Libre3FeatureGate : AgreementsUpdateFlowState {

    enum class AgreementsUpdateStep {
        Idle,
        NavigateTermsOfUseNotice,
        NavigatePrivacyNotice,
        NavigatePhoneWarningsNotice,
        UpdateComplete,
        WarmUp
    }

    enum class AgreementsUpdateSubStep {
        Idle,
        NavigateTermsOfUseNotice,
        NavigatePrivacyNotice
    }

    private var event = AgreementsUpdateStep.Idle
    /**
     * Changed only through setSubState; setting the step leaves it untouched.
     */
    private var subStep = AgreementsUpdateSubStep.Idle

    /** The sensor flow of this app is the Libre 3 one. */
    fun isEnabled(): Boolean = true

    fun currentEvent(): AgreementsUpdateStep = event

    fun setEvent(updateStep: AgreementsUpdateStep) {
        event = updateStep
    }

    override fun getUpdateStep(): AgreementsUpdateStep = event

    override fun setUpdateStep(updateStep: AgreementsUpdateStep) {
        event = updateStep
    }

    override fun getSubState(): AgreementsUpdateSubStep = subStep

    override fun setSubState(subState: AgreementsUpdateSubStep) {
        subStep = subState
    }
}
