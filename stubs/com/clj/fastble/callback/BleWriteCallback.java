/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement with only the members this app calls, doing the work through Android's
 * Bluetooth LE API.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** The answer to a write, on the main thread. */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
