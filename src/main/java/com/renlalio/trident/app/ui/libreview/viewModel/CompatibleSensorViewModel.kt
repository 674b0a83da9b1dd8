/*
 * Reads the compatible-sensor page address from app configuration on the IO dispatcher and hands
 * it, together with the Numera API headers, to the view through sensorEvents as a LoadPage state.
 * If the configured value is absent or not a String, an ErrorEvent with a fixed message is posted
 * instead. Nothing is published until the view calls fragmentStart.
 */
package com.renlalio.trident.app.ui.libreview.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.ui.common.LiveEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompatibleSensorViewModel : ViewModel() {
    private val appConfig by lazy { AppConfig }
    private val compatibleSensorLiveEvent = LiveEvent<CompatibleSensorState>()
    val sensorEvents: LiveData<CompatibleSensorState>
        get() = compatibleSensorLiveEvent

    /**
     * This runs on the IO dispatcher, so the state goes out through postValue, which delivers it
     * to observers on the main thread.
     */
    private fun publishSensorUrl(configuredCompatibleSensorsUrl: String) {
        val headers = NumeraApiUtil.numeraApiHeaders
        compatibleSensorLiveEvent.postValue(CompatibleSensorState.LoadPage(configuredCompatibleSensorsUrl,headers))
    }

    fun fragmentStart() {
       viewModelScope.launch {
           withContext(Dispatchers.IO){
               (appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.CompatibleSensorUrl.toString()) as? String)?.let {
                   publishSensorUrl(it)
               } ?: kotlin.run {
                   // This is reached when the key has no value or its value is not a String,
                   // because the safe cast yields null in both cases.
                   compatibleSensorLiveEvent.postValue(CompatibleSensorState.ErrorEvent("Error reading local build configuration"))
                   return@withContext
               }
           }
       }
    }

    /**
     * The view tells the two outcomes apart by type: LoadPage carries the address and headers for
     * the page request, and ErrorEvent carries a message to show.
     */
    sealed class CompatibleSensorState {
        class LoadPage(val url:String, var headers: Map<String, String>): CompatibleSensorState()
        class ErrorEvent(val errorMessage:String) : CompatibleSensorState()
    }
}
