/*
 * One-method callback shared by Dispatcher and Task to hand work a data object.
 */
package com.fennevio.app.lmsalibrary.util;

/**
 * Work that receives the data object its runner passes in (see Dispatcher and Task).
 */
public interface TaskRunnable {
    void run(Object data);
}
