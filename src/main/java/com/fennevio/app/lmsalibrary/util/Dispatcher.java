/*
 * Hands work from background code to the main thread and blocks until it is done, so callers can
 * update views and then continue.
 */
package com.fennevio.app.lmsalibrary.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a TaskRunnable on the main thread. invoke returns once the runnable has run.
 */
public class Dispatcher {
    private final TaskRunnable mRunnable;

    public Dispatcher(TaskRunnable runnable) {
        mRunnable = runnable;
    }

    /**
     * On the main thread the runnable runs at once. From any other thread it is posted to the main
     * looper and the caller waits until it has run; the wait can be interrupted.
     */
    public void invoke(final Object data) throws InterruptedException {
        // Running inline here is needed: posting and then waiting on the main thread would block
        // the looper that has to run the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mRunnable.run(data);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    mRunnable.run(data);
                } finally {
                    // In finally, so a runnable that throws still releases the waiting caller.
                    done.countDown();
                }
            }
        });
        // If the wait is interrupted, the caller leaves with InterruptedException, but the posted
        // runnable stays queued and still runs.
        done.await();
    }
}
