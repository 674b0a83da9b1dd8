package com.renlalio.trident.app.frameworks.alarms;

import android.content.SharedPreferences;
import android.util.Pair;

import com.renlalio.trident.app.frameworks.core.ITimedClient;
import com.renlalio.trident.app.frameworks.core.Timer;
import com.renlalio.trident.app.frameworks.eventbus.EventBus;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent;

import app.branorex.Loader;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * AlarmManager is the interface between the app and the native alarm engine.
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
    public static native AlarmManager getInstance () ;

    private static native void $demo$COI();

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
    private float mGluoseSelectedValue;
    private long mLastReadingTime;

    private int currentPatchWarmupDuration;
    private Date currentPatchActivationTime;
    private String currentSensorSerial;


    private boolean isInHistoricProcessing;
    /**
     * sensorEnded and lock have no Java initializer and are null unless the constructor's native
     * step assigns them. Calling get() or lock() on null throws NullPointerException.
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

        private static native void $demo$COI();


    }

    native void setFixedLowFromConfig();
    public native void dismissOnGoingGlucoseAlarms ();
    public native boolean isActivated();
    public native void removeWarningInterval(int alarmId);
    public native void setGlucoseValue(float glucoseValue);

    public native boolean resetEngine();
    public native boolean isAUAlarm();

    public native void applyTimeChange();

    public native float getMmolFromMgdl(int mgdl);
    public native float getGlucoseValue();
    public native int getAlarmPresentFlag();
    private native int getAlarmFlag(int index);
    public native byte[] getAlarmStateMap();
    public native int getEpisodeFlag();
    public native void clearAlarmDisplay(int index);
    public native Integer getActiveLowGlucoseAlarmThreshold();
    public native Integer getActiveHighGlucoseAlarmThreshold();
    private native boolean isPresented(int alarmId,byte[] stateMap);
    private native boolean getTimeCheckSuppressDebugOption();
    public native void dismissAlarm(int alarmId);
    public native void resume();
    public native boolean isMonitorRunning();
    public native Pair<Integer, Integer> getNextEndingAlarmSchedule();
    private native boolean isVirtualSensor();
    public native Boolean getAlarmStateChangedFlag();

    public native void setSubscribedEvents(boolean subscribedStatus);

    public native void unSubscribeEvents();

    public native void subscribeEvents();

    private native long getClockSyncAdjustTime(long time);
    private native long getCRLPatchActivationTime(Date activationTime,int warmupDurationMinutes);

    private native void setPollTimer(Date activationTimeDate);

    /**
     * Ten positional parameters, mostly int. Swapping glucoseValueMgdl with realTimeGlucoseMgdl,
     * or lifeCount with realTimeLifeCount, still compiles.
     */
    public native CurrentReadingAlarmFlags processISFReading(int glucoseValueMgdl,int rateOfChange, int dataQuality, int lifeCount, short signalStrength, int realTimeGlucoseMgdl, int realTimeLifeCount, int readingIsEOS, int status, int receivedPacketMillis);
    private native void processNotification(int alarmId,int notificationType,int glucoseValueMgdl,Double rateOfChange,int dataQuality,int trend,int lifeCount,Date additionalInfo,int time );
    private native int getEpisodeStartFlag(int alarmId,int episodeFlag);
    private native void sendAlarmResetEvent();
    private native void saveAlarmEngineState();
    private native void reloadAlarmsThresholds(Boolean isInitialRun);
    private native void ProcessReading(int glucoseValueMgdl, int rateOfChange, int dataQuality, int lifeCount,  int time);
    private native void updateAlarmThresholdFromEvent();
    private native void checkReadingStatus();
    private native void checkReadingStatusNow();
    private native void onPatchActivated(Date activationDate,int warmupDurationMinutes,int currentSignalCharacteristics,String sensorSerial);
    private native void onPatchDeactivated(String sensorSerial);
    /**
     * ended is a boxed Boolean and may be null; replaceable is primitive and cannot be.
     */
    private native void onPatchTerminated(Boolean ended, int type, boolean replaceable);

    public static native void addAppEventForAlarmConfigChange();
    /**
     * Static, and takes the manager as an explicit argument rather than using this.
     */
    public static native void a(AlarmManager alarmManager, MSLibre3DeviceActivatedEvent mSLibre3DeviceActivatedEvent);

    private native void lmb$subscribeEvents$0(MSLibre3DeviceActivatedEvent mSLibre3DeviceActivatedEvent);
    private native void checkLastBLESignal(long time);
    private native void updateLastBLESignal(long time);
    private native void pingPatchMonitor();
    private native String getNotifyString(int notificationType) ;
    private native String getAlarmString(int alarmId);

    @Override
    public native void onTimeout(Object o);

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

    private static native Object[] $demo$Bcf54dde5();

    private static native void $demo$Ecf54dde5(Object instance, Object state);

    /**
     * Private, so only this class can construct an AlarmManager. The body assigns no Java fields:
     * lock, crlInterface and the rest keep their defaults until the second native call, which gets
     * this and the array from the first.
     */
    private AlarmManager() {
        Object[] state = $demo$Bcf54dde5();
        $demo$Ecf54dde5(this, state);
    }
}
