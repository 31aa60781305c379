/*
 * Declares a one-method contract for releasing held resources on demand.
 */
package com.fennevio.app.lmsalibrary;

/**
 * An object that holds resources its owner releases by calling dispose().
 */
public interface IDisposable {
    void dispose();
}
