/*
 * Schedules repeated background work on a daemon Timer and offers a fire-and-forget thread for
 * one-off jobs.
 */
package com.fennevio.app.lmsalibrary.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Background work. exec runs a Runnable once on a new thread. An instance runs its TaskRunnable
 * with its data on a timer thread, first after delay ms and then every period ms, until stop() is
 * called. The runnable does not run on the main thread; callers that touch views go through a
 * Dispatcher.
 */
public class Task {
    private final Object mData;
    private final long mDelay;
    private final long mPeriod;
    private TaskRunnable mRunnable;
    private Timer mTimer;

    public Task(Object data, long delay, long period) {
        mData = data;
        mDelay = delay;
        mPeriod = period;
    }

    public static void exec(Runnable runnable) {
        // Starts a plain new thread on each call; nothing tracks or joins it.
        new Thread(runnable).start();
    }

    public void setRunnable(TaskRunnable runnable) {
        mRunnable = runnable;
    }

    public synchronized void start() {
        // A daemon timer thread never keeps the JVM alive on its own.
        mTimer = new Timer(true);
        // Fixed-delay scheduling: each run is timed from when the previous one actually ran.
        // Timer.schedule throws IllegalArgumentException if period is not above 0.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // mRunnable is read on every tick, so setRunnable can swap the work while the
                // timer runs.
                if (mRunnable != null) {
                    mRunnable.run(mData);
                }
            }
        }, mDelay, mPeriod);
    }

    /**
     * May be called from the runnable itself; no further run starts afterwards.
     */
    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the field lets a later start() create a fresh timer, since a cancelled
            // Timer cannot schedule again.
            mTimer = null;
        }
    }
}
