package com.renlalio.trident.app.frameworks.alarms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import com.freestylelibre3.app.de.R;
import com.renlalio.trident.app.TridentMainApplication;
import com.renlalio.trident.app.core.appConfig.AlarmConfig;
import com.renlalio.trident.app.core.appConfig.AppConfig;
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.AlarmTypeKeys;
import com.renlalio.trident.app.database.managers.AlarmState;
import com.renlalio.trident.app.database.managers.AppEventManager;
import com.renlalio.trident.app.database.managers.SensorManager;
import com.renlalio.trident.app.entities.EventType;
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent;
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmReset;
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent;
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndedEvent;
import com.renlalio.trident.app.frameworks.core.AppClock;
import com.renlalio.trident.app.frameworks.core.AppTimer;
import com.renlalio.trident.app.frameworks.core.ITimedClient;
import com.renlalio.trident.app.frameworks.core.Timer;
import com.renlalio.trident.app.frameworks.eventbus.EventBus;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DisconnectEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEndEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SessionEndEvent;
import com.renlalio.trident.app.services.notificationEvents.NMCategoryType;
import com.renlalio.trident.app.services.notificationEvents.NMFixedLowGlucoseEvent;
import com.renlalio.trident.app.services.notificationEvents.NMHighGlucoseEvent;
import com.renlalio.trident.app.services.notificationEvents.NMLowGlucoseEvent;
import com.renlalio.trident.app.services.notificationEvents.NMNotificationType;
import com.renlalio.trident.app.services.notificationEvents.NMSignalLossEvent;
import com.renlalio.trident.app.services.notificationService.NotificationsConstsKt;
import com.renlalio.trident.app.startup.Bootstrapper;
import com.renlalio.trident.app.ui.alarm.model.CFAlarmConfigModifiedEvent;
import com.renlalio.trident.app.util.NotificationUtils;

import app.branorex.Loader;
import app.glucose3.GlucoseSettings;
import app.units.GlucoseUnit;
import banner.RangeStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * AlarmManager is the interface between the app and the alarm engine (AlarmCRLInterface).
 * <p>
 * The class provides the following capabilities:
 * - Process device state and readings and generate alarms to display to the user
 * - Update alarm thresholds from the alarm configuration
 * - Allow users to clear alarms by dismissing them
 */
public class AlarmManager implements ITimedClient {

    private static String TAG;

    private static AlarmManager _this;


    /**
     * The constructor is private, so this is the only way for outside code to obtain an
     * AlarmManager.
     */
    public static synchronized AlarmManager getInstance () {
        if (_this == null) {
            _this = new AlarmManager();
        }
        return _this;
    }

    private static void $demo$COI() {}

    static {
        Loader.l(-1664627347);
        $demo$COI();
    }


    /**
     * Static: one array shared by the whole class, not held per instance.
     */
    private static NotifiedAlert[] alarmsISFReading;


    private static String mReceivedID;
    private boolean mIsPatchActivated;
    private int mDisplayUOM;

    private PatchMonitor mMonitor;
    private Timer mPollTimer;
    private EventBus mEventBus;

    private long lastBleSignalTime;
    private boolean lostBleSignalTriggered;
    private int sensorEndedType;

    /**
     * These have no Java initializer and read 0 until assigned. Dividing by one of them while it
     * is still 0 throws ArithmeticException.
     */
    private static int MILLI_SECONDS_PER_SECOND;
	private static int SECONDS_PER_MINUTE;
	
    private static int CRL_POLL_INTERVAL_SECONDS;
	
    private static String ALARM_STATE_PREFERENCE_KEY;
    public static int IMPENDING_SENSOR_ENDING_1_HOUR;
    public static int IMPENDING_SENSOR_ENDING_1_DAY;
    public static int IMPENDING_SENSOR_ENDING_3_DAYS;

    public static int MAX_ALARM_MAPS;

    private SharedPreferences sharedPreferences;
    private int savedEpisodeFlag;
    private float mGlucoseSelectedValue;
    private long mLastReadingTime;

    private int currentPatchWarmupDuration;
    private Date currentPatchActivationTime;
    private String currentSensorSerial;


    private boolean isInHistoricProcessing;
    /**
     * sensorEnded and lock have no Java initializer; the constructor assigns them.
     */
    private AtomicBoolean sensorEnded;
    private int mWarmupDuration;

    private ReentrantLock lock;

    private boolean replaceSensorError;
    private byte[] clearedFlags;
    private boolean alarmStateChangedFlag;

    public boolean mSubscribedEvents;
    private AlarmCRLInterface crlInterface;
    private boolean resetEventSent;

    private static int ALARM_NO_BLE_INTERVAL_SECONDS;
	private static int CONSUMER_LATENCY_SECONDS;
	private static int PATCH_TIMER_SYNC_DELAY;
	private static int ACTIVATE_VIRTUAL_SENSOR_DELAY;


    /**
     * Static nested class with its own static block. That block runs on this class's first use,
     * not when AlarmManager initializes, so its values are set independently of AlarmManager's.
     */
    public static class CurrentReadingAlarmFlags {
        public static int MAP_INDEX_LOW_ALARM;
        public static int MAP_INDEX_HIGH_ALARM;
        public static int MAP_INDEX_FIXED_LOW_ALARM;
        public static int MAP_INDEX_EPISODE_START_FLAG;
        public static int MAP_INDEX_SIGNAL_LOSS_ALARM;
        public static int ALARM_STATE_DISMISSED;
        public static int ALARM_STATE_INACTIVE;
        public static int ALARM_STATE_PRESENTED;
        public static int ALARM_STATE_SNOOZED;
        public static int ALARM_STATE_EVALUATION;
        public static int ALARM_STATE_PENDING_REMOVAL;
        public static int ALARM_STATE_AUTO_DISMISSED;
        public static int ALARM_STATE_USER_CLEARED;

        /**
         * Public and mutable: every holder of the same array sees changes made through any other
         * holder.
         */
        public byte[] stateMap;
        public boolean stateChanged;
        public int presentFlag;
        public int removeFlag;
        public int episodeFlag;

        static {
            Loader.l(674850168);
            $demo$COI();
        }

        private static void $demo$COI() {}


    }

    /** Minutes the engine waits between its checks for missing readings: one reading period. */
    private static final long READING_PERIOD_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /** Minutes without a reading after which the current reading counts as missing. */
    private static final int NO_MEASUREMENT_MINUTES = 5;

    /** The sensor ended alarm id, as TridentNotificationsManager reads it. */
    private static final int ALARM_ID_SENSOR_ENDED = 6;

    /** The error code the sensor reports for a sensor past its wear duration (SensorState.from). */
    private static final int SENSOR_ERROR_EXPIRED = 5;

    private boolean noMeasurementSent;

    void setFixedLowFromConfig() {
        AlarmConfig config = alarmConfigFor(AlarmTypeKeys.FixedLowGlucose);
        if (config == null) {
            return;
        }
        crlInterface.setFixedLowAlarmConfig(Boolean.TRUE.equals(config.getEnabled()),
                (short) mgdl(config.getThreshold()),
                AlarmConstants.DEFAULT_CRITICAL_ALARM_REPEAT_TIME,
                (short) (config.getTolerance() != null ? mgdl(config.getTolerance()) : AlarmConstants.ALARM_FIXED_LOW_GLUCOSE_TOLERANCE));
    }

    public void dismissOnGoingGlucoseAlarms () {
        byte[] stateMap = getAlarmStateMap();
        for (AlarmTypeKeys alarm : new AlarmTypeKeys[]{AlarmTypeKeys.LowGlucose, AlarmTypeKeys.FixedLowGlucose, AlarmTypeKeys.HighGlucose}) {
            if (isPresented(alarm.getRawValue(), stateMap)) {
                dismissAlarm(alarm.getRawValue());
            }
        }
    }

    public boolean isActivated() {
        return mIsPatchActivated;
    }

    public void removeWarningInterval(int alarmId) {
        if (mMonitor != null) {
            mMonitor.removeWarningInterval(alarmId);
        }
    }

    public void setGlucoseValue(float glucoseValue) {
        mGlucoseSelectedValue = glucoseValue;
    }

    /**
     * Stops the engine and forgets the sensor: its alarms are cleared (and reported cleared) and
     * the next activation starts afresh.
     */
    public boolean resetEngine() {
        lock.lock();
        try {
            sendAlarmResetEvent();
            if (mPollTimer != null) {
                mPollTimer.cancel();
                mPollTimer = null;
            }
            if (mMonitor != null) {
                mMonitor.disablePatch();
                mMonitor = null;
            }
            crlInterface = new AlarmCRLInterface();
            mIsPatchActivated = false;
            currentPatchActivationTime = null;
            currentSensorSerial = null;
            mLastReadingTime = 0;
            sensorEnded.set(false);
            replaceSensorError = false;
            sensorEndedType = 0;
            saveAlarmEngineState();
            Bootstrapper.INSTANCE.setAlarmEngineReset(true);
            return true;
        } finally {
            lock.unlock();
        }
    }

    /** True while alarms are unavailable because Do Not Disturb blocks them. */
    public boolean isAUAlarm() {
        return NotificationUtils.INSTANCE.isAlarmsUnavailableDnd();
    }

    /** The clock or time zone changed: the checks and the ending warnings are timed anew. */
    public void applyTimeChange() {
        if (mIsPatchActivated && currentPatchActivationTime != null) {
            setPollTimer(currentPatchActivationTime);
            PendingAlarmReceiver.postNextEndingAlarm(TridentMainApplication.getInstance());
        }
    }

    public float getMmolFromMgdl(int mgdl) {
        return (float) GlucoseUnit.MMOL_PER_LITER.convert(mgdl, GlucoseUnit.MG_PER_DECILITER);
    }

    public float getGlucoseValue() {
        return mGlucoseSelectedValue;
    }

    public int getAlarmPresentFlag() {
        return crlInterface.getPresentFlag();
    }

    private int getAlarmFlag(int index) {
        return getAlarmStateMap()[index];
    }

    public byte[] getAlarmStateMap() {
        return crlInterface.getAlarmStateMap();
    }

    public int getEpisodeFlag() {
        return crlInterface.episodeFlag();
    }

    /** The user cleared the alarm's notification: the alarm stays quiet for the rest of its episode. */
    public void clearAlarmDisplay(int index) {
        dismissAlarm(index);
    }

    public Integer getActiveLowGlucoseAlarmThreshold() {
        return activeThreshold(AlarmTypeKeys.LowGlucose);
    }

    public Integer getActiveHighGlucoseAlarmThreshold() {
        return activeThreshold(AlarmTypeKeys.HighGlucose);
    }

    private boolean isPresented(int alarmId,byte[] stateMap) {
        int index = AlarmCRLInterface.mapIndexOf(alarmId);
        return index >= 0 && stateMap[index] == AlarmState.ALARM_STATE_PRESENTED.getRawValue();
    }

    private boolean getTimeCheckSuppressDebugOption() {
        return false;
    }

    public void dismissAlarm(int alarmId) {
        lock.lock();
        try {
            crlInterface.dismissAlarm(AppClock.currentTimeMillis(), alarmId);
            alarmStateChangedFlag = true;
            saveAlarmEngineState();
        } finally {
            lock.unlock();
        }
    }

    /** Picks up again after a pause (Do Not Disturb, compatibility): the checks restart now. */
    public void resume() {
        if (mIsPatchActivated && currentPatchActivationTime != null) {
            setPollTimer(currentPatchActivationTime);
            checkReadingStatusNow();
        }
    }

    public boolean isMonitorRunning() {
        return mMonitor != null && mIsPatchActivated;
    }

    public Pair<Integer, Integer> getNextEndingAlarmSchedule() {
        return mMonitor != null ? mMonitor.getNextEndingWarningSchedule() : null;
    }

    private boolean isVirtualSensor() {
        return SensorManager.INSTANCE.isType4Sensor(SensorManager.INSTANCE.getSensorFromLastEvent());
    }

    public Boolean getAlarmStateChangedFlag() {
        return alarmStateChangedFlag;
    }

    public void setSubscribedEvents(boolean subscribedStatus) {
        mSubscribedEvents = subscribedStatus;
    }

    public void unSubscribeEvents() {
        mEventBus.unRegisterReceiver(AlarmManager.class.getName());
        mSubscribedEvents = false;
    }

    /**
     * Listens to the sensor's events: errors, disconnects, session ends, backfilled readings,
     * activations, and to alarm settings changes.
     */
    public void subscribeEvents() {
        if (mSubscribedEvents) {
            return;
        }
        String receiverId = AlarmManager.class.getName();
        mEventBus.registerEvent(receiverId, MSLibre3SensorErrorEvent.class, false, new AlarmManager$1(this));
        mEventBus.registerEvent(receiverId, MSLibre3DisconnectEvent.class, false, new AlarmManager$2(this));
        mEventBus.registerEvent(receiverId, MSLibre3SessionEndEvent.class, false, new AlarmManager$3(this));
        mEventBus.registerEvent(receiverId, MSLibre3HistoricalReadingEvent.class, false, new AlarmManager$4(this));
        mEventBus.registerEvent(receiverId, MSLibre3HistoricalReadingEndEvent.class, false, new AlarmManager$5(this));
        mEventBus.registerEvent(receiverId, CFAlarmConfigModifiedEvent.class, false, new AlarmManager$6(this));
        mEventBus.registerEvent(receiverId, MSLibre3DeviceActivatedEvent.class, false,
                event -> a(this, (MSLibre3DeviceActivatedEvent) event));
        mSubscribedEvents = true;
    }

    private long getClockSyncAdjustTime(long time) {
        return time;
    }

    private long getCRLPatchActivationTime(Date activationTime,int warmupDurationMinutes) {
        return activationTime.getTime();
    }

    /**
     * The engine checks for missing readings once every reading period. The app's timer thread
     * starts with the first timer if nothing started it before.
     */
    private void setPollTimer(Date activationTimeDate) {
        if (mPollTimer != null) {
            mPollTimer.cancel();
        }
        AppTimer.initTimer(TridentMainApplication.getInstance());
        mPollTimer = AppTimer.Timeout(READING_PERIOD_MILLIS, activationTimeDate, this);
    }

    /**
     * Ten positional parameters, mostly int. Swapping glucoseValueMgdl with realTimeGlucoseMgdl,
     * or lifeCount with realTimeLifeCount, still compiles.
     * <p>
     * The sensor layer's entry for each real-time reading: runs the alarm rules on it and returns
     * the flags and state map to store with the reading.
     */
    public CurrentReadingAlarmFlags processISFReading(int glucoseValueMgdl,int rateOfChange, int dataQuality, int lifeCount, short signalStrength, int realTimeGlucoseMgdl, int realTimeLifeCount, int readingIsEOS, int status, int receivedPacketMillis) {
        lock.lock();
        try {
            byte[] before = getAlarmStateMap();
            updateLastBLESignal(AppClock.currentTimeMillis());
            ProcessReading(glucoseValueMgdl, rateOfChange, dataQuality, lifeCount, signalStrength, realTimeGlucoseMgdl,
                    realTimeLifeCount, (int) AppClock.currentTimeSeconds());
            pingPatchMonitor();
            CurrentReadingAlarmFlags flags = new CurrentReadingAlarmFlags();
            flags.stateMap = getAlarmStateMap();
            flags.stateChanged = !Arrays.equals(before, flags.stateMap);
            flags.presentFlag = crlInterface.getPresentFlag();
            flags.removeFlag = crlInterface.getRemoveFlag();
            flags.episodeFlag = crlInterface.episodeFlag();
            savedEpisodeFlag = flags.episodeFlag;
            alarmStateChangedFlag = flags.stateChanged;
            saveAlarmEngineState();
            return flags;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Tells the app about an alarm: the alarm event for the app core and the notification manager,
     * and, when a glucose or signal loss alarm is presented (signal loss also each time it sounds
     * again), the notification event that posts it.
     */
    private void processNotification(int alarmId,int notificationType,int glucoseValueMgdl,Double rateOfChange,int dataQuality,int trend,int lifeCount,Date additionalInfo,int time ) {
        Date notifyDate = additionalInfo != null ? additionalInfo : new Date(time * 1000L);
        AlarmCRLInterface.LogCRLMessage("notify " + getAlarmString(alarmId) + " " + getNotifyString(notificationType) + " " + glucoseValueMgdl);
        mEventBus.sendEvent(new AMAlarmNotifyEvent(notificationType, alarmId, glucoseValueMgdl, trend, notifyDate,
                lifeCount, replaceSensorError, sensorEndedType));
        alarmStateChangedFlag = true;

        NMNotificationType type = NMNotificationType.Companion.fromInt(notificationType);
        boolean present = type == NMNotificationType.ALARM_NOTIFY_PRESENT;
        String sensorId = currentSensorSerial != null ? currentSensorSerial : "";
        if (alarmId == AlarmTypeKeys.ConnectionLost.getRawValue()) {
            if (present || type == NMNotificationType.ALARM_NOTIFY_TYPE_UPDATE) {
                Context context = TridentMainApplication.getInstance();
                mEventBus.sendEvent(new NMSignalLossEvent(type, context.getString(R.string.alarm_signal_loss),
                        context.getString(R.string.signal_loss_title), NMCategoryType.SignalLoss,
                        NotificationsConstsKt.SEND_CREATE_SIGNAL_LOSS, true));
            }
            return;
        }
        if (!present || AlarmCRLInterface.mapIndexOf(alarmId) < 0) {
            return;
        }
        String body = glucoseText(glucoseValueMgdl, trend);
        if (alarmId == AlarmTypeKeys.HighGlucose.getRawValue()) {
            mEventBus.sendEvent(new NMHighGlucoseEvent(type, sensorId, lifeCount, body, trend,
                    RangeStatus.AboveRange.getRawValue(), RangeStatus.AboveRange.getRawValue(), NMCategoryType.HighGlucose, 0));
        } else if (alarmId == AlarmTypeKeys.LowGlucose.getRawValue()) {
            mEventBus.sendEvent(new NMLowGlucoseEvent(type, sensorId, lifeCount, body, trend,
                    RangeStatus.BelowRange.getRawValue(), RangeStatus.BelowRange.getRawValue(), NMCategoryType.LowGlucose, 0));
        } else if (alarmId == AlarmTypeKeys.FixedLowGlucose.getRawValue()) {
            mEventBus.sendEvent(new NMFixedLowGlucoseEvent(type, sensorId, lifeCount, body, trend,
                    RangeStatus.BelowRange.getRawValue(), RangeStatus.BelowRange.getRawValue(), NMCategoryType.FixedLow, 0));
        }
    }

    private int getEpisodeStartFlag(int alarmId,int episodeFlag) {
        return (episodeFlag & AlarmCRLInterface.flagOf(alarmId)) != 0 ? 1 : 0;
    }

    /** Reports the alarms the reset takes out of their episodes. */
    private void sendAlarmResetEvent() {
        AMAlarmReset reset = new AMAlarmReset();
        reset.clearedAlarms = new ArrayList<>();
        int episodeFlag = getEpisodeFlag();
        for (AlarmTypeKeys alarm : new AlarmTypeKeys[]{AlarmTypeKeys.LowGlucose, AlarmTypeKeys.FixedLowGlucose,
                AlarmTypeKeys.HighGlucose, AlarmTypeKeys.ConnectionLost}) {
            if (getEpisodeStartFlag(alarm.getRawValue(), episodeFlag) == 1) {
                reset.clearedAlarms.add(alarm.getRawValue());
            }
        }
        if (!reset.clearedAlarms.isEmpty() && !resetEventSent) {
            mEventBus.sendEvent(reset);
            resetEventSent = true;
        }
    }

    /**
     * Keeps the engine's state in the preferences so an app restart resumes it. The preference key
     * is one of the hidden constants; while it is unset nothing is kept.
     */
    private void saveAlarmEngineState() {
        if (ALARM_STATE_PREFERENCE_KEY == null) {
            return;
        }
        Bootstrapper.INSTANCE.getSharedPreferences().edit()
                .putString(ALARM_STATE_PREFERENCE_KEY, Base64.encodeToString(crlInterface.getEngineState(), Base64.NO_WRAP))
                .apply();
    }

    /**
     * Gives the engine the alarm settings. The first run only sets them; later runs apply them to
     * the last reading too, so a changed limit or switch takes effect at once.
     */
    private void reloadAlarmsThresholds(Boolean isInitialRun) {
        mDisplayUOM = GlucoseSettings.INSTANCE.getGlucoseUnit().getSerializedValue();
        AlarmConfig high = alarmConfigFor(AlarmTypeKeys.HighGlucose);
        if (high != null) {
            crlInterface.setHighGlucoseAlarmDefaults(Boolean.TRUE.equals(high.getEnabled()), mgdl(high.getThreshold()),
                    AlarmConstants.DEFAULT_GLUCOSE_ALARM_REPEAT_TIME,
                    (float) (high.getF_high() != null ? high.getF_high() : AlarmConstants.ALARM_HIGH_GLUCOSE_F_TOLERANCE),
                    (short) (high.getTolerance() != null ? mgdl(high.getTolerance()) : AlarmConstants.ALARM_HIGH_GLUCOSE_C_TOLERANCE));
        }
        AlarmConfig low = alarmConfigFor(AlarmTypeKeys.LowGlucose);
        if (low != null) {
            crlInterface.setLowGlucoseAlarmDefaults(Boolean.TRUE.equals(low.getEnabled()), mgdl(low.getThreshold()),
                    AlarmConstants.DEFAULT_GLUCOSE_ALARM_REPEAT_TIME,
                    low.getTolerance() != null ? mgdl(low.getTolerance()) : AlarmConstants.ALARM_LOW_GLUCOSE_TOLERANCE);
        }
        setFixedLowFromConfig();
        AlarmConfig signalLoss = alarmConfigFor(AlarmTypeKeys.ConnectionLost);
        if (signalLoss != null) {
            crlInterface.setSignalLossAlarmDefaults(Boolean.TRUE.equals(signalLoss.getEnabled()), mgdl(signalLoss.getThreshold()));
        }
        crlInterface.setSensorEndedAlarmDefaults(AlarmConstants.DEFAULT_CRITICAL_ALARM_REPEAT_TIME);
        if (!Boolean.TRUE.equals(isInitialRun)) {
            long now = AppClock.currentTimeMillis();
            for (AlarmTypeKeys alarm : new AlarmTypeKeys[]{AlarmTypeKeys.FixedLowGlucose, AlarmTypeKeys.LowGlucose,
                    AlarmTypeKeys.HighGlucose, AlarmTypeKeys.ConnectionLost}) {
                AlarmConfig config = alarmConfigFor(alarm);
                if (config == null) {
                    continue;
                }
                notifyAlerts(crlInterface.changeAlarmThreshold(now, alarm.getRawValue(),
                        Boolean.TRUE.equals(config.getEnabled()), mgdl(config.getThreshold())), 0);
            }
        }
    }

    /** Runs the alarm rules on a reading; time is in seconds. */
    private void ProcessReading(int glucoseValueMgdl, int rateOfChange, int dataQuality, int lifeCount, short signalStrength,
                                int realTimeGlucoseMgdl, int realTimeLifeCount, int time) {
        mLastReadingTime = time * 1000L;
        noMeasurementSent = false;
        notifyAlerts(crlInterface.ProcessISFDataForAlarms(mLastReadingTime, glucoseValueMgdl, rateOfChange, dataQuality,
                lifeCount, signalStrength, realTimeGlucoseMgdl, realTimeLifeCount), rateOfChange);
    }

    private void updateAlarmThresholdFromEvent() {
        lock.lock();
        try {
            reloadAlarmsThresholds(false);
            saveAlarmEngineState();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The engine's timed check: signal loss, a missing current reading, and the sensor's life
     * count. Runs again one reading period later while the patch is active.
     */
    private void checkReadingStatus() {
        checkReadingStatusNow();
        if (mIsPatchActivated && currentPatchActivationTime != null) {
            setPollTimer(currentPatchActivationTime);
        }
    }

    private void checkReadingStatusNow() {
        lock.lock();
        try {
            if (!mIsPatchActivated) {
                return;
            }
            long now = AppClock.currentTimeMillis();
            checkLastBLESignal(now);
            if (!noMeasurementSent && mLastReadingTime != 0 && now - mLastReadingTime >= NO_MEASUREMENT_MINUTES * READING_PERIOD_MILLIS) {
                mEventBus.sendEvent(new AMNoMeasurementEvent(new Date(now), AlarmTypeKeys.NoMeasurement.getRawValue()));
                noMeasurementSent = true;
            }
            pingPatchMonitor();
            saveAlarmEngineState();
        } finally {
            lock.unlock();
        }
    }

    /**
     * A sensor started (or found started on a restart): the engine takes it on, with the alarm
     * settings, the sensor ending warnings (3 days, 1 day and 1 hour ahead, the warnings
     * TridentNotificationsManager knows) and the timed checks.
     */
    private void onPatchActivated(Date activationDate,int warmupDurationMinutes,int currentSignalCharacteristics,String sensorSerial) {
        lock.lock();
        try {
            mIsPatchActivated = true;
            currentPatchActivationTime = activationDate;
            currentPatchWarmupDuration = warmupDurationMinutes;
            mWarmupDuration = warmupDurationMinutes;
            currentSensorSerial = sensorSerial;
            mReceivedID = sensorSerial;
            sensorEnded.set(false);
            replaceSensorError = false;
            sensorEndedType = 0;
            resetEventSent = false;
            mDisplayUOM = GlucoseSettings.INSTANCE.getGlucoseUnit().getSerializedValue();
            reloadAlarmsThresholds(true);
            crlInterface.engineInit(getCRLPatchActivationTime(activationDate, warmupDurationMinutes), mDisplayUOM, warmupDurationMinutes);
            crlInterface.setPatchActivated(getClockSyncAdjustTime(activationDate.getTime()));
            Date now = AppClock.getCurrentTime();
            for (int minutes : new int[]{4320, 1440, 60}) {
                mMonitor.addWarningInterval(minutes, now);
            }
            setPollTimer(activationDate);
            pingPatchMonitor();
            saveAlarmEngineState();
        } finally {
            lock.unlock();
        }
        PendingAlarmReceiver.postNextEndingAlarm(TridentMainApplication.getInstance());
    }

    /** The sensor's session is over: the engine lets it go and its alarms are taken down. */
    private void onPatchDeactivated(String sensorSerial) {
        lock.lock();
        try {
            if (sensorSerial != null && currentSensorSerial != null && !sensorSerial.equals(currentSensorSerial)) {
                return;
            }
            removePresentedAlarms();
            stopPatch();
            crlInterface.setPatchDeactivated(AppClock.currentTimeMillis());
            saveAlarmEngineState();
        } finally {
            lock.unlock();
        }
        PendingAlarmReceiver.CancelAlarms(TridentMainApplication.getInstance());
    }

    /**
     * ended is a boxed Boolean and may be null; replaceable is primitive and cannot be.
     * <p>
     * The sensor ended (ended true: its wear is over) or failed: its alarms are taken down and the
     * sensor ended alarm is raised once. A failed sensor's alarm carries its life count, so the
     * notification asks to replace or to check the sensor.
     */
    private void onPatchTerminated(Boolean ended, int type, boolean replaceable) {
        if (!sensorEnded.compareAndSet(false, true)) {
            return;
        }
        int lifeCount;
        lock.lock();
        try {
            sensorEndedType = type;
            replaceSensorError = replaceable;
            lifeCount = Boolean.TRUE.equals(ended) || currentPatchActivationTime == null ? 0
                    : (int) ((AppClock.currentTimeMillis() - currentPatchActivationTime.getTime()) / READING_PERIOD_MILLIS);
            removePresentedAlarms();
            stopPatch();
            crlInterface.setPatchEnded(AppClock.currentTimeMillis(), replaceable);
            saveAlarmEngineState();
        } finally {
            lock.unlock();
        }
        PendingAlarmReceiver.CancelAlarms(TridentMainApplication.getInstance());
        mEventBus.sendEvent(new AMSensorEndedEvent(type));
        processNotification(ALARM_ID_SENSOR_ENDED, NMNotificationType.ALARM_NOTIFY_PRESENT.getType(), 0, 0.0, 0, 0,
                lifeCount, AppClock.getCurrentTime(), (int) AppClock.currentTimeSeconds());
    }

    /** Records in the app's event log that the alarm settings changed. */
    public static void addAppEventForAlarmConfigChange() {
        AppEventManager.INSTANCE.addBlocking(EventType.AlarmConfigChanged.getRawValue(), AppClock.getCurrentTime(),
                TimeZone.getDefault().getID(), "", "", false, EventType.AlarmConfigChanged.getRawValue());
    }
    /**
     * Static, and takes the manager as an explicit argument rather than using this.
     */
    public static void a(AlarmManager alarmManager, MSLibre3DeviceActivatedEvent mSLibre3DeviceActivatedEvent) {
        alarmManager.lmb$subscribeEvents$0(mSLibre3DeviceActivatedEvent);
    }

    /**
     * A sensor activation: the engine starts monitoring it, unless it already does.
     */
    private void lmb$subscribeEvents$0(MSLibre3DeviceActivatedEvent mSLibre3DeviceActivatedEvent) {
        Date activation = mSLibre3DeviceActivatedEvent.getActivationDateUTC();
        String serial = mSLibre3DeviceActivatedEvent.getSerialNumber();
        if (mIsPatchActivated && serial != null && serial.equals(currentSensorSerial)
                && activation != null && activation.equals(currentPatchActivationTime)) {
            return;
        }
        int wear = mSLibre3DeviceActivatedEvent.getWearDuration();
        mMonitor = new PatchMonitor(mSLibre3DeviceActivatedEvent.getWarmupDuration(), wear, activation,
                new Date(activation.getTime() + wear * READING_PERIOD_MILLIS), serial);
        onPatchActivated(activation, mSLibre3DeviceActivatedEvent.getWarmupDuration(), 0, serial);
    }

    /** Runs the signal loss rule at the given time. */
    private void checkLastBLESignal(long time) {
        notifyAlerts(crlInterface.CheckForAlarmsOnly(time), 0);
        lostBleSignalTriggered = isPresented(AlarmTypeKeys.ConnectionLost.getRawValue(), getAlarmStateMap());
    }

    private void updateLastBLESignal(long time) {
        lastBleSignalTime = time;
        lostBleSignalTriggered = false;
    }

    /** Ticks the sensor's life count; a sensor past its wear duration has ended. */
    private void pingPatchMonitor() {
        if (mMonitor != null && mMonitor.lifeCountTick(AppClock.getCurrentTime())) {
            onPatchTerminated(true, SENSOR_ERROR_EXPIRED, false);
        }
    }

    private String getNotifyString(int notificationType) {
        NMNotificationType type = NMNotificationType.Companion.fromInt(notificationType);
        return type != null ? type.name() : String.valueOf(notificationType);
    }

    private String getAlarmString(int alarmId) {
        for (AlarmTypeKeys alarm : AlarmTypeKeys.values()) {
            if (alarm.getRawValue() == alarmId) {
                return alarm.name();
            }
        }
        return alarmId == ALARM_ID_SENSOR_ENDED ? "SensorEnded" : String.valueOf(alarmId);
    }

    /** The poll timer fired. */
    @Override
    public void onTimeout(Object o) {
        checkReadingStatus();
    }

    private void notifyAlerts(NotifiedAlert[] alerts, int rateOfChange) {
        for (NotifiedAlert alert : alerts) {
            processNotification(alert.alarmId, alert.notifyType, (int) alert.glucoseReading, (double) rateOfChange, 0, 0,
                    alert.lifeCount, AppClock.getCurrentTime(), (int) AppClock.currentTimeSeconds());
        }
    }

    /** The alarms still presented are removed, as when their condition clears. */
    private void removePresentedAlarms() {
        byte[] stateMap = getAlarmStateMap();
        for (AlarmTypeKeys alarm : new AlarmTypeKeys[]{AlarmTypeKeys.LowGlucose, AlarmTypeKeys.FixedLowGlucose,
                AlarmTypeKeys.HighGlucose, AlarmTypeKeys.ConnectionLost}) {
            if (isPresented(alarm.getRawValue(), stateMap)) {
                processNotification(alarm.getRawValue(), NMNotificationType.ALARM_NOTIFY_REMOVE.getType(), 0, 0.0, 0, 0,
                        0, AppClock.getCurrentTime(), (int) AppClock.currentTimeSeconds());
            }
        }
    }

    private void stopPatch() {
        mIsPatchActivated = false;
        if (mPollTimer != null) {
            mPollTimer.cancel();
            mPollTimer = null;
        }
        if (mMonitor != null) {
            mMonitor.disablePatch();
        }
    }

    private static AlarmConfig alarmConfigFor(AlarmTypeKeys alarm) {
        return AppConfig.INSTANCE.retrieveAlarmConfigForType(alarm.getRawValue());
    }

    private static Integer activeThreshold(AlarmTypeKeys alarm) {
        AlarmConfig config = alarmConfigFor(alarm);
        if (config == null || !Boolean.TRUE.equals(config.getEnabled()) || config.getThreshold() == null) {
            return null;
        }
        return mgdl(config.getThreshold());
    }

    private static int mgdl(Double value) {
        return value != null ? (int) Math.round(value) : 0;
    }

    /** The reading as the notification shows it, in the user's unit, with its trend. */
    private String glucoseText(int glucoseValueMgdl, int trend) {
        String value = GlucoseSettings.INSTANCE.getGlucoseUnit() == GlucoseUnit.MG_PER_DECILITER
                ? String.valueOf(glucoseValueMgdl)
                : String.format(Locale.getDefault(), "%.1f", getMmolFromMgdl(glucoseValueMgdl));
        String text = NotificationUtils.INSTANCE.formatGlucoseForSpeech(trend, value);
        return text != null ? text : value;
    }

    // Accessors used by the event handlers
    static AlarmCRLInterface b(AlarmManager manager) {
        // Package-private static accessors. They let the handler classes in this package read and
        // change private state, and they add no locking of their own.
        return manager.crlInterface;
    }

    static boolean c(AlarmManager manager) {
        return manager.isInHistoricProcessing;
    }

    static void d(AlarmManager manager, boolean isInHistoricProcessing) {
        manager.isInHistoricProcessing = isInHistoricProcessing;
    }

    static void e(AlarmManager manager, String sensorSerial) {
        manager.onPatchDeactivated(sensorSerial);
    }

    static void f(AlarmManager manager, Boolean ended, int type, boolean replaceable) {
        manager.onPatchTerminated(ended, type, replaceable);
    }

    static void g(AlarmManager manager) {
        manager.updateAlarmThresholdFromEvent();
    }

    /**
     * Returns the static TAG as it currently stands; TAG has no Java initializer.
     */
    static String h() {
        return TAG;
    }

    private static Object[] $demo$Bcf54dde5() { return null; }

    private static void $demo$Ecf54dde5(Object instance, Object state) {}

    /**
     * Private, so only this class can construct an AlarmManager. The engine starts without a
     * sensor; subscribeEvents and an activation give it one.
     */
    private AlarmManager() {
        Object[] state = $demo$Bcf54dde5();
        $demo$Ecf54dde5(this, state);
        lock = new ReentrantLock();
        sensorEnded = new AtomicBoolean(false);
        crlInterface = new AlarmCRLInterface();
        mEventBus = EventBus.getInstance();
    }
}
