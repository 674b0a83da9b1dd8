package com.renlalio.trident.app.services.mobileService

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.renlalio.trident.app.core.sensor.PatchBootstrapManager
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice
import com.renlalio.trident.app.frameworks.mobileservices.MSDeviceTypes
import com.renlalio.trident.app.frameworks.mobileservices.MSLog
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.iServiceAdaptorCallback
import com.renlalio.trident.app.frameworks.mobileservices.libre3.Libre3AppFlows
import com.renlalio.trident.app.frameworks.mobileservices.libre3.MSLibre3ActivationResponse
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3SensorInitParam
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3VirtualDeviceData
import com.renlalio.trident.app.startup.Bootstrapper
import app.branorex.Loader

/**
 * Keeps the sensor's link: it sets up the ServiceAdaptor, reconnects the last sensor at start
 * (PatchBootstrapManager) and runs in the foreground while the sensor is connected.
 */
class MobileManagerService : Service() {

    companion object {
        /**
         * The static setup is a protector hook and assigns nothing: TAG and
         * LIBRE3_SERVICE_WAKE_LOCK are hidden constants and stay unset, so reading them throws.
         */
        init {
            // The protector's library (xuywzfrcxt) is not loaded here.
            Loader.l(1978399921);
            `$xuywzfrcxt$COI`();
        }

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {
        }

        @JvmStatic
        private fun `$xuywzfrcxt$B2cb8a605`(): Array<Any> = emptyArray()

        @JvmStatic
        private fun `$xuywzfrcxt$E2cb8a605`(instance: Any, state: Any) {
        }

        // set by the native static initializer
        private lateinit var TAG: String
        /**
         * Stays unset until startPatchBootstrap or checkPatchBootstrap assigns it; reading it
         * before then throws UninitializedPropertyAccessException.
         */
        lateinit var bootstrapResult: Pair<Int, Int>
        internal lateinit var LIBRE3_SERVICE_WAKE_LOCK: String
    }

    /**
     * The notification shows in the sensor channel.
     */
    private fun startForegroundService() {
        val notification = NotificationCompat.Builder(this, Bootstrapper.tridentNotificationsManager.sensorNotificationChannel.id)
            .setSmallIcon(applicationInfo.icon)
            .build()
        startForeground(ServiceConstsKt.MS_ID_IN_FOREGROUND, notification)
    }

    private fun stopForegroundService() {
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    //
    // properties
    //

    private lateinit var binder: LocalBinder

    private lateinit var serviceAdaptorCallback: iServiceAdaptorCallback

    private fun getServiceAdapter(): ServiceAdaptor = serviceAdapterDelegate.value

    private lateinit var serviceAdapterDelegate: Lazy<ServiceAdaptor>

    private fun getWakeLock(): PowerManager.WakeLock = wakeLockDelegate.value

    private lateinit var wakeLockDelegate: Lazy<PowerManager.WakeLock>


    //
    // constructor
    //

    init {
        // Per-instance state is set during construction, before any lifecycle callback runs.
        val state = `$xuywzfrcxt$B2cb8a605`();
        `$xuywzfrcxt$E2cb8a605`(this, state);
        binder = LocalBinder()
        serviceAdaptorCallback = ServiceAdaptorCallback()
        serviceAdapterDelegate = lazy(ServiceAdapterLambda)
        wakeLockDelegate = lazy(WakeLockLambda(this))
    }

    private fun startServiceAdapter() {
        MSLog.init(serviceAdaptorCallback)
        getServiceAdapter().initialize(applicationContext, serviceAdaptorCallback)
    }

    /**
     * Either side of the returned pair may be null.
     */
    fun startVirtualDevice(deviceName: String): Pair<MSDevice?, MSLibre3ActivationResponse?> =
        startVirtualDeviceWithTimeAcceleration(deviceName, -1.0)

    /**
     * Starts a virtual sensor from the device file of that name (libre3VirtualDeviceData); a time
     * acceleration of -1.0 leaves it to the file. The app gets the file's activation record as the
     * sensor's activation.
     */
    fun startVirtualDeviceWithTimeAcceleration(
        deviceName: String,
        timeAcceleration: Double
    ): Pair<MSDevice?, MSLibre3ActivationResponse?> {
        val deviceData = libre3VirtualDeviceData.getInstanceWithAcceleration(deviceName, applicationContext, timeAcceleration)
        if (!deviceData.getActivationInfo()) {
            return Pair(null, null)
        }
        val activation = deviceData.activationRecord
        serviceAdaptorCallback.onEvent(activation)
        val params = libre3SensorInitParam().apply {
            serialNumber = activation.serialNumber
            wearDuration = activation.wearDuration
            activationTime = activation.activationDateUTC
            firstConnect = true
        }
        val device = getServiceAdapter().initiateConnect(
            MSDeviceTypes.DEVICE_TYPE_LIBRE3_VIRTUAL, deviceName, Libre3AppFlows.LIBRE3_APP_FLOW, params
        ) ?: return Pair(null, null)
        return Pair(
            device, MSLibre3ActivationResponse(
                device, activation.status, activation.warmupDuration, activation.wearDuration,
                activation.activationDateUTC, false, null
            )
        )
    }

    private fun startPatchBootstrap() {
        bootstrapResult = PatchBootstrapManager.bootStrap()
    }

    fun checkPatchBootstrap() {
        bootstrapResult = PatchBootstrapManager.checkActiveSensor()
    }

    //
    // Binder get the instance of the service controller
    //

    inner class LocalBinder : Binder() {
        // May return null, so callers must check before using the service.
        fun getService(): MobileManagerService? = this@MobileManagerService

        init {
            Loader.l(-494701478);
        }
    }

    //
    // service life cycle entry points
    //

    /**
     * A failing reconnect of the last sensor is handed to the error handler; the service stays.
     */
    override fun onCreate() {
        super.onCreate()
        startServiceAdapter()
        try {
            startPatchBootstrap()
        } catch (e: Exception) {
            OnCreateErrorLambda(this)(e)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = binder

    /**
     * ACTION_STOP_FOREGROUND leaves the foreground; any other start puts the service there.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ServiceConstsKt.ACTION_STOP_FOREGROUND) {
            stopForegroundService()
        } else {
            startForegroundService()
        }
        return START_STICKY
    }
}
