/*
 * Holds one scheduled callback in AppTimer's DelayQueue. The end time is fixed at construction
 * from AppClock. getDelay and compareTo let the queue order and release the timer. fire notifies
 * the client once unless cancel ran first, and mLock makes cancel and the check-and-clear in fire
 * atomic with each other.
 */
package com.renlalio.trident.app.frameworks.core;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class Timer implements Delayed {
    private final long mEnd;
    private final Object mParamObject;
    private ITimedClient mClient;
    private final long mTimeout;
    private Boolean mIsAlive = Boolean.TRUE;
    private Boolean mOnUiThread=Boolean.FALSE;
    private final Object mLock = new Object();

    public Timer(ITimedClient client, Object param, long timeout,boolean isOnUiThread) {
        mEnd = AppClock.currentTimeMillis() + timeout;
        mClient = client;
        mParamObject = param;
        mTimeout = timeout;
        mOnUiThread=isOnUiThread;
    }

    public void cancel() {
        synchronized (mLock) {
            mIsAlive = Boolean.FALSE;
        }
    }

    /**
     * Fires the timer. The client is notified at most once.
     */
    public final void fire() {

        synchronized(mLock) {
            if (!this.mIsAlive || mClient == null) {
                return;
            }
            this.mIsAlive = Boolean.FALSE;
        }
        // The client is called outside the lock, so a slow callback does not block cancel; mClient
        // is cleared afterwards.
        mClient.onTimeout(mParamObject);
        mClient = null;
    }

    public String getClient() {
        return mClient.toString();
    }
    
    @Override
    public long getDelay(TimeUnit unit) {
        double clockAcceleration= AppClock.getAcceleration();
        long diff = mEnd - AppClock.currentTimeMillis();
        // Remaining accelerated time is divided back into real time. Example: 60,000 ms left at
        // factor 60 means the queue waits 1,000 real ms.
        if (clockAcceleration > 0)
             diff /= clockAcceleration;

        return unit.convert(diff, TimeUnit.MILLISECONDS);
    }

    public long getRemainingTime() {
        if(!mIsAlive) {
            return -1;
        }
        return mEnd - AppClock.currentTimeMillis();
    }
    
    public long getTimeout() {
        return mTimeout;
    }

    public boolean isActive() {
        return mIsAlive;
    }
    public boolean isOnUiThread(){
        return mOnUiThread;
    }

    @Override
    public int compareTo(Delayed other) {
        // The cast expects the queue to hold only Timers; timers with equal end times compare as
        // equal.
        if (this.mEnd < ((Timer)other).mEnd) {
            return -1;
        }
        if (this.mEnd > ((Timer)other).mEnd) {
            return 1;
        }
        return 0;
    }
}
