package com.renlalio.trident.app

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.work.Configuration.Provider as WorkConfigurationProvider
import braze.BrazeManager
import app.branorex.Loader
import app.logging.Logger2
import com.renlalio.trident.app.database.RealmDatabaseSetup
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.labeling.BrazeConfigList
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.upload.UDOWorker.UploadData
import com.renlalio.trident.app.upload.libreView.LibreviewUploadDataListener
import com.renlalio.trident.app.util.AppUtils

class TridentMainApplication private constructor(state: Array<Any?>) : Application(), WorkConfigurationProvider {
    private var TAG: String? = null

    // The protector's state hooks are no-ops: the state is empty and nothing is applied.
    constructor() : this(`$xuywzfrcxt$B9975da3b`())

    /**
     * The protector's epilogue hook, after Application's constructor has run: a no-op.
     */
    init {
        `$xuywzfrcxt$E9975da3b`(this, state)
    }

    /** WorkManager's set-up where no start-up provider has made it before the app (the upload worker). */
    override fun getWorkManagerConfiguration(): androidx.work.Configuration = androidx.work.Configuration.Builder().build()

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
    }

    /**
     * Sets the instance, then the database, the app's object graph, the phone's Bluetooth state,
     * the cloud upload (its queue listener, state machine and worker) and Braze.
     */
    override fun onCreate() {
        super.onCreate()
        instanceApplication = this
        RealmDatabaseSetup.initRealm(this)
        Bootstrapper.init(this)
        AppCore.initPhoneState()
        UploadData.initialize(this)
        LibreviewUploadDataListener.subscribeToEventbus()
        LibreViewManager.libreViewStateMachine.registerNetworkStateInfo(this)
        initializeBraze()
    }

    /**
     * Makes the Braze manager; the SDK is set up only while app messaging is on, for the signed-in
     * account and with the session timeout last stored, as the Braze config download does.
     */
    private fun initializeBraze() {
        val brazeManager = BrazeManager(this, object : Logger2 {
            override fun debug(message: String) = Logger.debug(TAG, message)
            override fun error(message: String) = Logger.error(TAG, message)
            override fun info(message: String) = Logger.diagnoseLog(TAG, message)
        })
        setMBrazeManager(brazeManager)
        if (AppUtils.isBrazeEnabled(TAG.orEmpty())) {
            brazeManager.initialize(
                AppUtils.getAppMessagingApiKey(this),
                AppUtils.getAppMessagingEndpoint(this),
                ProfileSessionStore.getAccountId(),
                Bootstrapper.getSharedPreferences().getInt("braze_timeout", BrazeConfigList.getSessionTimeout()),
                inAppEagerDisplay = true,
                handlePushDeepLinks = true,
                debug = false
            )
        }
    }

    companion object {
        private var instanceApplication: TridentMainApplication? = null
        private var mBrazeManager: BrazeManager? = null

        // This runs once, during static initialization, before any instance exists. The
        // protector's hooks here do nothing.
        init {
            Loader.l(-970794412)
            `$xuywzfrcxt$COI`()
            Loader.l(-1779074845)
        }

        @JvmStatic
        private fun `$xuywzfrcxt$B9975da3b`(): Array<Any?> = arrayOf()

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {}

        @JvmStatic
        private fun `$xuywzfrcxt$E9975da3b`(p0: Any?, p1: Any?) {}

        @JvmStatic
        fun getInstance(): TridentMainApplication = instanceApplication!!

        fun getMBrazeManager(): BrazeManager? = mBrazeManager

        fun setMBrazeManager(brazeManager: BrazeManager?) {
            mBrazeManager = brazeManager
        }

        @JvmStatic
        fun getBrazeManager(): BrazeManager? = mBrazeManager

        @get:JvmName("brazeManager")
        val brazeManager: BrazeManager? get() = mBrazeManager

        @JvmStatic
        fun appContext(): Context = getInstance().applicationContext

        @JvmStatic
        fun getAppContext(): Context = appContext()

        @JvmStatic
        fun context(): Context = appContext()

        @get:JvmName("appContextValue")
        val appContext: Context get() = appContext()
    }

}
