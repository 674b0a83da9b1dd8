package com.renlalio.trident.app.frameworks.alarms;

import app.branorex.Loader;

/**
 * Java-side surface of the alarm engine. Apart from the constructor and static block, every member
 * here is a native method, so the alarm rules live outside this class.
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

    private static native void $demo$COI();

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

    public static native void LogCRLMessage(String msg);

    /**
     * fTolerancemmol is a float, so passing ALARM_HIGH_GLUCOSE_F_TOLERANCE (a double) needs an
     * explicit cast; (float)0.1 stores 0.100000001490116.
     */
    public native void setHighGlucoseAlarmDefaults(boolean enable, int highGlucoseAlarmLimit, int repeatMinutes, float fTolerancemmol, short cTolerancemgdl);

    public native void setLowGlucoseAlarmDefaults(boolean enable, int lowGlucoseAlarmLimit, int repeatMinutes, int toleranceMgdl);

    public native void setFixedLowAlarmConfig(boolean alarmEnable, short fixedLowGlucoseAlarmLimitMgDl, int repeatMinutes, short toleranceMgdl);

    public native void setSignalLossAlarmDefaults(boolean enable, int signalLossDurationMinutes);

    public native void setSensorEndedAlarmDefaults(int repeatMinutes);

    private native int NAlarmEpisodeStatus(int alarmId);

    public native int getEpisodeStatus(int alarmId);

    private native int NAlarmTriggerStatus(int alarmId);

    public native int getAlarmTriggerStatus(int alarmId);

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

    private static native Object[] $demo$Bcec9cb68();

    private static native void $demo$Ecec9cb68(Object instance, Object nativeState);

    /**
     * The body makes no Java field assignments. mEngineInitialized and mDisplayUOM hold false and
     * 0 until the second native call, which receives this and the array returned by the first.
     */
    public AlarmCRLInterface () {
        Object[] nativeState = $demo$Bcec9cb68();
        $demo$Ecec9cb68(this, nativeState);
    }

    private native boolean NAlarmISFDataProcessor(int alarmSettingsIndex, long currentTime,Object output, int algorithmProcessingStatus,Object notifyCount, Object[] notifiedAlertsOut);

    private native void NAlarmInitEngine(long activationTime,Object settings,Object configLimits,int displayUOM,int productWarmupTimeMinutes,int productWearTimeMinutes);

    private native byte[] NGetAlarmEngineState();

    private native int NRestoreAlarmEngineState(long CurrentTime,byte[] state);

    private native float NConvertMgdlToMmol(int glucoseMgdl);

    private native byte[] NGetAlarmStates();

    private native boolean NAlarmPatchState(int patchState,long activationTime);

    private native int NAlarmTimeSkew(int alarmId);

    private native boolean NAlarmUserAlarmSettingsChange(long CurrentTime,Object alarmSettingsOut, int alarmIndex,Object notifyCount,Object[] notifiedAlertsOut);

    private native void NAlarmUserDismiss (long currentTime, int alarmIndex);

    private native int NCancelDismiss(long time, int alarmIndex);

    private native int NStartRetroProcess(long time);

    private native int NProcessRetroReading(long time, int glucoseReading, int rateOfChange, int lifeCount);

    private native int NEndRetroProcess();

    public native NotifiedAlert[] ProcessISFDataForAlarms(long time, int glucose,int rateOfChange, int quality,int lifeCount, short strengthCCInDbm, int rapidGlucose, int rapidLifeCount);

    public native NotifiedAlert[]  CheckForAlarmsOnly(long time);

    public native void dismissAlarm(long time,int alarmIndex);

    public native void cancelDismiss(int alarmIndex);

    public native NotifiedAlert[]  changeAlarmThreshold(long time,int alarmIndex, boolean enable,int mgdl);

    public native void StartHistoricalDataProcess(long time);

    public native void StopHistoricalDataProcess();

    public native boolean engineInit(long patchActivationTime, int displayUOM,int productWarmupDuration);

    public native byte[] getEngineState();

    public native boolean restoreEngineState(byte[] state);

    public native boolean setPatchActivated(long time);

    public native boolean setPatchDeactivated(long time);

    /**
     * replaceable is a boxed Boolean, so null is a legal argument here, unlike the primitive
     * boolean parameters elsewhere.
     */
    public native boolean setPatchEnded(long time, Boolean replaceable);

    public native boolean ProcessHistoricalReading (long time, int glucose, int rateOfChange);

    /**
     * Takes an int, so a fractional mmol value must be converted before the call; (int)5.6 arrives
     * as 5.
     */
    public native float convertMmolToMgdl(int mmolValue);

    public native boolean initAlarmThreshold(int alarmId, boolean enabled, int mgdl);

    public native byte[] getAlarmStateMap();

	public native int timeSkew(int alarmId);

}
