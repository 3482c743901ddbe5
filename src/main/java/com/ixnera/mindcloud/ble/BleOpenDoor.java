/*
 * Opens a door lock from a stored key entry, either through the network or over Bluetooth LE. The
 * BLE path either hands the key to OffalSDK or FastBleManager, or runs its own GATT exchange. In
 * that exchange the order is: scan, connect, discover services, enable notifications, request a
 * public key, then send the open-door command in 20-byte writes. Each step starts from the
 * callback of the one before. The flags isSendKey and isSendOP, with 3-second timers, close the
 * connection if the lock stops replying.
 */
package com.ixnera.mindcloud.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.administrator.bluetest.fvblue.OffalSDK;
import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.KeyCasePopupWindow;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BleOpenDoor {

	private static final String TAG = "BleOpenDoor";
	private static final long OPSTATE_PERIOD = 5000;
	/**
	 * Static, so every instance shares it; the scan callback adds to it on the UI thread and
	 * closeBLE empties it.
	 */
	private static ArrayList<BluetoothDevice> mBleDevices = new ArrayList<BluetoothDevice>();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeManager mBLE;
	private BluetoothGattCharacteristic gattCharacteristic;
	/**
	 * Sequence byte (cmd[2]) of the last reply handled; a reply carrying the same byte is dropped
	 * as a repeat.
	 */
	private byte transn;
	/**
	 * One byte from cmd[8] of the key reply, widened to int; it is used both to build the open
	 * command and to decode the result.
	 */
	private int public_key;
	private int scanCount = 0;
	private Context mContext;
	/**
	 * After a scan, true makes connectBle() match against every key, while false uses only the key
	 * at mpos; closeBLE(true) resets it.
	 */
	public static boolean isAutoBleMode = false;
	public static boolean isNetOpFirst = false;
	/**
	 * Index into mKeyCaseItemList of the key whose digests and localDirectory the GATT exchange
	 * uses.
	 */
	private int mpos = 0;
	private Handler mHandler = new Handler();
	private List<KeyBean> mKeyCaseItemList = new ArrayList<KeyBean>();
	public static boolean opDoorSuc = false; //标记是否有开锁成功
	/**
	 * Checked by the 3-second timer set in onDescriptorWrite; a key reply or closeBLE clears it
	 * first.
	 */
	private boolean isSendKey = false; //标记正在请求公钥
	private boolean isSendOP = false; //标记正在发送开门指令


	public BleOpenDoor(Context context, List<KeyBean> mKeyCaseItemList) {
		// The application context is kept, not the caller's context, since this object outlives a
		// screen.
		this.mContext = context.getApplicationContext();
		this.mKeyCaseItemList = mKeyCaseItemList;
		mBLE = BluetoothLeManager.getInstance(mContext);
	}

	/**
	 * 多功能的开锁接口
	 * @param position 密码箱密钥位置
	 */
	public void openLockMultiMode(int position) {
		Log.e(TAG, "openLockMultiMode");
		// 标记为没开门
		opDoorSuc = false;
		// The network path skips BLE entirely and leaves mpos unchanged.
		if (isNetOpFirst){ //网络开锁优先
			Log.e(TAG, "网络开锁");
			KeyCasePopupWindow.openLock(mKeyCaseItemList.get(position).getLocalDirectory());
		}else{
			mpos = position;
			//正常蓝牙开锁的逻辑
			String deviceName = mKeyCaseItemList.get(position).getDeviceName();
			int deviceType = mKeyCaseItemList.get(position).getDeviceType();
			String version = mKeyCaseItemList.get(position).getVersion();
			Log.e(TAG, "蓝牙开锁: devName = "+deviceName+" devType = "+deviceType +
					" Version = "+version);
			// A deviceType from 31 to 60 inclusive, or version "V2.0", goes to FastBleManager;
			// everything else goes to the private OffalSDK initBle(int), not the public scanning
			// initBle().
			if ( (deviceType >= 31&&deviceType <= 60) || ("V2.0".equals(version))) {
				// 快速开锁 地平线设备
				iniFastBle(position);
			} else {
				initBle(position);
			}
		}
	}

	/**
	 * Entry point for automatic mode; it needs API 18+. The listeners are registered before
	 * scanning, so the later connect callbacks reach this object.
	 */
	public void initBle() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Log.e(TAG, "########## init BLE");
			mBluetoothAdapter = mBLE.getBluetoothAdapter();
			mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
			mBLE.setOnDataAvailableListener(mOnDataAvailable);
			scanLeDevice(true);
			// 快速开锁
			List<KeyBean> fastOpenList = new ArrayList<>();
			for (KeyBean bean : mKeyCaseItemList) {
				int deviceType = bean.getDeviceType();
				if ((deviceType >= 31 && deviceType <= 60)) {
					fastOpenList.add(bean);
				}
			}
			// Keys with deviceType 31–60 are unlocked separately through FastBleManager's shake
			// unlock, alongside the scan above.
			if (fastOpenList.size() > 0){
				Log.e(TAG, "有地平线平台钥匙包，自动搜索蓝牙开锁");
				FastBleManager.getInstance().init();
				FastBleManager.getInstance().shakeUnlock(fastOpenList);
			}else{
				Log.e(TAG, "没有地平线设备的钥匙包");
			}
		}
	}

	private void scanLeDevice(final boolean enable) {
		if (mBluetoothAdapter == null) {
			return;
		}
		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					// With no device found, scanning repeats while scanCount < 3. That is at most
					// four 500 ms scans (counts 0, 1, 2, 3) before connecting is tried anyway.
					if ((mBleDevices.size() == 0) && (scanCount < 3)) {
						scanLeDevice(true);
						scanCount++;
					} else {
						Log.e(TAG, "## 开始连接");
						if (isAutoBleMode){
							connectBle();
						}else{
							connectBle(mKeyCaseItemList.get(mpos).getLocalDirectory());
						}
					}
				}
			}, 500);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Connects to the first named device whose name contains any key's localDirectory. For keys
	 * ["101","202"] and device "B202", mpos ends at 1.
	 */
	public void connectBle() {
		boolean isBleItem = false;
		for (BluetoothDevice device : mBleDevices) {
			// Reset per device so mpos counts key positions from zero for each device.
			mpos = 0;
			if (device.getName() != null) {
				for (KeyBean bean : mKeyCaseItemList) {
					if (device.getName().contains(bean.getLocalDirectory()) && mBLE != null) {
						isBleItem = true;
						break;
					}
					mpos++;
				}
				if (isBleItem) {
					Log.e(TAG, "########## connect BLE");
					Log.e(TAG, "连接" + device.getName());
					mBLE.connect(device.getAddress());
					break;
				}
			}
		}
	}

	/**
	 * Connects to the first scanned device whose name contains localDirectory; with no match,
	 * nothing is connected.
	 */
	public void connectBle(String localDirectory) {
		for (BluetoothDevice device : mBleDevices) {
			Log.e(TAG,localDirectory);
            if (device.getName() != null && device.getName().contains(localDirectory)) {
            	Log.e(TAG, "########## connect BLE");
				Log.e(TAG, "连接" + device.getName());
                mBLE.connect(device.getAddress());
                break;
            }else {
				Log.e(TAG, "不是该设备 "+device.getName());
			}
        }
	}

	/**
	 * Picks one OffalSDK call: offline unlock if that flag is set, else by MAC if one is stored,
	 * else by name if it is a BLE module. If none apply, nothing is sent.
	 */
	private void initBle(int position) {
		opDoorSuc = false;
		KeyBean bean = mKeyCaseItemList.get(position);
		if (OffalSDK.getInstance() == null) {
			OffalSDK.getInstance().init(AppContext.getInstance());
		}
		OffalSDK.getInstance().setAutoReportRecord(false);
		Key key = bean.ToKey();
		Log.e(TAG,"mac=" + key.BluetoothModuleAddress);
		if (bean.getOfflineUnlock()) {
			Log.e(TAG,"OfflineUnlock");
			OffalSDK.getInstance().OfflineUnlock(key,RemoteWebApi.HTTP_USERNAME_PASSWORD);
		} else if (!TextUtils.isEmpty(bean.getBluetoothModuleAddress())) {
			Log.e(TAG,"UnlockByMac");
			OffalSDK.getInstance().UnlockByMac(key,bean.getDeviceType());
		} else if (bean.getIsBLEMoudle()) {
			Log.e(TAG,"UnlockByName");
			// The "B" prefix matches the scan rule iniFastBle builds from the same LocalDirectory.
			key.DeviceName = "B"+key.LocalDirectory;
			OffalSDK.getInstance().UnlockByName(key);
		}
	}

	private void iniFastBle(int position) {
		Log.e(TAG, "iniFastBle called, position = "+position);
		// 标记为没开门
		opDoorSuc = false;
		KeyBean bean = mKeyCaseItemList.get(position);
		String deviceName = bean.getDeviceName();
		int deviceType = bean.getDeviceType();
		String localDirectory = bean.getLocalDirectory();
		String devDigest = bean.getDevDigest();
		Log.e(TAG, "地平线设备蓝牙开锁: devName = "+deviceName +" devType "+ deviceType+" devCode = "+localDirectory);
		FastBleManager.getInstance().init();
		FastBleManager.getInstance().setScanRule("B"+localDirectory, null,  null, false);
		// devDigest must have at least 10 characters; substring(0,10) throws on shorter strings.
		FastBleManager.getInstance().unlock(localDirectory, devDigest.substring(0,10), AppContext.getAccount(), bean.getAppDigest());
	}

	/**
	 * The found device goes into the list on HomeActivity's UI thread. Devices without a name, and
	 * devices already in the list by equals, are skipped.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.e(TAG, "onLeScan,name:" + device.getName() + " ressi=" + rssi);
			// 在主线程中记录扫描到的设备
			HomeActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!mBleDevices.contains(device)) {
						if(device.getName() != null){
							mBleDevices.add(device);
						}
					}
				}
			});
		}
	};

	private BluetoothLeManager.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeManager.OnServiceDiscoverListener() {
		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			gattCharacteristic = mBLE.getBluetoothGattCharacteristic();
			if(gattCharacteristic != null && mBLE != null) {
				// Message 1 makes msgHandler enable notifications; the descriptor write that
				// follows triggers onDescriptorWrite.
				Message message = msgHandler.obtainMessage();
				message.what = 1;
				msgHandler.sendMessage(message); 
			}
		}
	};

	private BluetoothLeManager.OnDataAvailableListener mOnDataAvailable = new BluetoothLeManager.OnDataAvailableListener() {
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.e(TAG, "onCharWrite " + gatt.getDevice().getName()
					+ " write " + characteristic.getUuid().toString()
					+ " -> ");
			Log.e(TAG,BleCmdProtocol.bytesToHexString(characteristic.getValue()));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.e(TAG, "onCharChanged " + gatt.getDevice().getName()
					+ " change " + characteristic.getUuid().toString()
					+ " -> ");
			Log.e(TAG, BleCmdProtocol.bytesToHexString(characteristic.getValue()));
			final byte[] cmd = characteristic.getValue();
			// Replies shorter than 20 bytes are ignored, because the parsing below reads up to
			// index 8 and the 12 bytes from index 7.
			if (cmd.length < 20) {
				Log.e(TAG, "收到门口机回复数据长度不够20");
				return;
			}
			if (transn == cmd[2]) {
				Log.e(TAG, "抛弃该回应包");
				return;
			}
			transn = cmd[2];
			// Byte 5 of a reply selects the command it answers.
			switch (cmd[5]) {
				case BleCmdProtocol.REQUEST_PUBLIC_KEY:
					Log.e(TAG, "收到公钥数据,cmd[7]="+cmd[7]);
					isSendKey = false; // 标记发送完毕公钥
					// Only status 0x01 carries a key; otherwise no open command is sent.
					if (cmd[7] == 0x01) {
						// 公钥
						public_key = cmd[8];
						sendRequestOpenDoor(public_key);
						// 发送开关指令后，3秒若没有回复断开蓝牙连接
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Still set after 3 seconds means no open-door reply has come, so
								// the connection is closed.
								if (isSendOP){
									Log.e(TAG, "没有收到开门回复，关连接 ");
									closeBLE(isAutoBleMode);
								}
							}
						},3000);
					}
					break;

				case BleCmdProtocol.REQUEST_OPEN_DOOR: // 收到开锁结果
					Log.e(TAG,"收到开锁结果");
					isSendOP = false;  //标记开锁数据发送完毕
					HomeActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Decodes the 12 bytes from index 7 using the key's localDirectory and
							// public_key; the second decoded byte being 0x01 means the lock
							// opened.
							byte[] result = BleCmdProtocol.xorDecode(BleCmdProtocol.subBytes(cmd, 7, 12),
									mKeyCaseItemList.get(mpos).getLocalDirectory(), public_key).getBytes();
							if (result != null && result.length > 0 && result[1] == 0x01) {
								AppContext.showToast(R.string.keycase_openlock_success);
							} else {
								AppContext.showToast(R.string.keycase_openlock_fail);
							}
							// Runs on success or failure, so each attempt ends disconnected.
							closeBLE(isAutoBleMode); // 关闭蓝牙
						}
					});
					break;

				default:
					break;
			}
		}

		// Called after the notification descriptor is written, so the lock's reply to the key
		// request can be received.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// 发送公钥指令
			sendRequestPublicKey();
			// 发送公钥请求后，3秒若没有应答断开蓝牙连接
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isSendKey){
						Log.e(TAG, "没有公钥回复，关连接 ");
						closeBLE(isAutoBleMode);
					}
				}
			},3000);
		}
	};

	/**
	 * Needs gattCharacteristic set by onServiceDiscover; writes go without a response.
	 */
	private void sendBleCmd(byte[] cmd) {
		gattCharacteristic.setValue(cmd);
		gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		mBLE.writeCharacteristic(gattCharacteristic);
	}

	// 发送公钥请求
	private void sendRequestPublicKey() {
		isSendKey = true;//标记正在公钥回复
		// Only the first 10 characters of DevDigest go into the request; a shorter digest throws.
		String DevDigest = mKeyCaseItemList.get(mpos).getDevDigest().substring(0, 10);
		Log.e(TAG,"发送请求公钥,mpos="+mpos);
		sendBleCmd(BleCmdProtocol.ble_send_command(BleCmdProtocol.ble_send_request_public_key(DevDigest)));
	}

	// 发送开门指令
	private void sendRequestOpenDoor(int public_key) {
		Log.e(TAG, "public_key:"+ public_key);
		isSendOP = true;//标记正在发送开锁指令
		String AppDigest = mKeyCaseItemList.get(mpos).getAppDigest();
		// AppDigest is cut to 19 characters; shorter values are sent unchanged.
		if (AppDigest.length() >= 19){
			AppDigest = AppDigest.substring(0, 19);
		}
		String localDirectory = mKeyCaseItemList.get(mpos).getLocalDirectory();
		Log.e(TAG,"发送请求开门");
		final byte[] cmd = BleCmdProtocol.ble_send_command(
				BleCmdProtocol.ble_send_request_open_door(AppDigest, localDirectory, public_key));
		// 按20字节分包发送
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends cmd.length / 20 chunks; a 60-byte command goes as three writes of bytes
				// 0–19, 20–39 and 40–59.
				for (int i = 0; i < cmd.length / 20; i++) {
					byte[] sub = BleCmdProtocol.subBytes(cmd, i * 20, 20);
					Log.e(TAG, BleCmdProtocol.bytesToHexString(sub));
					sendBleCmd(sub);
					try {
						// Writes are spaced 50 ms apart on this background thread, since
						// no-response writes are not acknowledged.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Runs disconnect (0) and notification setup (1) on the thread this handler was created on.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					mBLE.disconnect();
					break;
				case 1:
					mBLE.setCharacteristicNotification();
					break;
			}
		}
	};

	// 关闭蓝牙服务
	public void closeBLE(boolean isAuto) {
		// Clears both pending flags so any running timers do nothing, stops scanning, and queues a
		// disconnect.
		Log.e(TAG, "closeBLE");
		isSendKey = false;
		isSendOP = false;
		// Emptying the shared list lets the next scan's "no devices" retry check start fresh.
		mBleDevices.clear();
		scanLeDevice(false);
		Message msg = msgHandler.obtainMessage();
		msg.what = 0;
		msgHandler.sendMessage(msg);

		// Only automatic-mode callers turn automatic mode off.
		if (isAuto == true) {
			isAutoBleMode = false;
		}
	}

}
