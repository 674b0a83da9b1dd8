/*
 * Collects the sensor-terminated flow from dbListener into the sensor-terminated LiveData,
 * suspending until the flow ends.
 */
package com.renlalio.trident.app.core.alarms

internal suspend fun TridentMainViewModel.listenToDbChanges() {
    dbListener.sensorTerminatedFlow().collect(TridentMainViewModelJobCollector(viewModel = this))
}
