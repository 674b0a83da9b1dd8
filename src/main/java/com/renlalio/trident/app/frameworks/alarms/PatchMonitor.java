package com.renlalio.trident.app.frameworks.alarms;

import android.content.SharedPreferences;
import android.util.Pair;

import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmingUpEvent;
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent;
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWearDurationUpdateEvent;
import com.renlalio.trident.app.frameworks.core.AppClock;
import com.renlalio.trident.app.frameworks.eventbus.EventBus;

import app.branorex.Loader;

import java.util.Date;
import java.util.TreeSet;

/**
 * Monitor for a sensor life cycle that consumes life count ticks and tracks the sensor ending warning intervals.
 */
public class PatchMonitor {

    /**
     * Per instance: each PatchMonitor keeps its own warmup and wear duration for its sensor.
     */
    private int mWarmupDurationMinutes;
    private int mWearDurationMinutes;

    private EventBus mEventBus;
    private SharedPreferences sharedPreferences;
    private boolean patchActive;
    private String sensorSerial;
    private Date mActivationTime;
    private int currentLifeCount;
    private int activationMinutes;
    private boolean isFirstAfterActivation;
    /**
     * An instance int despite its constant-style name; it reads 0 unless assigned.
     */
    private int TIMER_TICK_TOLERANCE_MS;
    /**
     * A TreeSet keeps the minutes sorted ascending and stores an equal value only once. Adding
     * null throws NullPointerException under natural ordering.
     */
    private TreeSet<Integer> mWarningIntervals;

    private static Object[] $demo$Be7621d23(int warmupDurationMinutes,int wearDurationMinutes,Date patchActivationTime,Date patchEndTime,String sensorSerial) { return null; }

    private static void $demo$Ee7621d23(Object patchMonitor,Object nativeState) {}

    static {
        Loader.l(1954965493);
    }

    /**
     * patchEndTime is not kept: the wear duration counted from the activation time gives the end.
     */
    public PatchMonitor(int warmupDurationMinutes,int wearDurationMinutes,Date patchActivationTime,Date patchEndTime,String sensorSerial) {
        Object[] nativeState = $demo$Be7621d23(warmupDurationMinutes, wearDurationMinutes, patchActivationTime,patchEndTime, sensorSerial);
        $demo$Ee7621d23(this,nativeState);
        mWarmupDurationMinutes = warmupDurationMinutes;
        mWearDurationMinutes = wearDurationMinutes;
        mEventBus = EventBus.getInstance();
        mActivationTime = patchActivationTime;
        this.sensorSerial = sensorSerial;
        activationMinutes = lifeCountAt(AppClock.getCurrentTime());
        currentLifeCount = activationMinutes;
        isFirstAfterActivation = true;
        mWarningIntervals = new TreeSet<>();
        patchActive = true;
    }

    /**
     * Called each minute while the patch runs. Reports the warmup minutes left, the end of warmup
     * (once, on the minute it passes) and then the wear minutes left. Returns true once the wear
     * duration is over.
     */
    public boolean lifeCountTick ( Date timestamp ) {
        if (!patchActive) {
            return false;
        }
        int lifeCount = lifeCountAt(timestamp);
        if (lifeCount == currentLifeCount && !isFirstAfterActivation) {
            return lifeCount >= mWearDurationMinutes;
        }
        int previousLifeCount = currentLifeCount;
        currentLifeCount = lifeCount;
        if (lifeCount < mWarmupDurationMinutes) {
            mEventBus.sendEvent(new AMSensorWarmingUpEvent(mWarmupDurationMinutes - lifeCount));
        } else {
            if (previousLifeCount < mWarmupDurationMinutes) {
                mEventBus.sendEvent(new AMSensorWarmupCompleteEvent());
            }
            mEventBus.sendEvent(new AMSensorWearDurationUpdateEvent(mWearDurationMinutes - lifeCount));
        }
        isFirstAfterActivation = false;
        return lifeCount >= mWearDurationMinutes;
    }

    /**
     * A warning is kept only while its time, minutes before the end of wear, is still ahead.
     */
    public void addWarningInterval ( int minutes , Date timestamp ) {
        if (endTimeMillis() - minutes * 60_000L > timestamp.getTime()) {
            mWarningIntervals.add(minutes);
        }
    }

    // logic for next ending alarm scheduling

    /**
     * The next warning due: its minutes before the end of wear, and the milliseconds until it is
     * due (0 when already due). Null when no warning is left.
     */
    public Pair<Integer, Integer> getNextEndingWarningSchedule ( ) {
        if (!patchActive || mWarningIntervals.isEmpty()) {
            return null;
        }
        int minutes = mWarningIntervals.last();
        long delay = endTimeMillis() - minutes * 60_000L - AppClock.currentTimeMillis();
        return new Pair<>(minutes, (int) Math.max(0, delay));
    }

    public void removeWarningInterval ( int minutes ) {
        mWarningIntervals.remove(minutes);
    }

    public void disablePatch ( ) {
        patchActive = false;
        mWarningIntervals.clear();
    }

    private int lifeCountAt(Date timestamp) {
        return (int) ((timestamp.getTime() - mActivationTime.getTime() + TIMER_TICK_TOLERANCE_MS) / 60_000L);
    }

    private long endTimeMillis() {
        return mActivationTime.getTime() + mWearDurationMinutes * 60_000L;
    }
}
