/*
 * Lists key cases and opens a door lock when one is tapped. It works over Bluetooth LE or through
 * a popup, depending on the app's BLE mode setting. The adapter shares its data list with a
 * BleOpenDoor instance, so a tapped item's position in that list is the index passed to
 * openLockMultiMode. Taps in BLE mode first require Bluetooth to be on. They are then rate-limited
 * to one new attempt per 10 seconds unless the last door opening succeeded.
 */
package com.ixnera.mindcloud.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppConfig;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.ble.BleOpenDoor;
import com.ixnera.mindcloud.ble.BluetoothLeManager;
import com.ixnera.mindcloud.ui.KeyCasePopupWindow;
import com.ixnera.mindcloud.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyCaseListAdapter extends CommonAdapter<KeyBean> {
	//蓝牙开门
	private BleOpenDoor bleOpenDoor;
	private List<KeyBean> mKeyCaseItemList = new ArrayList<>();
	private long lastClickTime = 0;


	public KeyCaseListAdapter(Context context, int layoutId, List<KeyBean> datas) {
		super(context, layoutId, datas);
		// The constructor stores the caller's list itself, not a copy, and hands that same list to
		// BleOpenDoor, so both stay in step.
		mKeyCaseItemList = datas;
		bleOpenDoor = new BleOpenDoor(mContext, mKeyCaseItemList);
	}

	@Override
	public void convert(ViewHolder holder, final KeyBean t) {
		holder.setText(R.id.key_name, t.getDeviceName());
		holder.setSelect(R.id.key_name, true);
		// A row stays clickable if the key is online or has a BLE module, even when the current
		// mode cannot use that path.
		holder.setEnabled(R.id.key_layout, t.isIsOnline() || (t.IsBLEMoudle()));

		// The active icon needs a usable route now: online with a network connection, or a BLE
		// module while BLE mode is on.
		if ((t.isIsOnline() && NetUtils.isConnected()) || (t.IsBLEMoudle() && AppConfig.getAppConfig(mContext).getBleMode())){
			holder.setBackgroundRes(R.id.iv_item, R.drawable.ic_item_keycase);
		}else{
			holder.setBackgroundRes(R.id.iv_item, R.drawable.ic_item_keycase_0);
		}
		holder.setOnClickListener(R.id.key_layout, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual tap always clears the static auto-BLE flag before choosing a path.
				BleOpenDoor.isAutoBleMode = false;
				if (AppConfig.getAppConfig(mContext).getBleMode()){
					if (!BluetoothLeManager.getInstance(mContext).isBluetoothEnabled()){
						// When Bluetooth is off, the system enable prompt is shown and the tap
						// ends without trying to open the lock.
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						mContext.startActivity(enableBtIntent);
						return;
					}
					Log.e("KeyCaseListAdapter", "connect ble");
					//防止快速双击多去创建连接，导致断开上一个连接
					long currentTimeMillis = System.currentTimeMillis();
					// Example: an accepted tap at 0 s is followed by a tap at 3 s while opDoorSuc
					// is false. The second tap is dropped, and lastClickTime stays at 0 s.
					if (currentTimeMillis - lastClickTime < 10000 && !BleOpenDoor.opDoorSuc)
						return;
					lastClickTime = currentTimeMillis;

					//从供选择的门锁中找到选定的钥匙的索引
					int index = 0;
					// The index counts entries until one has a matching local directory. If
					// nothing matches, it stops at the last position, and an empty list leaves it
					// at 0.
					for (KeyBean b: mKeyCaseItemList) {
						if (b.getLocalDirectory().equals(t.getLocalDirectory())) {
							break;
						} else {
							if (index < mKeyCaseItemList.size() - 1)
								index++;
						}
					}
					bleOpenDoor.openLockMultiMode(index);
				}else{
					KeyCasePopupWindow.openLock(t.getLocalDirectory());
				}
			}
		});
	}

	//更新视图
	public void update() {
		notifyDataSetChanged();
	}


}
