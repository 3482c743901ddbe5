/*
 * Runs a Bluetooth LE unlock exchange with a lock device through the FastBle library, from one
 * lazily created shared instance. A caller either passes credentials to unlock(...) or a key list
 * to shakeUnlock, and the first scanned device whose advertised name matches stops the scan and is
 * connected. On connection the service and characteristics are chosen and notifications are
 * enabled on the read characteristic; only once that succeeds is a public-key request written.
 * Replies arrive as notifications: a valid key leads to an XOR-encoded unlock frame, and the
 * unlock reply ends the session with a disconnect and a toast. The credential fields and publicKey
 * carry state across these asynchronous callbacks, so they must be set before connect is reached.
 */
package com.ixnera.mindcloud.ble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.KeyBean;

import java.util.ArrayList;
import java.util.List;

public class FastBleManager {

    private static final String TAG = "FastBleManager";

    /**
     * Size of the public-key request before wrapping: checksum byte, command byte, length byte 12,
     * then up to 12 digest bytes from offset 3, so 3 + 12 = 15.
     */
    private static final int MAX_FRAME_LENGTH = 15;

    /**
     * Shared instance, created on the first getInstance call with the AppContext application as
     * its context.
     */
    private static FastBleManager instance;
    private Application mContext;

    private BleDevice mBleDevice;

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattService mGattService;
    private List<BluetoothGattService> mGattServicesList = new ArrayList<>();
    private List<BluetoothGattCharacteristic> mCharacteristicList = new ArrayList<>();

    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Payload of the most recent notification, refilled by parseMessage; parsePublicKey reads
     * index 3 as the validity flag and index 4 as the key.
     */
    private List<Byte> LoadByte = new ArrayList<>();

    /**
     * -1 means no key held. It is set from a valid key reply and reset to -1 on an invalid reply
     * or after the unlock reply, so each session must fetch a fresh key before buildUnlockFrame
     * XORs with it.
     */
    public int publicKey = -1;

    /**
     * Credentials read when frames are built; they are filled by unlock(...) or by shakeUnlock's
     * scan callback before connect runs.
     */
    private String mDevDigest = "";
    private String mDevCode = "";
    private String userCode = "";
    private String userDesc = "";

    private FastBleManager(Application context) {
        this.mContext = context;
    }

    public static FastBleManager getInstance() {
        if (instance == null) {
            synchronized (FastBleManager.class) {
                if (instance == null) {
                    instance = new FastBleManager(AppContext.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any scan or connect, because BleManager needs the context. Its settings are
     * one reconnect attempt after 5000 ms, a 20 s connect timeout and a 5 s timeout for each
     * notify or write.
     */
    public void init() {
        BleManager.getInstance().init(mContext);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5 * 1000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
    }

    /**
     * Installs a scan filter on deviceName with a 10 s timeout. startScanning installs no rule of
     * its own, so whichever rule was set last, here or in shakeUnlock, decides what it finds.
     */
    public void setScanRule(String deviceName, String s1, String s2, boolean b) {
        String autoName[] = {deviceName};
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, autoName)   // 只扫描指定广播名的设备，可选
                .setAutoConnect(false)      // 连接时的autoConnect参数，可选
                .setScanTimeOut(10000)              // 扫描超时时间，可选
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    private void unlock() {
        startScanning();
    }

    /**
     * Scans for any key's device for 1 s. The first hit takes that key's credentials and connects,
     * so one call opens at most one lock.
     */
    public void shakeUnlock(final List<KeyBean> keyBeanList) {

        final List<String> keysNameList = new ArrayList<>();
        for (KeyBean key : keyBeanList) {
            // String concatenation turns a null directory into the text "null", which the name
            // comparison below repeats the same way.
            keysNameList.add(key.getLocalDirectory() + "");
        }

        String names[] = keysNameList.toArray(new String[keysNameList.size()]);
        for (String name : names) {
            Log.e(TAG, "name = " + name);
        }

        final BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, names)   // 只扫描指定广播名的设备，可选
                .setScanTimeOut(1000)              // 扫描超时时间，可选
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.e(TAG, "shakeUnlock, bleDevice.name = " + bleDevice.getName());
                // Cancelling at the first reported device keeps later results from starting a
                // second connection.
                BleManager.getInstance().cancelScan();
                mBleDevice = bleDevice;
                for (KeyBean key : keyBeanList) {
                    if ((key.getLocalDirectory() + "").equals(bleDevice.getName())) {
                        mDevCode = key.getLocalDirectory();
                        // Only the first 10 characters are kept, which fits within the 12 digest
                        // bytes the public-key frame reserves from offset 3; a digest shorter than
                        // 10 characters makes substring throw.
                        mDevDigest = key.getDevDigest().substring(0, 10);
                        userCode = AppContext.getAccount();
                        userDesc = key.getAppDigest();
                        break;
                    }
                }

                connect(mBleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });

    }

    /**
     * Stores the credentials for the frame builders, then scans under the current scan rule and
     * connects to the device advertising devCode.
     */
    public void unlock(String devCode, String devDigest, String userCode, String userDesc) {
        this.mDevCode = devCode;
        this.mDevDigest = devDigest;
        this.userCode = userCode;
        this.userDesc = userDesc;

        Log.e(TAG, "unlock called, devCode = " + devCode
                + " userCode = " + userCode + " userDesc.length = " + (userDesc == null ? 0 : userDesc.length()));
        startScanning();
    }

    private void startScanning() {
        // 根据名字连接设备
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e(TAG, "onScanStarted: success = " + success);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {

                String name = bleDevice.getName();
                Log.e(TAG, "onSanning: bleDevice.name = " + bleDevice.getName());
                // Prefixing "" makes a null mDevCode compare as the text "null"; a device with no
                // name gives null here, which equals rejects.
                if (("" + mDevCode).equals(name)) {
                    BleManager.getInstance().cancelScan();
                    mBleDevice = bleDevice;
                    connect(bleDevice);
                }

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.e(TAG, "onScanFinished, scanResultList.size = " + scanResultList.size());
            }
        });
    }

    /**
     * On success, gathers the services, picks the target service, then walks its characteristics
     * to pick the read and write ones. Picking the read one also enables notifications, which
     * starts the key exchange.
     */
    private void connect(final BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e(TAG, "onStartConnect, bleDevice = " + bleDevice.getName());
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e(TAG, "onConnectFail, bleDevice = " + bleDevice.getName());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                mBleDevice = bleDevice;
                Log.e(TAG, "bleDevice.name = " + bleDevice.getName() + " bleDevice.mac = " + bleDevice.getMac());

                // Get all Gatt service
                mGattServicesList.clear();
                for (BluetoothGattService service : gatt.getServices()) {
                    mGattServicesList.add(service);
                    Log.e(TAG, " service.UUID = " + service.getUuid().toString());

                    if (service.getUuid().toString().equals("")) {
                        Log.e(TAG, "");
                        mGattService = service;
                    }
                }

                mCharacteristicList.clear();
                // If the read characteristic comes before the write one, notify setup starts
                // first. requestPublicKey then returns without writing if writeCharacteristic is
                // still null when notify succeeds.
                for (BluetoothGattCharacteristic characteristic : mGattService.getCharacteristics()) {
                    mCharacteristicList.add(characteristic);

                    String uuid = characteristic.getUuid().toString();
                    Log.e(TAG, " characteristic.UUID = " + characteristic.getUuid().toString());
                    characteristic.getProperties();
                    if (uuid.equals("")) {
                        Log.e(TAG, "");
                        readCharacteristic = characteristic;
                        enableReadNotify();
                    } else if (uuid.equals("")) {
                        Log.e(TAG, "");
                        writeCharacteristic = characteristic;
                    }

                }

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                if (isActiveDisConnected) {
                    Log.e(TAG, "");
                } else {
                    Log.e(TAG, "");
                }
            }
        });
    }


    /**
     * Subscribes to the read characteristic. The key request goes out only after the subscription
     * succeeds, so its reply cannot arrive before notifications are on, and every later
     * notification is routed to parseMessage.
     */
    private void enableReadNotify() {

        if (readCharacteristic == null) {
            return;
        }

        BleManager.getInstance().notify(mBleDevice, readCharacteristic.getService().getUuid().toString(),
                readCharacteristic.getUuid().toString(), new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Log.e(TAG, "打开读通知成功");
                        requestPublicKey();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.e(TAG, "打开读通知失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        parseMessage(data);
                    }

                });
    }

    /**
     * Writes the request frame; the exchange continues when the reply arrives as a notification. A
     * failed write disconnects and shows the failure toast.
     */
    private void requestPublicKey() {
        if (writeCharacteristic == null) {
            return;
        }

        final byte[] requestPublicKey = buildPublicKeyFrame();
        Log.e(TAG, "requestPublicKey, frame = " + HexUtil.encodeHexStr(requestPublicKey));

        Log.e(TAG, "service.uuid = " + writeCharacteristic.getService().getUuid().toString());
        Log.e(TAG, "characteristic.uuid = " + writeCharacteristic.getUuid().toString());

        BleManager.getInstance().write(
                mBleDevice,
                writeCharacteristic.getService().getUuid().toString(),
                writeCharacteristic.getUuid().toString(),
                requestPublicKey,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(TAG, "onWriteSuccess, total = " + total);
                        Log.e(TAG, "justWrite = " + HexUtil.encodeHexStr(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        BleManager.getInstance().disconnect(mBleDevice);
                        AppContext.showToast(R.string.keycase_openlock_fail);
                    }
                });
    }

    /**
     * Called from parsePublicKey after a valid key. It follows the same pattern as
     * requestPublicKey, with the unlock reply coming back through parseMessage.
     */
    private void requestUnlock() {
        if (writeCharacteristic == null) {
            return;
        }

        final byte[] unlockFrame = buildUnlockFrame();

        BleManager.getInstance().write(
                mBleDevice,
                writeCharacteristic.getService().getUuid().toString(),
                writeCharacteristic.getUuid().toString(),
                unlockFrame,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(TAG, "onWriteSuccess, total = " + total);
                        Log.e(TAG, "justWrite = " + HexUtil.encodeHexStr(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        BleManager.getInstance().disconnect(mBleDevice);
                        AppContext.showToast(R.string.keycase_openlock_fail);
                    }
                });
    }

    /**
     * Byte 3 of a notification gives the payload length and the payload starts at byte 4. For
     * example, dest[3] = 5 copies dest[4] to dest[8]. Payload byte 1 is the command, and commands
     * other than the two below are ignored.
     */
    private void parseMessage(byte[] data) {

        byte[] dest = new byte[data.length];
        System.arraycopy(data, 0, dest, 0, data.length);

        // dest[3] holds the payload length, payload starts at dest[4]
        LoadByte.clear();
        // dest[3] is a signed byte, so a length from 0x80 upward reads as negative and copies
        // nothing.
        for (int i = 0; i < dest[3]; i++) {
            LoadByte.add(dest[i + 4]);
        }

        if (LoadByte.get(1) == BleCmdProtocol.REQUEST_PUBLIC_KEY) { // 请求公钥
            parsePublicKey();
        } else if (LoadByte.get(1) == BleCmdProtocol.REQUEST_OPEN_DOOR) { // 开锁
            parseUnLock();
        }

    }

    /**
     * Payload byte 3 equal to 1 marks a valid key. Byte 4 widens with its sign, so 0x90 is stored
     * as -112.
     */
    private void parsePublicKey() {
        if (LoadByte.get(3) == 0x01) { //公钥有效
            publicKey = LoadByte.get(4);
            Log.e(TAG, "Get public key OK, publicKey = " + publicKey);
            requestUnlock();
        } else {
            Log.e(TAG, "PublicKey Invalid.");
            publicKey = -1;
            BleManager.getInstance().disconnect(mBleDevice);
            AppContext.showToast(R.string.keycase_openlock_fail);
        }
    }

    /**
     * Any reply carrying the open-door command counts as success; its other bytes are not checked.
     */
    private void parseUnLock() {
        publicKey = -1;
        Log.e(TAG, "开锁成功，断开连接!");
        BleManager.getInstance().disconnect(mBleDevice);
        AppContext.showToast(R.string.keycase_openlock_success);
    }

    // 公钥请求帧【0x01】
    private byte[] buildPublicKeyFrame() {
        byte[] sendFrame = new byte[MAX_FRAME_LENGTH];
        sendFrame[1] = BleCmdProtocol.REQUEST_PUBLIC_KEY;
        sendFrame[2] = 12;
        byte[] digest = mDevDigest.getBytes();

        Log.e(TAG, "buildPublicKeyFrame, digest.length = " + digest.length);

        System.arraycopy(digest, 0, sendFrame, 3, digest.length);

        // The checksum covers bytes 1 to 14 only, so slot 0 is excluded from its own sum before it
        // is written.
        byte[] dest = new byte[sendFrame.length - 1];

        for (int i = 1; i < sendFrame.length; i++) {
            dest[i - 1] = sendFrame[i];
        }

        sendFrame[0] = (byte) BlueDataUtil.calc_checksum(dest);
        // ble_send_command wraps the checksummed 15 bytes into the bytes actually written.
        byte[] publicKeyFrame = BlueDataUtil.ble_send_command(sendFrame);

        Log.e(TAG, "RepayPublicKey, sendFrame = " + bytesToHexString(publicKeyFrame));
        return publicKeyFrame;
    }

    // 开锁帧【0x03】
    private byte[] buildUnlockFrame() {
        byte[] sendFrame = new byte[51];
        sendFrame[1] = BleCmdProtocol.REQUEST_OPEN_DOOR;
        sendFrame[2] = 48;
        byte[] load = new byte[48];
        load[0] = 1;
        load[1] = 0;

        byte[] uCode = userCode.getBytes();
        byte[] uDesc = userDesc.getBytes();

        Log.e(TAG, "uCode.length = " + uCode.length + " uCode = " + bytesToHexString(uCode));
        Log.e(TAG, "uDesc.length = " + uDesc.length);
        System.arraycopy(uCode, 0, load, 2, uCode.length);
        System.arraycopy(uDesc, 0, load, 35, uDesc.length);

        // XOR happens before the load is copied into the frame and before the checksum, so the
        // checksum is taken over the encoded bytes.
        BlueDataUtil.xorEncode(load, mDevCode, publicKey); // 就地异或 load

        System.arraycopy(load, 0, sendFrame, 3, load.length);

        // As in the key frame, the checksum covers sendFrame[1] to sendFrame[50] and is stored at
        // index 0.
        byte[] dest = new byte[sendFrame.length - 1];

        for (int i = 1; i < sendFrame.length; i++) {
            dest[i - 1] = sendFrame[i];
        }

        sendFrame[0] = (byte) BlueDataUtil.calc_checksum(dest);

        byte[] sendOpenLock = BlueDataUtil.ble_send_command(sendFrame);

        Log.e(TAG, "buildUnlockFrame, sendFrame = " + bytesToHexString(sendOpenLock));
        return sendOpenLock;
    }

    /**
     * Formats each byte as two lowercase hex digits followed by a space, so {0x0A, 0xFF} becomes
     * "0a ff ". A null or empty array returns null, not an empty string.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            hv += " ";
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

}
