/*
 * Runs delayed callbacks on one background thread. Timeout wraps a client, a parameter and a delay
 * in a Timer and puts it in a DelayQueue. The thread takes each timer once its delay has expired
 * and fires it on a cached thread pool or on the main looper. initTimer or restartTimer must run
 * before Timeout, which otherwise throws IllegalStateException. terminateTimer only sets a flag
 * that the thread checks between timers, and syncObject guards thread creation and queue changes.
 */
package com.renlalio.trident.app.frameworks.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppTimer {

    public static final String NAME_BLE_EVENT_TIMER = "ble.EventTimer";
    public static final String MSG_EVENT_TIMEOUT = "EventTimeout";

    // Use synchronized concurrent queue.
    private static BlockingQueue<Timer> sQueue = new DelayQueue<>();

    private static Thread sTimerThread = null;
    private static boolean isTerminated;

    // For synchronized blocks...
    private static final Object syncObject = new Object();

    private static PowerManager.WakeLock mWakeLock;
    private static PowerManager mPwrMgr;
    private static boolean isAwake = false;

    private  static ExecutorService mExecutors=Executors.newCachedThreadPool();
    /**
     * Schedules off the UI thread and wraps the checked InterruptedException from queuing in a
     * RuntimeException.
     */
    public synchronized static Timer Timeout(long timeout,
                                             Object param,
                                             ITimedClient client) {
        try {
            return Timeout(timeout, param, client, false);
        }
        catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void cancelTimer(Timer timer) {
        synchronized (syncObject) {
            timer.cancel();
            // Cancelling first means a timer the thread has already taken still won't notify its
            // client, because fire checks the alive flag.
            sQueue.remove(timer);
        }
    }

    private static void executeTimer() throws InterruptedException {
        try {
            /* Blocks until a timer is released. */
            final Timer timer = sQueue.take();

            new StringBuilder().append(
                    "isAlive:"+timer.isActive()+", "+timer.getClient());
              // Firing on another thread keeps a slow client from holding back the timers queued
              // behind it.
              if(!timer.isOnUiThread()){
                  mExecutors.execute(new FireTimer(timer));

              }
              else {
                  Handler mainHandler = new Handler(Looper.getMainLooper());
                  mainHandler.post(new FireTimer(timer));
              }
        } catch (InterruptedException e) {
            throw e;
        }
    }
    /**
     * Starts the timer thread if it has not been started yet.
     */
    public static void initTimer(Context context) {
        synchronized (syncObject) {
            // Only the first call starts a thread; a thread that has since stopped is not replaced
            // here, which is restartTimer's job.
            if (sTimerThread == null) {
              startTimerThread(context);
            }
        }
    }

    /**
     * Restarts the timer thread unless it is still running, in which case a pending termination
     * is cancelled.
     */
    public static void restartTimer(Context context) {
        synchronized (syncObject) {

        // Reuses a live thread by clearing any pending termination; otherwise it clears the flag
        // and starts a new thread.
        if (sTimerThread != null && sTimerThread.isAlive()) {
            isTerminated = false;
            return;
        }

        if (isTerminated)
            isTerminated = false;


          startTimerThread(context);
        }
    }

    private static void startTimerThread(Context context) {
        sTimerThread = new Thread (new Runnable() {
            @Override
            public void run() {
                for(;;) {
                    try {
                        // The flag is checked only before each take, so a thread blocked in take
                        // leaves only after the next timer is released.
                        if (shouldStop())
                            break;

                        runNextTimer();
                    }
                    catch (InterruptedException e) {
                        // An interrupt becomes a RuntimeException that ends the thread;
                        // restartTimer then sees the thread is not alive and starts another.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        sTimerThread.setName(NAME_BLE_EVENT_TIMER);
        sTimerThread.start();

    }


    public static void terminateTimer() {
        isTerminated = true;
    }

    private static class FireTimer implements Runnable {
        private Timer timer;
        public FireTimer(Timer timer) {
            super();
            this.timer = timer;
        }
        @Override
        public void run() {
                timer.fire();
            }
    }


    public synchronized static Timer Timeout(long timeout,
                                             Object param,
                                             ITimedClient client, boolean onUiThread) throws InterruptedException {
        synchronized (syncObject) {

            // Without a thread nothing would ever take the timer, so queuing is refused.
            if (sTimerThread == null) {
                throw new IllegalStateException();
            }
            Timer timer = new Timer(client, param, timeout, onUiThread);
            try {
                 sQueue.put(timer);
                return timer;
            } catch (InterruptedException e) {
                throw e;
            }
        }
    }

    static boolean shouldStop() {
        return isTerminated;
    }

    static void runNextTimer() throws InterruptedException {
        executeTimer();
    }
}
