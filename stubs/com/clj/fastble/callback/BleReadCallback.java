/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement with only the members this app calls, doing the work through Android's
 * Bluetooth LE API.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** The answer to a read, on the main thread. */
public abstract class BleReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
