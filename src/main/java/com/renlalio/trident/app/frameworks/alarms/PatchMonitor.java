package com.renlalio.trident.app.frameworks.alarms;

import android.content.SharedPreferences;
import android.util.Pair;

import com.renlalio.trident.app.frameworks.eventbus.EventBus;

import app.branorex.Loader;

import java.util.Date;
import java.util.TreeSet;

/**
 * Monitor for a sensor life cycle that consumes life count ticks and tracks the sensor ending warning intervals.
 */
public class PatchMonitor {

    /**
     * Static: one warmup and one wear duration shared by all PatchMonitor instances, not stored
     * per sensor.
     */
    private static int mWarmupDurationMinutes;
    private static int mWearDurationMinutes;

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

    private static native Object[] $demo$Be7621d23(int warmupDurationMinutes,int wearDurationMinutes,Date patchActivationTime,Date patchEndTime,String sensorSerial);

    private static native void $demo$Ee7621d23(Object patchMonitor,Object nativeState);

    static {
        Loader.l(1954965493);
    }

    /**
     * The body assigns no Java fields; every field keeps its default until the second native call
     * receives this and the array from the first.
     */
    public PatchMonitor(int warmupDurationMinutes,int wearDurationMinutes,Date patchActivationTime,Date patchEndTime,String sensorSerial) {
        Object[] nativeState = $demo$Be7621d23(warmupDurationMinutes, wearDurationMinutes, patchActivationTime,patchEndTime, sensorSerial);
        $demo$Ee7621d23(this,nativeState);
    }

    public native boolean lifeCountTick ( Date timestamp ) ;

    public native void addWarningInterval ( int minutes , Date timestamp );

    // logic for next ending alarm scheduling

    public native Pair<Integer, Integer> getNextEndingWarningSchedule ( );

    public native void removeWarningInterval ( int minutes ) ;

    public native void disablePatch ( ) ;
}
