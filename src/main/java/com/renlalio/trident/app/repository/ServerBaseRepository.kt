/*
 * Persists upload progress statuses and relays them to collectors, and sends the current sensor
 * serial plus account profile fields to a web API. onProgress stores each status and raises a flag
 * that the polling flow checks every 100 ms; the flow then emits the latest value and clears the
 * flag, so several statuses arriving between polls collapse into the last one. The upload runs on
 * the IO dispatcher, but the caller waits for it to finish.
 */
package com.renlalio.trident.app.repository

import app.norrenix.StartUpManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object ServerBaseRepository : BaseRepository(), ProgressListener {
    private var statusValue:Int = 0
    private var isStatusUpdated:Boolean = false

    // Polls every 100 ms and emits the latest status once per update
    private var responseStatus:Flow<Int> = flow {
        // The loop never completes, so collectors must cancel it; each collector runs its own loop
        // over the same shared flag, so whichever checks first consumes an update.
        while (true){
            if (isStatusUpdated){
                isStatusUpdated = false
                emit(statusValue)
            }
            delay(100)
        }
    }

    val serverResponseChannel: Flow<Int> = responseStatus

    override fun onProgress(status: Int) {
        // commit writes synchronously, so the stored status is saved before the flag is raised.
        AppUtils.PreferencesProvider().preferences.edit().putInt("SERVER_STATUS_KEY", status).commit()
        statusValue = status
        isStatusUpdated = true
    }

    fun uploadSensorDataToServer(){
        var allowed = LibreAccountManager.isAccountlessMode()
        // The upload happens only when accountless mode is off; otherwise the method returns at
        // once.
        if(!allowed){
            val server = ServiceDirectory.INSTANCE
            val job = GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    val currentSensor = SensorBaseRepository.getCurrentSensor()
                    var activeSensorSerial = ""
                    if(currentSensor != null) {
                        // For a serial ABC this gives the text {"activeSensor" : "ABC"} with line
                        // breaks; with no current sensor the domain data stays empty.
                        activeSensorSerial = "{\n "+"\"activeSensor\""+" : \"${currentSensor.serialNumber}\"\n}"
                    }
                    var account = LibreAccountManager.getAccountLoginInfo()
                    val userToken = account?.userToken
                    val config = StartUpManager.INSTANCE.getSystemConfiguration()
                    // A null configuration leaves both domain and gateway null in the request.
                    val newYuDomain = config?.let { config.newYuDomain }
                    val gatewayType = config?.let { config.newYuGateway }
                    val uploadType = account?.firstName
                    val lastName = account?.lastName
                    val parentsFirstName = account?.parentFirstName
                    val parentsLastName = account?.parentLastName
                    val dob = account?.dateOfBirth
                    var domainDataUpdate = NumeraWebApi.DomainDataUpdateParameters()
                    domainDataUpdate.domain = newYuDomain
                    domainDataUpdate.gatewayType = gatewayType
                    domainDataUpdate.domainData = activeSensorSerial
                    domainDataUpdate.userToken = userToken
                    domainDataUpdate.firstName = uploadType
                    domainDataUpdate.lastName = lastName
                    domainDataUpdate.guardianFirstName  = parentsFirstName
                    domainDataUpdate.guardianLastName = parentsLastName
                    // A birth date of 5 March 2010 becomes "20100305".
                    domainDataUpdate.dateOfBirth = dob?.toString("yyyyMMdd")
                    try {
                        server.numeraWebApi().updateProfileDomainData(domainDataUpdate)
                    } catch (e: Exception) {
                        logError(e)
                    }
                }
            }
            // Blocks the calling thread until the request finishes or fails.
            runBlocking {
                job.join()
            }
        }
    }
}
