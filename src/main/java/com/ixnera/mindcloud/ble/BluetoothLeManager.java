/*
 * Holds one GATT connection to a BLE peripheral, reconnects it after drops, and passes the
 * platform's GATT callbacks to two listeners. The adapter must be obtained first, through
 * initialize or getBluetoothAdapter, before connect, which opens or reuses a client. After a
 * connection is made, service discovery is posted after 500 ms. A successful discovery reaches
 * OnServiceDiscoverListener, after which setCharacteristicNotification can subscribe to the data
 * characteristic. mBluetoothGatt, connectCount and isDiscover are shared between the public calls
 * and the callback, and they decide whether a drop is retried or the client is closed.
 */
package com.ixnera.mindcloud.ble;

import android.annotation.SuppressLint;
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
import android.util.Log;

import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeManager {

    private static final String TAG = "BluetoothLeManager";


    public final static UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public final static UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor; writing it turns on
     * notifications at the peripheral.
     */
    public final static UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int MIN_REV_DELAY_TIME = 3000;
    public static final int NOM_CLICK_DELAY_TIME = 5000;
    public static final int MAX_CLICK_DELAY_TIME = 10000;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static BluetoothLeManager instance;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * delayed discovery and retry tasks run there.
     */
    private Handler mTimerHandler = new Handler();
    private boolean mTimerEnabled = false;
    private boolean mConnected = false;
    /**
     * Counts reconnect attempts. It is reset to 0 only after a successful service discovery.
     */
    private int connectCount = 0;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;
    /**
     * Stays false from connection until services are found. Once it is true, a clean disconnect
     * closes the client instead of retrying.
     */
    private boolean isDiscover = false;

    public BluetoothLeManager(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Only the context from the first call is used; later contexts are ignored.
     */
    public static BluetoothLeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BluetoothLeManager.class) {
                if (instance == null) {
                    instance = new BluetoothLeManager(context);
                }
            }
        }
        return instance;
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    }

    /**
     * 获得蓝牙适配器
     */
    public BluetoothAdapter getBluetoothAdapter() {
        // This can still return null when initialize fails.
        if (null == mBluetoothAdapter) {
            initialize();
        }
        return mBluetoothAdapter;
    }

    /**
     * 蓝牙是否打开
     */
    public boolean isBluetoothEnabled() {
        mBluetoothAdapter = getBluetoothAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 开蓝牙
     */
    public void trueOnBluetooth() {
        mBluetoothAdapter = getBluetoothAdapter();
        mBluetoothAdapter.enable();

    }

    /**
     * 关蓝牙
     */
    public void trueOffBluetooth() {
        Log.e(TAG, "关蓝牙");
        mBluetoothAdapter = getBluetoothAdapter();
        mBluetoothAdapter.disable();
    }

    /**
     * 初始化蓝牙
     */
    public boolean initialize() {
        // The manager is fetched once, but the adapter is read again on each call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * 据设备连接
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        // This returns false until an adapter has been obtained.
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice().getAddress().equals(address)) {
            Log.e(TAG, "just reconnect.");
            return mBluetoothGatt.connect();
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false. An earlier device's client is released first.
        close();
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        // The stored address is what the callback's retries reconnect to.
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * 关闭设备连接
     */
    public void disconnect() {
        // The client is kept, so a later connect to the same address can reuse it; only close
        // discards it.
        Log.e(TAG, "!!!!!          disconnect           !!!!!!");
        if (mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Log.e(TAG, "关连接");
        mBluetoothGatt.disconnect();
    }

    /**
     * 关闭数据连接并释放资源
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        Log.e(TAG, "关设备，释放资源");
        // Setting the field to null makes the next connect build a new client rather than reuse
        // this one.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * 读取
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The result only says whether the write was queued; completion arrives later through
        // onCharacteristicWrite.
        boolean writeResult = mBluetoothGatt.writeCharacteristic(characteristic);
        Log.e(TAG, "writeResult  = " + writeResult);
    }

    /**
     * Enables notification on the data characteristic.
     */
    public void setCharacteristicNotification() {
        // This needs services to be discovered, because the characteristic is looked up on the
        // discovered service.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        BluetoothGattCharacteristic characteristic = getBluetoothGattCharacteristic();
        // This only enables local delivery of notifications; the descriptor write below asks the
        // peripheral to send them.
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
        if (mBluetoothGatt == null) {
            return null;
        }
        // getService returns null when the service is absent or not yet discovered.
        BluetoothGattService gattService = mBluetoothGatt.getService(SERVICE_UUID);
        return gattService.getCharacteristic(CHARACTERISTIC_UUID);
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener listener) {
        this.mOnServiceDiscoverListener = listener;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener listener) {
        this.mOnDataAvailableListener = listener;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            // A successful connection schedules discovery. A clean disconnect either retries or
            // closes. Any non-success status closes the client and retries only on 133.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.e(TAG, "Connected to GATT server.");
                    mConnected = true;
                    // Reset on each new connection, so a drop before discovery finishes is treated
                    // as a retryable failure.
                    isDiscover = false;
                    // 尝试发现ble设备提供的服务
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            boolean isSuccess = gatt.discoverServices();
                            Log.e(TAG, "Attempting to start service discovery:" + isSuccess);
                        }
                    }, 500);

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    // Before discovery, drops are retried while the count is 0 to 4, which is 5
                    // attempts; the sixth drop closes. Because the client is still open here,
                    // connect takes its reuse path.
                    if (connectCount < 5 && !isDiscover) {
                        Log.e(TAG, "reconnect device ######");
                        connect(mBluetoothDeviceAddress);
                        connectCount++;

                    } else {

                        Log.e(TAG, "收到设备已断连接的状态");
                        mConnected = false;
                        // Closing clears mBluetoothGatt, so any later connect builds a new client.
                        close();
                        // Both give-up paths set this flag on BleOpenDoor.
                        BleOpenDoor.opDoorSuc = true;
                        Log.e(TAG, "Disconnected from GATT server.");
                    }
                }
            } else {
                Log.e(TAG, "status=" + status);
                mConnected = false;
                close();
                BleOpenDoor.opDoorSuc = true;
                Log.e(TAG, "Disconnected from GATT server.");
                // 错误码 133 (GATT_ERROR) 时尝试重连，最多 5 次
                if (status == 133 && connectCount < 5) {
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            Log.e(TAG, "reconnect device ######");
                            connect(mBluetoothDeviceAddress);
                            connectCount++;
                        }
                    }, 100);
                }

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e(TAG, "-->onServicesDiscovered call");
            // When no listener is set, even a successful discovery takes the else branch and
            // disconnects.
            if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null) {
                mOnServiceDiscoverListener.onServiceDiscover(gatt);
                Log.e(TAG, "发现服务成功，status=: " + status);
                isDiscover = true;
                // After this, a clean disconnect closes instead of retrying, so the reset counter
                // matters only for the status-133 retry path.
                connectCount = 0;
            } else {
                Log.e(TAG, "发现服务出错，status=: " + status);
                // With isDiscover still false, the resulting disconnect event is handled by the
                // retry branch.
                disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, "-->onCharacteristicWrite call");
            if (mOnDataAvailableListener != null) {
                // The write status is not passed on, so the listener cannot tell a failed write
                // from a successful one.
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "-->onCharacteristicChanged call");
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.e(TAG, "-->onDescriptorWrite status:" + status);
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onDescriptorWrite(gatt, descriptor, status);
            }
        }
    };
}
