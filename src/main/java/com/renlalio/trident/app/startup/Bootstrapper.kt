/*
 * Holds the app's shared singletons and factories for code that cannot receive them by
 * constructor. init must run first: it stores the application, which the lazy members,
 * system-service getters and handlers read. It then subscribes the event listeners, starts
 * notifications and the alarm engine, and completes initJob so that waiters can go on. Most
 * members forward to existing singletons; lazy ones are built once on first read, while the
 * handler getters and two factory getters make a new object per call. The object also keeps the
 * time passed to onTimeChanged and switches the Bluetooth foreground service for
 * BootstrapperOptions.
 */
package com.renlalio.trident.app.startup

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.preference.PreferenceManager
import app.norrenix.StartUpManager
import app.tour.TourStageHolder
import app.tour.TourStageStore
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.alarms.MissedNotificationHandler
import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.managers.ApplicationStateManager
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.state.AppCorePref
import com.renlalio.trident.app.core.state.CorePreferences
import com.renlalio.trident.app.database.SensorEventHandler
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.services.MediaSoundManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.labeling.LabelingUtil
import com.renlalio.trident.app.services.mobileService.MobileManagerService
import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.common.ContextStringProvider
import com.renlalio.trident.app.ui.common.StringProvider
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.renlalio.trident.app.ui.home.viewmodel.HomeFragmentViewModel
import com.renlalio.trident.app.ui.libreview.data.AuthenticateUpdateProfileHandler
import com.renlalio.trident.app.ui.libreview.data.DeleteAccountHandler
import com.renlalio.trident.app.ui.libreview.data.LibreAccountLoginHandler
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.LibreAccountSignupHandler
import com.renlalio.trident.app.ui.libreview.data.MinorAccountHandler
import com.renlalio.trident.app.ui.libreview.data.PasswordRecoverHandler
import com.renlalio.trident.app.ui.settings.viewModel.ReportingLimitsViewModel
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.tutorials.units.viewModel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.util.AlarmStatusChecker
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.ReadinessCheck
import kotlinx.coroutines.CompletableJob
import reminders.alarm.AlarmScheduler
import kotlinx.coroutines.Job
import startup.OsCompatibilityViewModel
import java.util.Date

/**
 * The app's object graph: the application starts it once with [init], and every part reads the shared
 * managers and factories from here. Members that callers read both as a property and through a getter have
 * both forms.
 */
object Bootstrapper : BootstrapperOptions, TimeChangeListener {
    /**
     * Set only by init. Reading it earlier, through any lazy member or getter that uses it, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var application: TridentMainApplication

    /** Completes when [init] has set up the app's managers. */
    val initJob: CompletableJob = Job()
    /**
     * Exposes the same job as a plain Job, which has no complete() method.
     */
    fun getBootstrapJob(): Job = initJob

    /** Activation time and wear duration of the sensor last started, as the scan reported them. */
    var sensorActivationTime: Date? = null
        private set
    var sensorWearDuration = 0
        private set

    /**
     * Must run once, before any member that reads application. If a step throws, initJob is never
     * completed and anything joined on it keeps waiting.
     */
    fun init(application: TridentMainApplication) {
        // This comes first because tridentNotificationsManager below is a lazy built from this
        // application on first read.
        this.application = application
        AppCore.subscribeToEventBus()
        // The listeners that a compatibility answer other than INCOMPATIBLE restores: stored readings and
        // events, notifications, the alarm engine.
        SensorEventHandler.subscribeToEvents()
        SensorEventHandler.subscribeToSkipEvents()
        tridentNotificationsManager.applicationStart()
        alarmManager.subscribeEvents()
        alarmManager.resume()
        // This comes last, so a completed job means every subscription above and the alarm engine
        // resume have run.
        initJob.complete()
    }

    /**
     * The JvmName renames the property getter to appConfig(), because its default JVM name
     * getAppConfig() would clash with the explicit function below. The same pairing repeats for
     * the other members.
     */
    @get:JvmName("appConfig") val appConfig get() = AppConfig
    fun getAppConfig() = AppConfig

    @get:JvmName("sharedPreferences")
    val sharedPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(application) }
    fun getSharedPreferences() = sharedPreferences

    @get:JvmName("agreementsManager") val agreementsManager get() = AgreementsManager
    fun getAgreementsManager() = AgreementsManager

    @get:JvmName("libreAccountManager") val libreAccountManager get() = LibreAccountManager
    fun getLibreAccountManager() = LibreAccountManager

    /**
     * Fetched from AlarmManager.getInstance() on every read and not cached here.
     */
    @get:JvmName("alarmManager") val alarmManager: AlarmManager get() = AlarmManager.getInstance()
    fun getAlarmManager(): AlarmManager = alarmManager
    /**
     * The platform's system alarm service, a different class from the app's AlarmManager above,
     * hence the full name.
     */
    fun getAlarmServiceManager() = application.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager

    @get:JvmName("eventBus") val eventBus: EventBus get() = EventBus.getInstance()
    fun getEventBus() = eventBus

    /**
     * One ServiceDirectory, shared by the account handlers below and created on first read.
     */
    @get:JvmName("serviceDirectory") val serviceDirectory by lazy { ServiceDirectory(application) }
    fun getServiceDirectory() = serviceDirectory

    val mediaSoundManager by lazy { MediaSoundManager() }

    @get:JvmName("sensorActive")
    val isSensorActive: Boolean
        get() = AppCore.sensorState?.state.let {
            it == SensorState.SensorStateValue.SENSOR_WARMUP || it == SensorState.SensorStateValue.SENSOR_ACTIVE
        }
    fun isSensorActive() = isSensorActive

    @get:JvmName("tridentNotificationsManager")
    val tridentNotificationsManager by lazy { TridentNotificationsManager(application) }
    fun getTridentNotificationsManager() = tridentNotificationsManager

    @get:JvmName("appCore") val appCore get() = AppCore
    fun getAppCore() = AppCore

    @get:JvmName("tridentMainActivityManager") val tridentMainActivityManager get() = TridentMainActivityManager
    fun getTridentMainActivityManager() = TridentMainActivityManager

    @get:JvmName("startUpManager") val startUpManager: StartUpManager get() = StartUpManager.INSTANCE
    fun getStartUpManager() = startUpManager

    @get:JvmName("alarmStatusChecker") val alarmStatusChecker get() = AlarmStatusChecker
    fun getAlarmStatusChecker() = AlarmStatusChecker
    fun provideReadinessCheck(): ReadinessCheck = AlarmStatusChecker

    /**
     * Both accessors are renamed, so Java sees alarmEngineReset() and alarmEngineReset(Boolean)
     * beside the explicit isAlarmEngineReset() and setAlarmEngineReset(). The flag starts false.
     */
    @get:JvmName("alarmEngineReset") @set:JvmName("alarmEngineReset")
    var isAlarmEngineReset = false
    fun isAlarmEngineReset() = isAlarmEngineReset
    fun setAlarmEngineReset(reset: Boolean) { isAlarmEngineReset = reset }

    val appCorePrefs: CorePreferences by lazy { AppCorePref(application) }
    /**
     * Reading this first builds appCorePrefs, which needs the application set by init.
     */
    val appStateManager by lazy { ApplicationStateManager(appCorePrefs) }
    /**
     * Both fetch the system service on each read instead of holding it.
     */
    val notificationManager get() = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val audioManager get() = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val notificationUtils get() = NotificationUtils
    val serviceAdaptor: ServiceAdaptor get() = ServiceAdaptor.getInstance()
    fun getSuspendableService() = serviceAdaptor
    val alarmsTourManager: TourStageHolder get() = TourStageStore.INSTANCE

    @get:JvmName("missedNotificationHandler") val missedNotificationHandler by lazy { MissedNotificationHandler() }
    fun getMissedNotificationHandler() = missedNotificationHandler

    fun getSensorEntityManager() = SensorManager
    fun getLabelingUtil() = LabelingUtil
    /**
     * Makes a new provider on each call, wrapping the application.
     */
    fun getResourceProvider(): StringProvider = ContextStringProvider(application)

    /**
     * Created once and reused. The handlers below are new on each call and share only
     * serviceDirectory and the singletons passed in.
     */
    val deleteAccountHandler by lazy { DeleteAccountHandler(serviceDirectory) }
    internal fun provideAuthenticateHandler() = AuthenticateUpdateProfileHandler(serviceDirectory, startUpManager)
    fun getLoginHandler() = LibreAccountLoginHandler(serviceDirectory, AgreementsManager, LibreAccountManager, startUpManager)
    fun getPasswordRecoverHandler() = PasswordRecoverHandler(serviceDirectory)
    fun getCreateAccountSignupHandler() = LibreAccountSignupHandler(serviceDirectory)
    fun getMinorAccountSignupHandler() = MinorAccountHandler(serviceDirectory)

    /**
     * Built when the object is first touched. The initializer reads application only when a
     * TridentMainViewModel is created, so building the factory before init does not throw.
     */
    val tridentMainViewModelFactory: ViewModelProvider.Factory = viewModelFactory {
        initializer { TridentMainViewModel(application, SensorEventHandler, AppConfig, LibreAccountManager, NotificationUtils) }
    }
    @get:JvmName("startUpViewModelFactory")
    val startUpViewModelFactory: ViewModelProvider.Factory = viewModelFactory { initializer { StartupViewModel() } }
    fun getStartUpViewModelFactory() = startUpViewModelFactory
    @get:JvmName("unitOfMeasureTourViewModelFactory")
    val unitOfMeasureTourViewModelFactory: ViewModelProvider.Factory =
        viewModelFactory { initializer { UnitOfMeasureTourViewModel() } }
    fun getUnitOfMeasureTourViewModelFactory() = unitOfMeasureTourViewModelFactory
    @get:JvmName("homeFragmentViewModelFactory")
    val homeFragmentViewModelFactory: ViewModelProvider.Factory = viewModelFactory { initializer { HomeFragmentViewModel() } }
    fun getHomeFragmentViewModelFactory() = homeFragmentViewModelFactory
    @get:JvmName("scanBannerViewModelFactory")
    val scanBannerViewModelFactory: ViewModelProvider.Factory = viewModelFactory { initializer { GlucoseBannerViewModel() } }
    fun getScanBannerViewModelFactory() = scanBannerViewModelFactory
    /**
     * These two return a new factory on every call instead of a shared one.
     */
    fun getOsCompatibilityViewModelFactory(): ViewModelProvider.Factory = viewModelFactory { initializer { OsCompatibilityViewModel() } }
    fun getReportingLimitViewModel(): ViewModelProvider.Factory = viewModelFactory { initializer { ReportingLimitsViewModel() } }

    /** Starts the service that keeps the sensor's Bluetooth link. */
    fun startBluetoothService() {
        // Where the platform requires it, this starts a foreground service, which must then call
        // startForeground within the system's time limit.
        ContextCompat.startForegroundService(application, Intent(application, MobileManagerService::class.java))
    }

    fun stopMobileForegroundService() {
        application.stopService(Intent(application, MobileManagerService::class.java))
    }

    /**
     * Maps the BootstrapperOptions switch onto starting or stopping MobileManagerService.
     */
    override fun setForegroundServiceEnabled(enabled: Boolean) {
        if (enabled) startBluetoothService() else stopMobileForegroundService()
    }

    override fun onTimeChanged(newDate: Date, idOfCaller: Int) {
        sensorActivationTime = newDate
        sensorWearDuration = idOfCaller
    }

    /** Drops the sensor data that the last scan left here. */
    fun resetSession() {
        sensorActivationTime = null
        sensorWearDuration = 0
    }

    fun updateAlarmPermissionAndReschedule(application: Application) {
        // Uses the application argument, which shadows the stored field, and not the one from
        // init.
        AlarmScheduler(application).rescheduleAllAlarms()
    }
}
