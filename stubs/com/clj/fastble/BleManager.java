/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement with only the members this app calls, doing the work through Android's
 * Bluetooth LE API.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans, connects and runs GATT reads, writes and notifications. Every callback to the app
 * arrives on the main thread; GATT events are handed there before they are handled.
 */
public class BleManager {

    private static final long SCAN_TIMEOUT_MS = 10000;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private Application context;
    private int operateTimeout = 5000;

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    /**
     * The argument is ignored and nothing is logged in this stub, unlike FastBle, where enableLog
     * switches the library's logging on or off.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    private BluetoothAdapter getAdapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isSupportBle() {
        return getAdapter() != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return getAdapter() != null && getAdapter().isEnabled();
    }

    public void enableBluetooth() {
        if (getAdapter() != null) {
            getAdapter().enable();
        }
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    // ------------------------------------------------------------------ scan

    /** Scans for SCAN_TIMEOUT_MS; cancelScan ends it early. Both end with onScanFinished. */
    public void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? getAdapter().getBluetoothLeScanner() : null;
        if (scanState == BleScanState.STATE_SCANNING || scanner == null) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        bleScanCallback = callback;
        scanResults.clear();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(() -> onDeviceSeen(this, result.getDevice()));
            }
        };
        handler.post(() -> callback.onScanStarted(true));
        scanner.startScan(scanCallback);
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
    }

    private void onDeviceSeen(ScanCallback from, BluetoothDevice device) {
        if (from != scanCallback) {
            return; // a result of a scan that has ended
        }
        for (BleDevice seen : scanResults) {
            if (seen.getMac().equals(device.getAddress())) {
                return;
            }
        }
        BleDevice bleDevice = new BleDevice(device);
        scanResults.add(bleDevice);
        bleScanCallback.onScanning(bleDevice);
    }

    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = getAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
        final BleScanCallback callback = bleScanCallback;
        final List<BleDevice> found = new ArrayList<>(scanResults);
        handler.post(() -> callback.onScanFinished(found));
    }

    // ------------------------------------------------------------ connection

    /** One GATT connection and the operations that wait for its answers. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        boolean closed;
        final List<Operation> operations = new ArrayList<>();
        final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> onStateChange(this, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            handler.post(() -> onDiscovered(this, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            answer(this, "read" + c.getUuid(), status, c.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            answer(this, "write" + c.getUuid(), status, c.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            answer(this, "notify" + d.getCharacteristic().getUuid(), status, d.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            final String uuid = c.getUuid().toString();
            final byte[] value = copy(c.getValue());
            handler.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }
    }

    /** What to do with an operation's answer; success is false when it failed or none came in time. */
    private interface Answer {
        void on(boolean success, byte[] value);
    }

    /** An operation still waiting for its GATT answer, and the timeout that fails it. */
    private static class Operation {
        final String key;
        final Answer answer;
        Runnable timeout;

        Operation(String key, Answer answer) {
            this.key = key;
            this.answer = answer;
        }
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        handler.post(callback::onStartConnect);
        connection.gatt = bleDevice.getDevice().connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
        if (connection.gatt == null) {
            connections.remove(bleDevice.getMac());
            handler.post(() -> callback.onConnectFail(new BleException("connectGatt failed")));
        }
    }

    private void onStateChange(Connection c, int status, int newState) {
        if (c.closed) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!c.gatt.discoverServices()) {
                failConnect(c, "service discovery failed to start");
            }
            return;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            if (connections.get(c.device.getMac()) == c) {
                connections.remove(c.device.getMac());
            }
            c.closed = true;
            c.gatt.close();
            failOperations(c);
            if (c.connected) {
                c.connected = false;
                c.callback.onDisConnected(c.activeDisconnect, c.device, c.gatt, status);
            } else {
                c.callback.onConnectFail(new BleException("connection failed, status " + status));
            }
        }
    }

    private void onDiscovered(Connection c, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failConnect(c, "service discovery failed, status " + status);
            return;
        }
        c.connected = true;
        c.callback.onConnectSuccess(c.device, c.gatt, status);
    }

    private void failConnect(Connection c, String why) {
        connections.remove(c.device.getMac());
        c.closed = true;
        c.gatt.disconnect();
        c.gatt.close();
        c.callback.onConnectFail(new BleException(why));
    }

    public void disconnectAllDevice() {
        for (Connection c : new ArrayList<>(connections.values())) {
            c.activeDisconnect = true;
            c.gatt.disconnect();
        }
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection c : connections.values()) {
            if (c.connected) {
                devices.add(c.device);
            }
        }
        return devices;
    }

    // ------------------------------------------------------------ operations

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        final Connection c = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = characteristic(c, uuidService, uuidNotify);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null || !c.gatt.setCharacteristicNotification(characteristic, true)) {
            handler.post(() -> callback.onNotifyFailure(new BleException("characteristic can not notify: " + uuidNotify)));
            return;
        }
        final String uuid = characteristic.getUuid().toString();
        c.notifyCallbacks.put(uuid, callback);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        start(c, "notify" + uuid, c.gatt.writeDescriptor(descriptor), (success, value) -> {
            if (success) {
                callback.onNotifySuccess();
            } else {
                c.notifyCallbacks.remove(uuid);
                callback.onNotifyFailure(new BleException("enabling notifications failed: " + uuidNotify));
            }
        });
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        Connection c = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = characteristic(c, uuidService, uuidRead);
        if (characteristic == null) {
            handler.post(() -> callback.onReadFailure(new BleException("characteristic not found: " + uuidRead)));
            return;
        }
        start(c, "read" + characteristic.getUuid(), c.gatt.readCharacteristic(characteristic), (success, value) -> {
            if (success) {
                callback.onReadSuccess(value);
            } else {
                callback.onReadFailure(new BleException("read failed: " + uuidRead));
            }
        });
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, final byte[] data, final BleWriteCallback callback) {
        Connection c = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = characteristic(c, uuidService, uuidWrite);
        if (characteristic == null) {
            handler.post(() -> callback.onWriteFailure(new BleException("characteristic not found: " + uuidWrite)));
            return;
        }
        // This stub sends data in one GATT write and reports it as packet 1 of 1, unlike FastBle,
        // which by default splits data longer than 20 bytes into packets and reports each packet
        // through onWriteSuccess.
        characteristic.setValue(data);
        start(c, "write" + characteristic.getUuid(), c.gatt.writeCharacteristic(characteristic), (success, value) -> {
            if (success) {
                callback.onWriteSuccess(1, 1, data);
            } else {
                callback.onWriteFailure(new BleException("write failed: " + uuidWrite));
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(Connection c, String uuidService, String uuidCharacteristic) {
        if (c == null || !c.connected) {
            return null;
        }
        BluetoothGattService service = c.gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
    }

    /**
     * Waits for the GATT answer under key; an operation the stack refused, or that gets no
     * answer within the operate timeout, fails.
     */
    private void start(final Connection c, final String key, boolean started, Answer answer) {
        if (!started) {
            handler.post(() -> answer.on(false, null));
            return;
        }
        final Operation operation = new Operation(key, answer);
        operation.timeout = () -> {
            if (c.operations.remove(operation)) {
                answer.on(false, null);
            }
        };
        c.operations.add(operation);
        handler.postDelayed(operation.timeout, operateTimeout);
    }

    private void answer(final Connection c, final String key, final int status, byte[] value) {
        final byte[] data = copy(value);
        handler.post(() -> {
            for (Operation operation : c.operations) {
                if (operation.key.equals(key)) {
                    c.operations.remove(operation);
                    handler.removeCallbacks(operation.timeout);
                    operation.answer.on(status == BluetoothGatt.GATT_SUCCESS, data);
                    return;
                }
            }
        });
    }

    private void failOperations(Connection c) {
        for (Operation operation : new ArrayList<>(c.operations)) {
            handler.removeCallbacks(operation.timeout);
            operation.answer.on(false, null);
        }
        c.operations.clear();
    }

    private static byte[] copy(byte[] value) {
        return value == null ? null : value.clone();
    }
}
