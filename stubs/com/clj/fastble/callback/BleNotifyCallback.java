/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement with only the members this app calls, doing the work through Android's
 * Bluetooth LE API.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Notification events, on the main thread. */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
