/*
 * Holds one process-wide stage flag, Idle or InProgress, which any caller can set and query.
 */
package com.renlalio.trident.app.core.alarms.model

object UpdateAgreements {

    var updateAgreementsStage: UpdateAgreementsStage = UpdateAgreementsStage.Idle

    fun isInProgress(): Boolean {
        return updateAgreementsStage == UpdateAgreementsStage.InProgress
    }

    enum class UpdateAgreementsStage {
        Idle,
        InProgress
    }
}
