package com.example.administrator.bluetest.fvblue;

import android.app.ActivityThread;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.administrator.bluetest.fvblue.Listener.FVListener;
import com.example.administrator.bluetest.fvblue.bluemanager.Listener.BuleListener;
import com.example.administrator.bluetest.fvblue.buleSocket.BlueSocketManger;
import com.example.administrator.bluetest.fvblue.database.DataBase;
import com.example.administrator.bluetest.fvblue.http.HttpException;
import com.example.administrator.bluetest.fvblue.http.HttpRequestCallback;
import com.example.administrator.bluetest.fvblue.http.HttpRequestUtil;
import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.example.administrator.bluetest.fvblue.http.bean.Record;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Opens doors over Bluetooth SPP (BlueSocketManger) and tells every FVListener of the outcome,
 * with the codes of FVListener. A door is reached by its module address (UnlockByMac) or found by
 * its Bluetooth name through discovery (UnlockByName, OfflineUnlock). Each answer of a door to the
 * open request is kept as a record in DataBase; with auto report on, the stored records of each
 * tenant are then posted to the address stored for that tenant, and removed once it takes them.
 * Get the instance first on the main thread. Every unlock works before init, without records
 * (BleOpenDoor's callers, e.g. a door shortcut, may not init it): finding a door by name then
 * listens for discovery on the running application.
 */
public class OffalSDK {
    private static final String TAG = "OffalSDK";

    /** How long discovery looks for a door by name. */
    private static final long FIND_TIMEOUT = 12000;
    /** Access way of the records: Bluetooth. */
    private static final int ACCESS_WAY_BLUETOOTH = 0x1D;

    private static OffalSDK instance;

    private Application mApplication;
    private DataBase dataBase;
    private final BlueSocketManger blueSocketManger;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<FVListener> fvListeners = new ArrayList<>();
    private boolean autoReportRecord = true;
    /** The key whose door discovery is looking for; null when not looking. */
    private Key findKey;

    private OffalSDK() {
        blueSocketManger = new BlueSocketManger();
        blueSocketManger.setBuleListener(buleListener);
    }

    public static synchronized OffalSDK getInstance() {
        if (instance == null) {
            instance = new OffalSDK();
        }
        return instance;
    }

    public void init(Application application) {
        mApplication = application;
        if (dataBase == null) {
            dataBase = new DataBase(application);
        }
    }

    /**
     * Stops looking for a door, forgets the listeners and closes the store; init opens it again.
     */
    public void destroy() {
        stopFinding();
        fvListeners.clear();
        if (dataBase != null) {
            dataBase.destroy();
            dataBase = null;
        }
    }

    public void setAutoReportRecord(boolean autoReportRecord) {
        this.autoReportRecord = autoReportRecord;
    }

    public void addFvListener(FVListener listener) {
        if (!fvListeners.contains(listener)) {
            fvListeners.add(listener);
        }
    }

    /**
     * Opens the door whose SPP module has the address key.BluetoothModuleAddress.
     */
    public void UnlockByMac(Key key, int deviceType) {
        Log.e(TAG, "UnlockByMac " + key.BluetoothModuleAddress + ", deviceType = " + deviceType);
        if (bluetoothEnabled()) {
            blueSocketManger.unlock(key, key.BluetoothModuleAddress);
        }
    }

    /**
     * Finds the door named key.DeviceName and opens it.
     */
    public void UnlockByName(Key key) {
        Log.e(TAG, "UnlockByName " + key.DeviceName);
        find(key);
    }

    /**
     * Opens a door that is not online: finds it by key.DeviceName and opens it; token is kept as
     * the tenant's token for reporting its records.
     */
    public void OfflineUnlock(Key key, String token) {
        Log.e(TAG, "OfflineUnlock " + key.DeviceName);
        if (dataBase != null) {
            dataBase.setDataInfo(key.TenantCode, dataBase.getUrl(key.TenantCode), token);
        }
        find(key);
    }

    private boolean bluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            notifyUnlock(false, 2);
            return false;
        }
        return true;
    }

    private void find(Key key) {
        if (!bluetoothEnabled()) {
            return;
        }
        stopFinding();
        findKey = key;
        if (mApplication == null) {
            mApplication = ActivityThread.currentApplication();
        }
        mApplication.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
        mHandler.postDelayed(findTimeout, FIND_TIMEOUT);
    }

    private void stopFinding() {
        if (findKey == null) {
            return;
        }
        findKey = null;
        mHandler.removeCallbacks(findTimeout);
        mApplication.unregisterReceiver(foundReceiver);
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    /**
     * A door's name is its key's DeviceName, or that name, a dot and a random part.
     */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String name = device.getName();
            Key key = findKey;
            if (key == null || key.DeviceName == null || name == null) {
                return;
            }
            if (name.equals(key.DeviceName) || name.startsWith(key.DeviceName + ".")) {
                Log.e(TAG, "found " + name + " " + device.getAddress());
                stopFinding();
                blueSocketManger.unlock(key, device.getAddress());
            }
        }
    };

    private final Runnable findTimeout = new Runnable() {
        @Override
        public void run() {
            stopFinding();
            notifyUnlock(false, 3);
        }
    };

    private final BuleListener buleListener = new BuleListener() {
        @Override
        public void UnLock(boolean success, Key key, int cmd, int code) {
            onUnLock(success, key, cmd, code);
        }
    };

    private void onUnLock(boolean success, Key key, int cmd, int code) {
        Log.e(TAG, "UnLock success = " + success + ", cmd = " + cmd + ", code = " + code);
        if (code == 0) {
            saveRecord(success, key);
        }
        // A door that refuses the open request refused the key, as one that refuses it the
        // public key does (code 1); code 0 stays for doors that opened.
        notifyUnlock(success, success || code != 0 ? code : 1);
    }

    private void notifyUnlock(boolean success, int code) {
        for (FVListener listener : new ArrayList<>(fvListeners)) {
            listener.onDeviceUnLock(success, code);
        }
    }

    private void saveRecord(boolean success, Key key) {
        if (dataBase == null) {
            return;
        }
        Record record = new Record();
        record.AccessResult = success ? 1 : 0;
        record.DeviceName = key.DeviceName;
        record.LocalDirectory = key.LocalDirectory;
        record.OpenDoorTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        record.PersonnelName = key.PersonnelName;
        record.tenantCode = key.TenantCode;
        record.AccessWay = ACCESS_WAY_BLUETOOTH;
        dataBase.intoRecord(record);
        if (autoReportRecord) {
            reportRecords();
        }
    }

    /**
     * Posts the stored records of each tenant that has a report address, as a JSON array with the
     * tenant's token. Taken records are deleted; on a failure each one's count goes up.
     */
    private void reportRecords() {
        for (String tenantCode : dataBase.group()) {
            String url = dataBase.getUrl(tenantCode);
            if (url == null) {
                continue;
            }
            final List<Record> records = dataBase.viewPreson(tenantCode);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    new Gson().toJson(records));
            Map<String, String> data = new HashMap<>();
            data.put("action", "report");
            HttpRequestUtil.getInstance().postRequest(mApplication, url, body,
                    dataBase.getAccessToken(tenantCode), new HttpRequestCallback<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onResponse(String result, Map<String, String> map) {
                            if (dataBase == null) {
                                return;
                            }
                            for (Record record : records) {
                                dataBase.delete(String.valueOf(record.EventID));
                            }
                        }

                        @Override
                        public void onFailure(Call call, HttpException e) {
                            Log.e(TAG, "report: " + e.getMessage());
                            if (dataBase == null) {
                                return;
                            }
                            for (Record record : records) {
                                dataBase.update(String.valueOf(record.EventID), record.Count + 1);
                            }
                        }
                    }, data);
        }
    }
}
