/*
 * Handles Bluetooth broadcasts so that only devices matching stored keys get bonded and paired.
 * The stored KeyBean list is reread from the "ckeyPopup" store on each broadcast. A device matches
 * when its name contains a key's getLocalDirectory value. When a device is found, a bond is
 * started with each matching device that is not yet bonded. On a pairing request, a PIN is fetched
 * from BleCmdProtocol, set through ClsUtils, and pairing is confirmed.
 */
package com.ixnera.mindcloud.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.util.ListDataSave;

import java.util.ArrayList;
import java.util.List;

public class BluetoothReceiver extends BroadcastReceiver {

    private static final String TAG = "BluetoothReceiver";
    //默认与蓝牙设备匹配的名称和PIN码
    public static String BLE_NAME = "B4-11-2.108";
    public static String BLE_PIN = "000000";

    private List<KeyBean> mKeyCaseItemList = new ArrayList<>();
    /**
     * Created on the first broadcast, using that broadcast's context, and reused after that.
     */
    private ListDataSave listDataSave = null;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e(TAG, action);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (listDataSave == null) {
            listDataSave = new ListDataSave(context, "ckeyPopup");
        }

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            String name = device.getName();
            String address = device.getAddress();

            Log.e("发现设备:", "[" + name + "]:" + address);

            // Reread on each broadcast so newly stored keys apply; if nothing is stored the
            // receiver returns at once.
            mKeyCaseItemList = listDataSave.getDataList("KeyBean");
            if (mKeyCaseItemList == null) return;
            for (KeyBean mKeyCaseItem : mKeyCaseItemList) {
                if (device.getName() == null) {
                    continue;
                }
                if (!device.getName().contains(mKeyCaseItem.getLocalDirectory())) {
                    continue;
                }

                int bondState = device.getBondState();
                // Only BOND_NONE starts a bond; devices already bonded or bonding are left alone.
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "attemp to bond:[" + name + "]");
                        try {
                            device.createBond();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {

            Log.e(TAG, "收到匹配广播");
            mKeyCaseItemList = listDataSave.getDataList("KeyBean");
            if (mKeyCaseItemList == null) return;
            for (KeyBean mKeyCaseItem : mKeyCaseItemList) {

                // Same substring rule as for found devices; devices with no name never match.
                if (!(device.getName() != null && device.getName().contains(mKeyCaseItem.getLocalDirectory()))) {

                    Log.e("提示信息", mKeyCaseItem.getLocalDirectory() + "不在" + device.getName() + "中，不匹配");
                    continue;
                }

                try {
                    // On API 22 the method returns here without setting a PIN or aborting, so the
                    // remaining keys are not checked.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                        return;
                    }
                    Log.e(TAG, "对" + device.getName() + "进行匹配");
                    String pin = BleCmdProtocol.getBLEPin(device);
                    // For an ordered broadcast, this keeps lower-priority receivers from handling
                    // this pairing request.
                    abortBroadcast();
                    boolean ret = ClsUtils.setPin(device.getClass(),
                            device, pin);
                    // The setPin result is only logged; pairing confirmation is attempted either
                    // way.
                    Log.e(TAG, "ret=" + ret);
                    try {
                        // This call needs a privileged permission, so a SecurityException is
                        // ignored silently while other exceptions are printed.
                        device.setPairingConfirmation(true);

                    } catch (SecurityException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
