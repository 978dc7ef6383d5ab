/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement with only the members this app calls, doing the work through Android's
 * Bluetooth LE API.
 */
package com.clj.fastble.exception;

/** Why a scan, connection or GATT operation failed. */
public class BleException extends Exception {

    public BleException(String description) {
        super(description);
    }
}
