package com.renlalio.trident.app.frameworks.alarms;

import android.util.Log;

import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.AlarmTypeKeys;
import com.renlalio.trident.app.database.managers.AlarmState;
import com.renlalio.trident.app.database.managers.MapIndex;
import com.renlalio.trident.app.services.notificationEvents.NMNotificationType;

import app.branorex.Loader;
import app.units.GlucoseUnit;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Java-side surface of the alarm engine, and the engine itself: the low, urgent (fixed) low, high
 * and signal loss alarm rules run here on the readings AlarmManager passes in.
 * <p>
 * Alarms are named by the ids of AppConfigConstKeys.AlarmTypeKeys, their states are the values of
 * AlarmState, kept in a state map laid out as MapIndex says, and the episode, present and remove
 * flags carry one bit per alarm (low 1, high 2, fixed low 4, signal loss 8), as
 * RealtimeReadingEventUtil reads them. A notified alert's notifyType is an NMNotificationType.
 */
public class AlarmCRLInterface {

    /**
     * None of these static fields has a Java initializer, so each reads null or 0 unless the
     * static block below assigns it.
     */
    private static String TAG;

    private static int MAX_NOTIFIED_ALERTS;
    private static int AE_RETURN_SUCESS;
    private static int AE_RETURN_FAILURE;
    private static int AE_RETRO_PROCESS_STOP;

    private static void $demo$COI() {}

    static {
        // Class initialization runs this block once, on first active use of the class. If it
        // throws, the class stays unusable and every later use throws NoClassDefFoundError.
        Loader.l(249997851);
        $demo$COI();
    }

    private boolean mEngineInitialized;
    private int mDisplayUOM;

    private static GlucoseAlarmSettings mGlucoseAlarmSettings;
    private static AlarmConfigLimits mAlarmConfigLimits;
    private static NotifiedAlert[] mNotifiedAlerts;
    private static NotifyCount mNotifyCount;

    /** The glucose alarms, in the order a reading is checked against them. */
    private static final int[] GLUCOSE_ALARM_IDS = {
            AlarmTypeKeys.FixedLowGlucose.getRawValue(),
            AlarmTypeKeys.LowGlucose.getRawValue(),
            AlarmTypeKeys.HighGlucose.getRawValue()
    };

    /**
     * Unless its settings give another duration, the signal loss alarm sounds when no reading came
     * for this many minutes, and sounds again every 5 minutes up to 45: the reading values
     * AlarmDetailManager records for its notifications.
     */
    private static final int SIGNAL_LOSS_FIRST_MINUTES = 20;
    private static final int SIGNAL_LOSS_REPEAT_MINUTES = 5;
    private static final int SIGNAL_LOSS_LAST_MINUTES = 45;

    private final byte[] mStateMap = new byte[MapIndex.values().length];
    private final long[] mNotifyTime = new long[MapIndex.values().length];
    private boolean mPatchActive;
    private boolean mRetroProcessing;
    private long mActivationTime;
    private long mLastReadingTime;
    private int mLastGlucose;
    private int mLastLifeCount;
    private int mSignalLossMinutesNotified;
    private int mRemoveFlag;

    public static void LogCRLMessage(String msg) {
        Log.d(AlarmCRLInterface.class.getName(), msg);
    }

    /**
     * fTolerancemmol is a float, so passing ALARM_HIGH_GLUCOSE_F_TOLERANCE (a double) needs an
     * explicit cast; (float)0.1 stores 0.100000001490116.
     */
    public void setHighGlucoseAlarmDefaults(boolean enable, int highGlucoseAlarmLimit, int repeatMinutes, float fTolerancemmol, short cTolerancemgdl) {
        mGlucoseAlarmSettings.highGlucoseAlarmEnabled = enable;
        mGlucoseAlarmSettings.highGlucoseAlarmLimitMgDl = highGlucoseAlarmLimit;
        mAlarmConfigLimits.highAlarmEnabled = enable;
        mAlarmConfigLimits.highGlucoseThresholdDefaultMgDl = highGlucoseAlarmLimit;
        mAlarmConfigLimits.highAlarmRepeatTime = repeatMinutes;
        mAlarmConfigLimits.fHigh10x = (short) Math.round(fTolerancemmol * 10);
        mAlarmConfigLimits.cHighMgDl = cTolerancemgdl;
    }

    public void setLowGlucoseAlarmDefaults(boolean enable, int lowGlucoseAlarmLimit, int repeatMinutes, int toleranceMgdl) {
        mGlucoseAlarmSettings.lowGlucoseAlarmEnabled = enable;
        mGlucoseAlarmSettings.lowGlucoseAlarmLimitMgDl = lowGlucoseAlarmLimit;
        mAlarmConfigLimits.lowAlarmEnabled = enable;
        mAlarmConfigLimits.lowGlucoseThresholdDefaultMgDl = lowGlucoseAlarmLimit;
        mAlarmConfigLimits.lowAlarmRepeatTime = repeatMinutes;
        mAlarmConfigLimits.lowThresholdToleranceMgdl = toleranceMgdl;
    }

    public void setFixedLowAlarmConfig(boolean alarmEnable, short fixedLowGlucoseAlarmLimitMgDl, int repeatMinutes, short toleranceMgdl) {
        mAlarmConfigLimits.fixedLowAlarmEnabled = alarmEnable;
        mAlarmConfigLimits.fixedLowGlucoseThresholdMgDl = fixedLowGlucoseAlarmLimitMgDl;
        mAlarmConfigLimits.fixedLowAlarmRepeatTime = repeatMinutes;
        mAlarmConfigLimits.fixedLowThresholdToleranceMgDl = toleranceMgdl;
    }

    public void setSignalLossAlarmDefaults(boolean enable, int signalLossDurationMinutes) {
        mGlucoseAlarmSettings.signalLossAlarmEnabled = enable;
        mAlarmConfigLimits.signalLossAlarmEnabled = enable;
        mAlarmConfigLimits.signalLossThreshold = (short) signalLossDurationMinutes;
    }

    public void setSensorEndedAlarmDefaults(int repeatMinutes) {
        mAlarmConfigLimits.sensorEndedNormalRepeatCount = repeatMinutes;
    }

    /** 1 while the alarm is in an episode (its condition began and has not cleared), else 0. */
    private int NAlarmEpisodeStatus(int alarmId) {
        return (episodeFlag() & flagOf(alarmId)) != 0 ? 1 : 0;
    }

    public int getEpisodeStatus(int alarmId) {
        return NAlarmEpisodeStatus(alarmId);
    }

    /** 1 while the alarm is presented to the user, else 0. */
    private int NAlarmTriggerStatus(int alarmId) {
        int index = mapIndexOf(alarmId);
        return index >= 0 && mStateMap[index] == AlarmState.ALARM_STATE_PRESENTED.getRawValue() ? 1 : 0;
    }

    public int getAlarmTriggerStatus(int alarmId) {
        return NAlarmTriggerStatus(alarmId);
    }

    /**
     * Non-static inner class: each instance needs an enclosing AlarmCRLInterface and keeps a
     * reference to it.
     */
    private class AlgorithmOutput {

        public int     status;
        public int     glucoseReading;
        public int     lifeCount;
        public short rateOfChange;
        public short ccRSSI;
        public int     dataQuality;
        public int     actionable;
        public int     historicalReading;
        public int historicalLifeCount;
        public long  packetTime;

    }

    private static Object[] $demo$Bcec9cb68() { return null; }

    private static void $demo$Ecec9cb68(Object instance, Object nativeState) {}

    /**
     * The settings holders are shared by the class; each new engine starts them afresh.
     */
    public AlarmCRLInterface () {
        Object[] nativeState = $demo$Bcec9cb68();
        $demo$Ecec9cb68(this, nativeState);
        mGlucoseAlarmSettings = new GlucoseAlarmSettings();
        mAlarmConfigLimits = new AlarmConfigLimits();
        mNotifiedAlerts = new NotifiedAlert[MapIndex.values().length];
        mNotifyCount = new NotifyCount();
    }

    /**
     * Runs one glucose alarm's rule on a reading. An alarm whose glucose falls below (low, fixed
     * low) or rises above (high) its limit is presented and starts an episode; the episode ends
     * when glucose is back past the limit by the alarm's tolerance, or when the alarm is switched
     * off, and an alarm still presented then is removed. A dismissed alarm stays quiet until its
     * episode ends. Returns true when an alert was added to notifiedAlertsOut.
     */
    private boolean NAlarmISFDataProcessor(int alarmSettingsIndex, long currentTime,Object output, int algorithmProcessingStatus,Object notifyCount, Object[] notifiedAlertsOut) {
        AlgorithmOutput reading = (AlgorithmOutput) output;
        int alarmId = alarmSettingsIndex;
        int index = mapIndexOf(alarmId);
        int glucose = reading.glucoseReading;
        if (index < 0 || glucose <= 0) {
            return false;
        }
        boolean high = alarmId == AlarmTypeKeys.HighGlucose.getRawValue();
        boolean enabled;
        int limit;
        int tolerance;
        if (high) {
            enabled = mGlucoseAlarmSettings.highGlucoseAlarmEnabled;
            limit = mGlucoseAlarmSettings.highGlucoseAlarmLimitMgDl;
            tolerance = highToleranceMgdl();
        } else if (alarmId == AlarmTypeKeys.LowGlucose.getRawValue()) {
            enabled = mGlucoseAlarmSettings.lowGlucoseAlarmEnabled;
            limit = mGlucoseAlarmSettings.lowGlucoseAlarmLimitMgDl;
            tolerance = mAlarmConfigLimits.lowThresholdToleranceMgdl;
        } else {
            enabled = mAlarmConfigLimits.fixedLowAlarmEnabled;
            limit = mAlarmConfigLimits.fixedLowGlucoseThresholdMgDl;
            tolerance = mAlarmConfigLimits.fixedLowThresholdToleranceMgDl;
        }
        boolean inCondition = high ? glucose > limit : glucose < limit;
        boolean cleared = high ? glucose <= limit - tolerance : glucose >= limit + tolerance;

        int state = mStateMap[index];
        if (state == AlarmState.ALARM_STATE_INACTIVE.getRawValue()) {
            if (enabled && limit > 0 && inCondition) {
                setState(alarmId, AlarmState.ALARM_STATE_PRESENTED, true);
                return addAlert(notifiedAlertsOut, (NotifyCount) notifyCount, alarmId,
                        NMNotificationType.ALARM_NOTIFY_PRESENT.getType(), reading.lifeCount, glucose, currentTime);
            }
            return false;
        }
        if (cleared || !enabled) {
            boolean wasPresented = state == AlarmState.ALARM_STATE_PRESENTED.getRawValue();
            setState(alarmId, AlarmState.ALARM_STATE_INACTIVE, false);
            mRemoveFlag |= flagOf(alarmId);
            if (wasPresented) {
                return addAlert(notifiedAlertsOut, (NotifyCount) notifyCount, alarmId,
                        NMNotificationType.ALARM_NOTIFY_REMOVE.getType(), reading.lifeCount, glucose, currentTime);
            }
        }
        return false;
    }

    /**
     * A new activation time starts a new sensor: every alarm state is cleared.
     */
    private void NAlarmInitEngine(long activationTime,Object settings,Object configLimits,int displayUOM,int productWarmupTimeMinutes,int productWearTimeMinutes) {
        if (activationTime != mActivationTime) {
            Arrays.fill(mStateMap, (byte) AlarmState.ALARM_STATE_INACTIVE.getRawValue());
            Arrays.fill(mNotifyTime, 0L);
            mLastReadingTime = 0;
            mLastGlucose = 0;
            mSignalLossMinutesNotified = 0;
        }
        mActivationTime = activationTime;
        mGlucoseAlarmSettings = (GlucoseAlarmSettings) settings;
        mAlarmConfigLimits = (AlarmConfigLimits) configLimits;
        mGlucoseAlarmSettings.glucoseAlarmLimitInitialized = true;
        mDisplayUOM = displayUOM;
        mEngineInitialized = true;
    }

    private byte[] NGetAlarmEngineState() {
        ByteBuffer buffer = ByteBuffer.allocate(mStateMap.length + 8 + 8 + 4 + 4 + 4 + 1);
        buffer.put(mStateMap);
        buffer.putLong(mActivationTime);
        buffer.putLong(mLastReadingTime);
        buffer.putInt(mLastGlucose);
        buffer.putInt(mLastLifeCount);
        buffer.putInt(mSignalLossMinutesNotified);
        buffer.put((byte) (mPatchActive ? 1 : 0));
        return buffer.array();
    }

    /**
     * A state saved for another sensor (another activation time) is not restored. Returns the
     * number of bytes restored, 0 when nothing was.
     */
    private int NRestoreAlarmEngineState(long CurrentTime,byte[] state) {
        if (state == null || state.length != mStateMap.length + 8 + 8 + 4 + 4 + 4 + 1) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(state);
        byte[] stateMap = new byte[mStateMap.length];
        buffer.get(stateMap);
        long activationTime = buffer.getLong();
        if (mEngineInitialized && activationTime != mActivationTime) {
            return 0;
        }
        System.arraycopy(stateMap, 0, mStateMap, 0, stateMap.length);
        mActivationTime = activationTime;
        mLastReadingTime = buffer.getLong();
        mLastGlucose = buffer.getInt();
        mLastLifeCount = buffer.getInt();
        mSignalLossMinutesNotified = buffer.getInt();
        mPatchActive = buffer.get() != 0;
        return state.length;
    }

    private float NConvertMgdlToMmol(int glucoseMgdl) {
        return (float) GlucoseUnit.MMOL_PER_LITER.convert(glucoseMgdl, GlucoseUnit.MG_PER_DECILITER);
    }

    private byte[] NGetAlarmStates() {
        return mStateMap.clone();
    }

    /**
     * patchState is nonzero while the patch runs. A patch that stops running takes every alarm out
     * of its episode.
     */
    private boolean NAlarmPatchState(int patchState,long activationTime) {
        mPatchActive = patchState != 0;
        if (mPatchActive) {
            if (activationTime != 0) {
                mActivationTime = activationTime;
            }
        } else {
            Arrays.fill(mStateMap, (byte) AlarmState.ALARM_STATE_INACTIVE.getRawValue());
            mSignalLossMinutesNotified = 0;
        }
        return true;
    }

    /** Minutes since the alarm was last notified, 0 when it never was. */
    private int NAlarmTimeSkew(int alarmId) {
        int index = mapIndexOf(alarmId);
        if (index < 0 || mNotifyTime[index] == 0) {
            return 0;
        }
        return (int) (((mLastReadingTime > mNotifyTime[index] ? mLastReadingTime : mNotifyTime[index]) - mNotifyTime[index]) / 60000L);
    }

    /**
     * Applies a changed threshold or switch to the last reading, so a glucose already past a new
     * limit is alarmed at once and an alarm switched off is removed.
     */
    private boolean NAlarmUserAlarmSettingsChange(long CurrentTime,Object alarmSettingsOut, int alarmIndex,Object notifyCount,Object[] notifiedAlertsOut) {
        GlucoseAlarmSettings settings = (GlucoseAlarmSettings) alarmSettingsOut;
        if (alarmIndex == AlarmTypeKeys.ConnectionLost.getRawValue()) {
            if (!settings.signalLossAlarmEnabled && mStateMap[mapIndexOf(alarmIndex)] != AlarmState.ALARM_STATE_INACTIVE.getRawValue()) {
                boolean wasPresented = mStateMap[mapIndexOf(alarmIndex)] == AlarmState.ALARM_STATE_PRESENTED.getRawValue();
                setState(alarmIndex, AlarmState.ALARM_STATE_INACTIVE, false);
                mSignalLossMinutesNotified = 0;
                if (wasPresented) {
                    return addAlert(notifiedAlertsOut, (NotifyCount) notifyCount, alarmIndex,
                            NMNotificationType.ALARM_NOTIFY_REMOVE.getType(), mLastLifeCount, 0, CurrentTime);
                }
            }
            return false;
        }
        if (!mPatchActive || mLastReadingTime == 0) {
            return false;
        }
        AlgorithmOutput reading = new AlgorithmOutput();
        reading.glucoseReading = mLastGlucose;
        reading.lifeCount = mLastLifeCount;
        reading.packetTime = mLastReadingTime;
        return NAlarmISFDataProcessor(alarmIndex, CurrentTime, reading, 0, notifyCount, notifiedAlertsOut);
    }

    private void NAlarmUserDismiss (long currentTime, int alarmIndex) {
        int index = mapIndexOf(alarmIndex);
        if (index >= 0 && mStateMap[index] == AlarmState.ALARM_STATE_PRESENTED.getRawValue()) {
            mStateMap[index] = (byte) AlarmState.ALARM_STATE_DISMISSED.getRawValue();
        }
    }

    /** A dismissed alarm is presented again; returns its state after the call. */
    private int NCancelDismiss(long time, int alarmIndex) {
        int index = mapIndexOf(alarmIndex);
        if (index < 0) {
            return AE_RETURN_FAILURE;
        }
        if (mStateMap[index] == AlarmState.ALARM_STATE_DISMISSED.getRawValue()) {
            mStateMap[index] = (byte) AlarmState.ALARM_STATE_PRESENTED.getRawValue();
        }
        return mStateMap[index];
    }

    private int NStartRetroProcess(long time) {
        mRetroProcessing = true;
        return AE_RETURN_SUCESS;
    }

    /**
     * Past readings fill the graph only: they raise no alarm, since the user was not there to
     * hear it.
     */
    private int NProcessRetroReading(long time, int glucoseReading, int rateOfChange, int lifeCount) {
        return mRetroProcessing ? AE_RETURN_SUCESS : AE_RETRO_PROCESS_STOP;
    }

    private int NEndRetroProcess() {
        mRetroProcessing = false;
        return AE_RETURN_SUCESS;
    }

    /**
     * The engine's step for a new reading: a reading ends signal loss, then the glucose alarms are
     * checked. Returns the alerts to notify, in the order they were raised.
     */
    public NotifiedAlert[] ProcessISFDataForAlarms(long time, int glucose,int rateOfChange, int quality,int lifeCount, short strengthCCInDbm, int rapidGlucose, int rapidLifeCount) {
        mNotifyCount.notifyCount = 0;
        mRemoveFlag = 0;
        if (!mPatchActive) {
            return new NotifiedAlert[0];
        }
        AlgorithmOutput reading = new AlgorithmOutput();
        reading.glucoseReading = glucose;
        reading.rateOfChange = (short) rateOfChange;
        reading.dataQuality = quality;
        reading.lifeCount = lifeCount;
        reading.ccRSSI = strengthCCInDbm;
        reading.historicalReading = rapidGlucose;
        reading.historicalLifeCount = rapidLifeCount;
        reading.packetTime = time;

        int signalLossId = AlarmTypeKeys.ConnectionLost.getRawValue();
        int signalLossState = mStateMap[mapIndexOf(signalLossId)];
        if (signalLossState != AlarmState.ALARM_STATE_INACTIVE.getRawValue()) {
            setState(signalLossId, AlarmState.ALARM_STATE_INACTIVE, false);
            mRemoveFlag |= flagOf(signalLossId);
            if (signalLossState == AlarmState.ALARM_STATE_PRESENTED.getRawValue()) {
                addAlert(mNotifiedAlerts, mNotifyCount, signalLossId, NMNotificationType.ALARM_NOTIFY_REMOVE.getType(),
                        lifeCount, mSignalLossMinutesNotified, time);
            }
            mSignalLossMinutesNotified = 0;
        }
        mLastReadingTime = time;
        mLastGlucose = glucose;
        mLastLifeCount = lifeCount;

        for (int alarmId : GLUCOSE_ALARM_IDS) {
            NAlarmISFDataProcessor(alarmId, time, reading, 0, mNotifyCount, mNotifiedAlerts);
        }
        return takeAlerts();
    }

    /**
     * The engine's step between readings: counts the minutes since the last reading and raises or
     * repeats the signal loss alarm.
     */
    public NotifiedAlert[]  CheckForAlarmsOnly(long time) {
        mNotifyCount.notifyCount = 0;
        int signalLossId = AlarmTypeKeys.ConnectionLost.getRawValue();
        if (!mPatchActive || mLastReadingTime == 0) {
            return new NotifiedAlert[0];
        }
        int minutesWithoutReading = (int) ((time - mLastReadingTime) / 60000L);
        int state = mStateMap[mapIndexOf(signalLossId)];
        if (state == AlarmState.ALARM_STATE_INACTIVE.getRawValue()) {
            int threshold = mAlarmConfigLimits.signalLossThreshold > 0 ? mAlarmConfigLimits.signalLossThreshold : SIGNAL_LOSS_FIRST_MINUTES;
            if (mGlucoseAlarmSettings.signalLossAlarmEnabled && minutesWithoutReading >= threshold) {
                setState(signalLossId, AlarmState.ALARM_STATE_PRESENTED, true);
                mSignalLossMinutesNotified = threshold;
                addAlert(mNotifiedAlerts, mNotifyCount, signalLossId, NMNotificationType.ALARM_NOTIFY_PRESENT.getType(),
                        mLastLifeCount, threshold, time);
            }
        } else if (state == AlarmState.ALARM_STATE_PRESENTED.getRawValue()) {
            int next = mSignalLossMinutesNotified + SIGNAL_LOSS_REPEAT_MINUTES;
            if (next <= SIGNAL_LOSS_LAST_MINUTES && minutesWithoutReading >= next) {
                mSignalLossMinutesNotified = next;
                addAlert(mNotifiedAlerts, mNotifyCount, signalLossId, NMNotificationType.ALARM_NOTIFY_TYPE_UPDATE.getType(),
                        mLastLifeCount, next, time);
            }
        }
        return takeAlerts();
    }

    public void dismissAlarm(long time,int alarmIndex) {
        NAlarmUserDismiss(time, alarmIndex);
    }

    public void cancelDismiss(int alarmIndex) {
        NCancelDismiss(mLastReadingTime, alarmIndex);
    }

    public NotifiedAlert[]  changeAlarmThreshold(long time,int alarmIndex, boolean enable,int mgdl) {
        mNotifyCount.notifyCount = 0;
        mRemoveFlag = 0;
        initAlarmThreshold(alarmIndex, enable, mgdl);
        NAlarmUserAlarmSettingsChange(time, mGlucoseAlarmSettings, alarmIndex, mNotifyCount, mNotifiedAlerts);
        return takeAlerts();
    }

    public void StartHistoricalDataProcess(long time) {
        NStartRetroProcess(time);
    }

    public void StopHistoricalDataProcess() {
        NEndRetroProcess();
    }

    public boolean engineInit(long patchActivationTime, int displayUOM,int productWarmupDuration) {
        NAlarmInitEngine(patchActivationTime, mGlucoseAlarmSettings, mAlarmConfigLimits, displayUOM, productWarmupDuration, 0);
        return mEngineInitialized;
    }

    public byte[] getEngineState() {
        return NGetAlarmEngineState();
    }

    public boolean restoreEngineState(byte[] state) {
        return NRestoreAlarmEngineState(mLastReadingTime, state) > 0;
    }

    public boolean setPatchActivated(long time) {
        return NAlarmPatchState(1, time);
    }

    public boolean setPatchDeactivated(long time) {
        return NAlarmPatchState(0, 0);
    }

    /**
     * replaceable is a boxed Boolean, so null is a legal argument here, unlike the primitive
     * boolean parameters elsewhere.
     */
    public boolean setPatchEnded(long time, Boolean replaceable) {
        return NAlarmPatchState(0, 0);
    }

    public boolean ProcessHistoricalReading (long time, int glucose, int rateOfChange) {
        NProcessRetroReading(time, glucose, rateOfChange, 0);
        return mRetroProcessing;
    }

    /**
     * Takes an int, so a fractional mmol value must be converted before the call; (int)5.6 arrives
     * as 5.
     */
    public float convertMmolToMgdl(int mmolValue) {
        return (float) GlucoseUnit.MG_PER_DECILITER.convert(mmolValue, GlucoseUnit.MMOL_PER_LITER);
    }

    /** Sets an alarm's switch and, for glucose alarms, its limit in mg/dL. */
    public boolean initAlarmThreshold(int alarmId, boolean enabled, int mgdl) {
        if (alarmId == AlarmTypeKeys.HighGlucose.getRawValue()) {
            mGlucoseAlarmSettings.highGlucoseAlarmEnabled = enabled;
            mGlucoseAlarmSettings.highGlucoseAlarmLimitMgDl = mgdl;
        } else if (alarmId == AlarmTypeKeys.LowGlucose.getRawValue()) {
            mGlucoseAlarmSettings.lowGlucoseAlarmEnabled = enabled;
            mGlucoseAlarmSettings.lowGlucoseAlarmLimitMgDl = mgdl;
        } else if (alarmId == AlarmTypeKeys.FixedLowGlucose.getRawValue()) {
            mAlarmConfigLimits.fixedLowAlarmEnabled = enabled;
            mAlarmConfigLimits.fixedLowGlucoseThresholdMgDl = (short) mgdl;
        } else if (alarmId == AlarmTypeKeys.ConnectionLost.getRawValue()) {
            mGlucoseAlarmSettings.signalLossAlarmEnabled = enabled;
        } else {
            return false;
        }
        return true;
    }

    public byte[] getAlarmStateMap() {
        return NGetAlarmStates();
    }

	public int timeSkew(int alarmId) {
        return NAlarmTimeSkew(alarmId);
    }

    /** Bits of the alarms presented to the user. */
    int getPresentFlag() {
        int flag = 0;
        for (int alarmId : new int[]{AlarmTypeKeys.LowGlucose.getRawValue(), AlarmTypeKeys.FixedLowGlucose.getRawValue(),
                AlarmTypeKeys.HighGlucose.getRawValue(), AlarmTypeKeys.ConnectionLost.getRawValue()}) {
            if (NAlarmTriggerStatus(alarmId) == 1) {
                flag |= flagOf(alarmId);
            }
        }
        return flag;
    }

    /** Bits of the alarms whose episode ended on the last reading or settings change. */
    int getRemoveFlag() {
        return mRemoveFlag;
    }

    int episodeFlag() {
        return mStateMap[MapIndex.MAP_INDEX_EPISODE_START_FLAG.getRawValue()] & 0xff;
    }

    /** The state map index of an alarm, -1 for an alarm the map does not hold. */
    static int mapIndexOf(int alarmId) {
        if (alarmId == AlarmTypeKeys.LowGlucose.getRawValue()) return MapIndex.MAP_INDEX_LOW_ALARM.getRawValue();
        if (alarmId == AlarmTypeKeys.FixedLowGlucose.getRawValue()) return MapIndex.MAP_INDEX_FIXED_LOW_ALARM.getRawValue();
        if (alarmId == AlarmTypeKeys.HighGlucose.getRawValue()) return MapIndex.MAP_INDEX_HIGH_ALARM.getRawValue();
        if (alarmId == AlarmTypeKeys.ConnectionLost.getRawValue()) return MapIndex.MAP_INDEX_SIGNAL_LOSS_ALARM.getRawValue();
        return -1;
    }

    /** The alarm's bit in the episode, present and remove flags. */
    static int flagOf(int alarmId) {
        if (alarmId == AlarmTypeKeys.LowGlucose.getRawValue()) return 1;
        if (alarmId == AlarmTypeKeys.HighGlucose.getRawValue()) return 2;
        if (alarmId == AlarmTypeKeys.FixedLowGlucose.getRawValue()) return 4;
        if (alarmId == AlarmTypeKeys.ConnectionLost.getRawValue()) return 8;
        return 0;
    }

    /**
     * The high alarm clears this far below its limit: the mmol tolerance when glucose shows in
     * mmol/L, the mg/dL one otherwise.
     */
    private int highToleranceMgdl() {
        if (mDisplayUOM != GlucoseUnit.MG_PER_DECILITER.getSerializedValue()) {
            return Math.round(mAlarmConfigLimits.fHigh10x * (float) GlucoseUnit.MMOL_PER_LITER.getConversionFactor() / 10);
        }
        return mAlarmConfigLimits.cHighMgDl;
    }

    private void setState(int alarmId, AlarmState state, boolean inEpisode) {
        int index = mapIndexOf(alarmId);
        mStateMap[index] = (byte) state.getRawValue();
        int episodeIndex = MapIndex.MAP_INDEX_EPISODE_START_FLAG.getRawValue();
        int episode = episodeFlag();
        episode = inEpisode ? episode | flagOf(alarmId) : episode & ~flagOf(alarmId);
        mStateMap[episodeIndex] = (byte) episode;
    }

    private boolean addAlert(Object[] notifiedAlertsOut, NotifyCount count, int alarmId, int notifyType, int lifeCount, int glucose, long time) {
        NotifiedAlert alert = new NotifiedAlert();
        alert.alarmId = alarmId;
        alert.notifyType = notifyType;
        alert.lifeCount = lifeCount;
        alert.glucoseReading = glucose;
        notifiedAlertsOut[count.notifyCount++] = alert;
        mNotifyTime[mapIndexOf(alarmId)] = time;
        return true;
    }

    private NotifiedAlert[] takeAlerts() {
        NotifiedAlert[] alerts = Arrays.copyOf(mNotifiedAlerts, mNotifyCount.notifyCount);
        Arrays.fill(mNotifiedAlerts, null);
        return alerts;
    }
}
