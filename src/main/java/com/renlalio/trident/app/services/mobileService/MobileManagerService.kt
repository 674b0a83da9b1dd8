package com.renlalio.trident.app.services.mobileService

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.iServiceAdaptorCallback
import com.renlalio.trident.app.frameworks.mobileservices.libre3.MSLibre3ActivationResponse
import app.branorex.Loader

/**
 * The service's lifecycle and operations are implemented natively; this class only declares them.
 */
class MobileManagerService : Service() {

    companion object {
        /**
         * The library must load before any external call. The static setup below assigns the
         * lateinit fields, so reading them earlier throws.
         */
        init {
            System.loadLibrary("xuywzfrcxt");
            Loader.l(1978399921);
            `$xuywzfrcxt$COI`();
        }

        @JvmStatic
        external private fun `$xuywzfrcxt$COI`()

        @JvmStatic
        external private fun `$xuywzfrcxt$B2cb8a605`(): Array<Any>

        @JvmStatic
        external private fun `$xuywzfrcxt$E2cb8a605`(instance: Any, state: Any)

        // set by the native static initializer
        private lateinit var TAG: String
        /**
         * Stays unset until native code assigns it; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var bootstrapResult: Pair<Int, Int>
        private lateinit var LIBRE3_SERVICE_WAKE_LOCK: String
    }

    external private fun startForegroundService()

    external private fun stopForegroundService()

    //
    // properties
    //

    private lateinit var binder: LocalBinder

    private lateinit var serviceAdaptorCallback: iServiceAdaptorCallback

    external private fun getServiceAdapter(): ServiceAdaptor

    private lateinit var serviceAdapterDelegate: Lazy<ServiceAdaptor>

    external private fun getWakeLock(): PowerManager.WakeLock

    private lateinit var wakeLockDelegate: Lazy<PowerManager.WakeLock>


    //
    // constructor
    //

    init {
        // Per-instance state is built and applied natively during construction, before any
        // lifecycle callback runs.
        val state = `$xuywzfrcxt$B2cb8a605`();
        `$xuywzfrcxt$E2cb8a605`(this, state);
    }

    external private fun startServiceAdapter()

    /**
     * Either side of the returned pair may be null.
     */
    external fun startVirtualDevice(deviceName: String): Pair<MSDevice?, MSLibre3ActivationResponse?>

    external fun startVirtualDeviceWithTimeAcceleration(
        deviceName: String,
        timeAcceleration: Double
    ): Pair<MSDevice?, MSLibre3ActivationResponse?>

    external private fun startPatchBootstrap()

    external fun checkPatchBootstrap()

    //
    // Binder get the instance of the service controller
    //

    inner class LocalBinder : Binder() {
        // May return null, so callers must check before using the service.
        external fun getService(): MobileManagerService?

        init {
            Loader.l(-494701478);
        }
    }

    //
    // service life cycle entry points
    //

    external override fun onCreate()

    external override fun onBind(intent: Intent?): IBinder?

    external override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
}
