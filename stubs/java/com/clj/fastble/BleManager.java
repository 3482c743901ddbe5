/*
 * Stand-in for FastBle's com.clj.fastble.BleManager (FastBle is not served): the members
 * FastBleManager calls, handing on to android.bluetooth. A scan is a BluetoothAdapter LE scan
 * filtered by the scan rule; a connection is BluetoothDevice.connectGatt, reported successful
 * once the services are discovered; notify enables the characteristic's notification through its
 * 0x2902 descriptor; write sends the data in 20-byte packets, each after the last one's write
 * callback. Every callback arrives on the main thread.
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
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Drives android.bluetooth directly, posting every callback to the main thread. connect keeps one
 * Connection per MAC in connections, and notify and write look it up there, so they fail until
 * connect has discovered that device's services. Unlike FastBle, which keeps a callback for each
 * characteristic UUID, a Connection holds one notify and one write at a time, so a second notify
 * or write replaces the first one's callback and pending packets.
 */
public class BleManager {
    private static final String TAG = "FastBle";
    private static final int SPLIT_SIZE = 20;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private boolean enableLog;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Map<String, Connection> connections = new HashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
        bluetoothAdapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    /** A failed connection is tried again count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /** How long notify and each write packet wait for their callback. */
    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    public void scan(BleScanCallback callback) {
        if (scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        scanResults.clear();
        boolean success = bluetoothAdapter.startLeScan(leScanCallback);
        log("scan started " + success);
        callback.onScanStarted(success);
        if (success) {
            scanCallback = callback;
            mainHandler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
        }
    }

    /** Ends the scan; its callback gets onScanFinished with the devices found. */
    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        bluetoothAdapter.stopLeScan(leScanCallback);
        mainHandler.removeCallbacks(scanTimeout);
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        callback.onScanFinished(new ArrayList<>(scanResults));
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleScanCallback callback = scanCallback;
                    if (callback == null || !scanRuleConfig.matches(device.getName())) {
                        return;
                    }
                    BleDevice bleDevice = new BleDevice(device);
                    callback.onLeScan(bleDevice);
                    for (BleDevice found : scanResults) {
                        if (found.getMac().equals(bleDevice.getMac())) {
                            return;
                        }
                    }
                    scanResults.add(bleDevice);
                    log("scanning " + bleDevice.getName());
                    callback.onScanning(bleDevice);
                }
            });
        }
    };

    /**
     * Unlike FastBle, which reports onConnectFail when Bluetooth is off or the device is null,
     * this stub checks neither and sets no limit on connections. A second connect to the same MAC
     * replaces the map entry.
     */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        callback.onStartConnect();
        connection.connect();
        return connection.gatt;
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, BleNotifyCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = characteristic(connection, uuid_service, uuid_notify);
        if (characteristic == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "descriptor equals null"));
            return;
        }
        connection.notifyCallback = callback;
        connection.notifyUuid = characteristic.getUuid();
        connection.notifyPending = true;
        mainHandler.postDelayed(connection.notifyTimeout, operateTimeout);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifyFailed(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeDescriptor fail"));
        }
    }

    /**
     * Unlike FastBle, which has overloads that skip splitting or space packets by an interval, and
     * a settable split size, this stub splits every write into fixed 20-byte packets and sends
     * each only after the previous one's write callback. For example, 45 bytes are sent as 3
     * packets of 20, 20 and 5.
     */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, BleWriteCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = characteristic(connection, uuid_service, uuid_write);
        if (characteristic == null || data == null || data.length == 0) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!"));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += SPLIT_SIZE) {
            byte[] packet = new byte[Math.min(SPLIT_SIZE, data.length - i)];
            System.arraycopy(data, i, packet, 0, packet.length);
            packets.add(packet);
        }
        connection.writeCharacteristic = characteristic;
        connection.writeCallback = callback;
        connection.packets = packets;
        connection.written = 0;
        connection.writeNext();
    }

    private BluetoothGattCharacteristic characteristic(Connection connection, String uuidService, String uuidCharacteristic) {
        if (connection == null) {
            return null;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
    }

    private void log(String msg) {
        if (enableLog) {
            Log.i(TAG, msg);
        }
    }

    /**
     * One device's GATT connection and its pending notify and write.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        int retries;
        boolean connected;
        boolean activeDisconnect;
        BleNotifyCallback notifyCallback;
        UUID notifyUuid;
        boolean notifyPending;
        BleWriteCallback writeCallback;
        BluetoothGattCharacteristic writeCharacteristic;
        List<byte[]> packets;
        int written;

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        void connect() {
            gatt = bleDevice.getDevice().connectGatt(context, scanRuleConfig.isAutoConnect(), this);
            mainHandler.postDelayed(connectTimeout, connectOverTime);
        }

        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                gatt.close();
                connectFailed(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        };

        final Runnable reconnect = new Runnable() {
            @Override
            public void run() {
                connect();
            }
        };

        void connectFailed(BleException exception) {
            log("connect failed " + exception);
            if (retries < reConnectCount) {
                retries++;
                mainHandler.postDelayed(reconnect, reConnectInterval);
            } else {
                connections.remove(bleDevice.getMac());
                callback.onConnectFail(bleDevice, exception);
            }
        }

        final Runnable notifyTimeout = new Runnable() {
            @Override
            public void run() {
                notifyFailed(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        };

        void notifyFailed(BleException exception) {
            mainHandler.removeCallbacks(notifyTimeout);
            notifyPending = false;
            BleNotifyCallback notify = notifyCallback;
            notifyCallback = null;
            notify.onNotifyFailure(exception);
        }

        final Runnable writeTimeout = new Runnable() {
            @Override
            public void run() {
                writeFailed(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        };

        void writeNext() {
            if (written == packets.size()) {
                writeCallback = null;
                return;
            }
            writeCharacteristic.setValue(packets.get(written));
            written++;
            mainHandler.postDelayed(writeTimeout, operateTimeout);
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                writeFailed(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail"));
            }
        }

        void writeFailed(BleException exception) {
            mainHandler.removeCallbacks(writeTimeout);
            BleWriteCallback write = writeCallback;
            writeCallback = null;
            if (write != null) {
                write.onWriteFailure(exception);
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mainHandler.removeCallbacks(connectTimeout);
                        if (!gatt.discoverServices()) {
                            gatt.close();
                            connectFailed(new BleException(BleException.ERROR_CODE_GATT, "GATT discover services exception occurred!"));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt.close();
                        if (connected) {
                            connected = false;
                            connections.remove(bleDevice.getMac());
                            callback.onDisConnected(activeDisconnect, bleDevice, gatt, status);
                        } else {
                            mainHandler.removeCallbacks(connectTimeout);
                            connectFailed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connected = true;
                        callback.onConnectSuccess(bleDevice, gatt, status);
                    } else {
                        gatt.close();
                        connectFailed(new BleException(BleException.ERROR_CODE_GATT, "GATT discover services exception occurred!"));
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!notifyPending) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mainHandler.removeCallbacks(notifyTimeout);
                        notifyPending = false;
                        notifyCallback.onNotifySuccess();
                    } else {
                        notifyFailed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue().clone();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (notifyCallback != null && characteristic.getUuid().equals(notifyUuid)) {
                        notifyCallback.onCharacteristicChanged(value);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (writeCallback == null) {
                        return;
                    }
                    mainHandler.removeCallbacks(writeTimeout);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        writeCallback.onWriteSuccess(written, packets.size(), packets.get(written - 1));
                        if (writeCallback != null) {
                            writeNext();
                        }
                    } else {
                        writeFailed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                    }
                }
            });
        }
    }
}
