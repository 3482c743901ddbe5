/*
 * Runs the main tabbed screen of the app, which swaps home, elevator and profile fragments by tag
 * and handles the key-case and elevator actions that open no fragment. onCreate starts the shared
 * services: the lock SDK listener, the network and alarm receivers, the SIP polling and the
 * Linphone listener that brings up InCallActivity for incoming calls. Key-case data comes from the
 * server or from a local cache and leads either to a popup for manual unlocking or to an automatic
 * BLE unlock started by a shake. An elevator summon goes through the server's room list. A tenant
 * lookup at start sets the check-in flag that gates both actions.
 */
package com.ixnera.mindcloud.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.example.administrator.bluetest.fvblue.Listener.FVListener;
import com.example.administrator.bluetest.fvblue.OffalSDK;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.ApiHttpClient;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppConfig;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseFragment;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.bean.RoomsBean;
import com.ixnera.mindcloud.bean.TenantBean;
import com.ixnera.mindcloud.ble.BleOpenDoor;
import com.ixnera.mindcloud.ble.BluetoothLeManager;
import com.ixnera.mindcloud.fragment.DoorDevFragment;
import com.ixnera.mindcloud.fragment.HomeFragment;
import com.ixnera.mindcloud.fragment.ProfileFragment;
import com.ixnera.mindcloud.receiver.AlarmNotifyReceiver;
import com.ixnera.mindcloud.receiver.BootSipServiceReceiver;
import com.ixnera.mindcloud.receiver.CheckBroadcastReceiver;
import com.ixnera.mindcloud.receiver.NetworkManager;
import com.ixnera.mindcloud.service.SipService;
import com.ixnera.mindcloud.ui.linphone.InCallActivity;
import com.ixnera.mindcloud.util.ListDataSave;
import com.ixnera.mindcloud.util.NetUtils;
import com.ixnera.mindcloud.util.PollingUtils;
import com.ixnera.mindcloud.util.ShakeHelper;
import com.ixnera.mindcloud.util.SipManagerUtil;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sipphone.sdk.SipCoreManager;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import cylabex.database.BannerDB;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

@SuppressLint("NewApi")
public class HomeActivity extends FragmentActivity implements View.OnClickListener, CheckBroadcastReceiver.CheckChange {

    /**
     * Used both as the log tag and as the prefix of every log line written here.
     */
    private static final String TAG = "HomeActivity";
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set to the newest instance in onCreate and returned by getInstance, so other code can reach
     * the live home screen without holding a reference.
     */
    private static HomeActivity mHomeActivity;
    private static int reg_count = 0;
    private LinearLayout mTabHome, mTabKeyCase, mTabMine, mTabElevator;
    private ImageButton mTabImgHome, mTabImgElevator, mTabImgKeyCase, mTabImgProfile;
    private TextView mTabTextHome, mTabTextElevator, mTabTextKeyCase, mTabTextProfile;

    /**
     * These strings are the fragment tags passed to findFragmentByTag and add, so each tab has at
     * most one fragment instance. The key-case tab has no case in select, because that tab shows a
     * popup rather than a fragment.
     */
    private static final String TAB_HOME = "0";
    private static final String TAB_ELEVATOR = "3";
    private static final String TAB_KEYCASE = "1";
    private static final String TAB_PROFILE = "2";

    /**
     * Tag of the fragment shown now. select hides the fragment with this tag before showing the
     * new one, and registrationState reads it to decide whether to refresh the profile logo.
     */
    private String mCurrentTab = TAB_HOME;
    private String mAccount;
    private String mAccessToken;

    private KeyCasePopupWindow mKeyCasePopupWindow;
    /**
     * Static and shared across instances. It is replaced by the server response in
     * mGetKeyCaseHandler or by the cached copy in getKeyCaseInfo, then read by
     * showKeyCasePopupWindow and handed to BleOpenDoor.
     */
    private static List<KeyBean> mKeyCaseItemList = new ArrayList<>();

    // 震动相关;
    private long lastClickTime = 0;
    /**
     * Static so that openShake and closeShake can be called without an instance. It is created in
     * startShake and dropped in onDestroy, so each home screen has its own.
     */
    public static ShakeHelper mShakeHelper = null;

    /**
     * Created lazily in onResume under the name "ckeyPopup". getKeyCaseInfo and mGetKeyCaseHandler
     * both read and write the "KeyBean" entry through it, so they rely on onResume having run
     * first.
     */
    private ListDataSave listDataSave = null;

    private CheckBroadcastReceiver checkBroadcastReceiver = null;

    private Handler mHandler = new Handler();

    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy. The two calls
     * must stay paired, or unregisterReceiver throws.
     */
    private NetworkManager mManager;
    private AlarmNotifyReceiver alarmNotifyReceiver;
    /**
     * Called when the "ALARM_NoTIFY" broadcast arrives. It forwards the alarm to the fragment
     * tagged TAB_HOME, which select(TAB_HOME) adds at the end of onCreate.
     */
    private AlarmNotifyReceiver.AlarmNotifyListener alarmNotifyListener = new AlarmNotifyReceiver.AlarmNotifyListener() {
        @Override
        public void Notify() {

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction();
            BaseFragment homeFragment = (BaseFragment) fm.findFragmentByTag(TAB_HOME);
            homeFragment.Alarm();
        }
    };

    public static HomeActivity getInstance() {
        return mHomeActivity;
    }

    /**
     * The order matters here. initView must run before select, because select sets tab icons
     * through the views it looks up. The account and token are cached before any click can reach
     * getKeyCaseInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);

        mHomeActivity = this;
        AppContext.setIsOnline(true); // 标记应用切换之前的在线状态

        // Initializes BannerDB with this activity as context before any fragment is created.
        BannerDB.Init(this);

        // 获取蓝牙设备连接实例
        offalSDK = OffalSDK.getInstance();
        // The FV listener is added right after init. Every unlock result then reaches fvListener,
        // which both shows a toast and releases the shake throttle.
        offalSDK.init(getApplication());
        offalSDK.addFvListener(fvListener);

        mManager = new NetworkManager();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mManager, intentFilter);

        // Listens for the custom "ALARM_NoTIFY" action and routes it to alarmNotifyListener.
        alarmNotifyReceiver = new AlarmNotifyReceiver(alarmNotifyListener);
        IntentFilter alarmNotifyIntentFilter = new IntentFilter();
        alarmNotifyIntentFilter.addAction("ALARM_NoTIFY");
        registerReceiver(alarmNotifyReceiver, alarmNotifyIntentFilter);

        initView();

        // Sends the tenant request asynchronously. The check-in flag read by the key-case and
        // elevator tabs is set only when mGetTenantsHandler gets its response.
        getIsCheckIn();

        // 循环发送广播，启动Sip 服务;
        PollingUtils.startPollingService(this, 3, BootSipServiceReceiver.class, "com.ixnera.mindcloud.receiver.BootSipServiceReceiver");

        // These are cached once. The key-case requests in getKeyCaseInfo use these copies, while
        // getRoomsInfo reads fresh values from AppContext.
        mAccount = AppContext.getAccount();
        mAccessToken = AppContext.getAccessToken();

        // 使用BaiduPush，设置是否开启调试;
        PushSettings.enableDebugMode(AppContext.getInstance(), true);

        // 使用BaiduPush时，在代码初始化处+以下代码;
        PushManager.startWork(AppContext.getInstance(), 0, "YOUR_BAIDU_PUSH_API_KEY");

        // Outgoing calls are ignored. Every other state change wakes the screen and lifts the
        // keyguard, but InCallActivity is opened only for IncomingReceived, StreamsRunning and
        // Resuming. For example, a ringing call arrives as IncomingReceived and opens the call
        // screen, while a later End state only wakes the display.
        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                Log.e(TAG,"state = " + state);
                if (call.getCallLog().getDirection() == CallDirection.Outgoing) return;
                HomeActivity.acquireScreen();
                HomeActivity.disableKeyguard();
                if (state == LinphoneCall.State.IncomingReceived || state == LinphoneCall.State.StreamsRunning
                        || state == LinphoneCall.State.Resuming) {
                    Intent intent = new Intent(HomeActivity.this, InCallActivity.class);
                    intent.putExtra("VideoEnabled", false);
                    startActivity(intent);
                }
            }

            @Override
            public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String smessage) {
                // A failed registration also clears the stored SIP credentials and account, not
                // only the login flag.
                if(state == LinphoneCore.RegistrationState.RegistrationFailed) {

                    // 清除SIP账号和密码、以及域名等信息;
                    SipManagerUtil.clearSipAccount();
                    SipManagerUtil.clearAccount();
                }

                // Only RegistrationOk marks the user as logged in. Any other state, including one
                // still in progress, sets the flag to false.
                if(state == LinphoneCore.RegistrationState.RegistrationOk) {

                    // 注册OK;
                    AppContext.setIsLogin(true);

                } else {
                    // 注册失败;
                    AppContext.setIsLogin(false);
                }

                // The logo is refreshed only when the profile tab is the one shown. Otherwise
                // select calls setLoginLogo when that tab is next opened.
                if (mCurrentTab.equals(TAB_PROFILE)) {
                    FragmentManager fm = getSupportFragmentManager();

                    // 将个人中心的头像刷新;
                    ProfileFragment pFragment = (ProfileFragment) fm.findFragmentByTag(mCurrentTab);
                    pFragment.setLoginLogo();
                }
            }

        };

        // The listener is attached only if the SIP core already exists. If the core is not running
        // yet, this activity gets no call or registration callbacks from this line.
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(mListener);
        }

        // Creates the shake helper before the first tab is shown. The helper starts only if both
        // BLE mode and shake mode are on.
        startShake();

        select(TAB_HOME);
    }

    private LinphoneCoreListenerBase mListener;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * On every return to this screen, it makes sure the SIP service is running. It also reopens
     * InCallActivity when an incoming call is already ringing or active, because callState will
     * not fire again for a state the call has already reached.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume call");

        if (listDataSave == null) {
            listDataSave = new ListDataSave(this, "ckeyPopup");
        }

        // 每次到本activity, 判断Sip服务是否启动，否则启动Sip Service;
        boolean isReady = SipService.isReady();
        if (!isReady) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(getApplicationContext(), SipService.class));
        }

        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        // Returns when there is no core or no call. Only the first call in the core's list is
        // checked.
        if (lc == null || lc.getCallsNb() <= 0) return;
        LinphoneCall call = SipCoreManager.getLc().getCalls()[0];
        LinphoneCall.State callState = call.getState();
        Log.e(TAG,"callState = " + callState);

        if (call.getCallLog().getDirection() == CallDirection.Outgoing) return;
        if (callState == LinphoneCall.State.IncomingReceived || callState == LinphoneCall.State.StreamsRunning
                || callState == LinphoneCall.State.Resuming) {
            Intent intent = new Intent(this, InCallActivity.class);
            intent.putExtra("VideoEnabled", false);
            startActivity(intent);
        }


    }

    // 开启震动;
    private void startShake() {

        // The helper is created at most once while the static field is set. onDestroy clears it,
        // so the next activity instance builds a new helper bound to itself.
        if (mShakeHelper == null) {
            mShakeHelper = new ShakeHelper(this);
            mShakeHelper.setOnSensorChangedListener(new ShakeHelper.OnSensorChangedListener() {
                @Override
                public void onSensorChange() {
                    Log.e(TAG , "onSensorChange");
                    // Example: a shake at 0 ms is let through and resets the flag to false. A
                    // shake at 4000 ms is then dropped, unless an unlock failure reported by
                    // fvListener has set opDoorSuc to true in the meantime.
                    long currentTime = System.currentTimeMillis();
                    // 10秒内未开锁成功时不重复触发;
                    if ((currentTime - lastClickTime) < 10000L && !BleOpenDoor.opDoorSuc) {
                        return;
                    }
                    BleOpenDoor.opDoorSuc = false;
                    lastClickTime = currentTime;

                    BluetoothLeManager mBluetoothLeManager = BluetoothLeManager.getInstance(HomeActivity.this);
                    // With Bluetooth off, the shake only asks the user to enable it and does not
                    // fetch keys. The user has to shake again once Bluetooth is on.
                    if (!mBluetoothLeManager.isBluetoothEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivity(enableBtIntent);
                    } else {
                        // Auto mode must be set before getKeyCaseInfo. It makes that method prefer
                        // the cached keys and makes showKeyCasePopupWindow start BleOpenDoor
                        // instead of showing the popup.
                        BleOpenDoor.isAutoBleMode = true;
                        getKeyCaseInfo();
                    }
                }
            });
        }

        // 判断蓝牙开锁和摇一摇是否都已开启;
        if (AppConfig.getAppConfig(this).getBleMode() && AppConfig.getAppConfig(this).getShakeMode()) {
            openShake();
        }
    }

    /**
     * Static so that settings screens can start and stop the sensor without an instance. It does
     * nothing when no helper exists.
     */
    public static void openShake() {
        if (mShakeHelper != null) {
            Log.e(TAG , " openShake()");
            mShakeHelper.Start();
        }
    }

    public static void closeShake() {
        if (mShakeHelper != null) {
            Log.e(TAG , " closeShake()");
            mShakeHelper.Stop();
        }
    }

    /**
     * 获取所有的钥匙包信息， 并建立蓝牙开锁
     */
    public void getKeyCaseInfo() {

        Log.e(TAG , "getKeyCaseInfo, 发送一次获取钥匙包请求");

        // The server is queried only for a manual request while online. Auto mode and offline use
        // go to the cache first, and in auto mode the server is tried only when the cache is
        // empty. In manual mode, offline use with an empty cache only shows a toast asking the
        // user to connect.
        if (NetUtils.isConnected() && !BleOpenDoor.isAutoBleMode) {
            // 联网获取钥匙包;
            RemoteWebApi.getKeyCase(mAccount, AppContext.getTenantCode(), mAccessToken, mGetKeyCaseHandler);

            showDownKey(R.string.wait_key);
        } else {
            // 从本地SharedPreference读取钥匙包数据;
            mKeyCaseItemList = listDataSave.getDataList("KeyBean");
            if (mKeyCaseItemList == null) {
                if (BleOpenDoor.isAutoBleMode) {

                    // 从服务器获取并打开蓝牙开锁;
                    RemoteWebApi.getKeyCase(mAccount, AppContext.getTenantCode(), mAccessToken, mGetKeyCaseHandler);

                    showDownKey(R.string.wait_key);
                } else {
                    // 非摇一摇模式，提示联网;
                    AppContext.showToast(R.string.pls_connect_to_net);
                }
            } else {
                // 本地钥匙包存在，直接打开界面;
                showKeyCasePopupWindow();
            }
        }
    }

    private ProgressDialog dialog = null;

    /**
     * Builds a new spinner dialog on every call and keeps only the latest in dialog. It can be
     * cancelled with back but not by touching outside.
     */
    private void showDownKey(int resourceId) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(resourceId));
        dialog.setIcon(android.R.drawable.ic_dialog_map);
        dialog.setIndeterminate(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * It is safe to call more than once. The field is cleared after the first dismiss, so later
     * calls do nothing.
     */
    private void dismissDownKey() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Every tab view is looked up here. All four tab containers route their clicks to onClick.
     */
    private void initView() {
        mTabHome = (LinearLayout) findViewById(R.id.id_tab_home);
        mTabKeyCase = (LinearLayout) findViewById(R.id.id_tab_keycase);
        mTabMine = (LinearLayout) findViewById(R.id.id_tab_profile);

        mTabImgHome = (ImageButton) findViewById(R.id.id_tab_home_img);
        mTabImgKeyCase = (ImageButton) findViewById(R.id.id_tab_keycase_img);
        mTabImgProfile = (ImageButton) findViewById(R.id.id_tab_profile_img);

        mTabTextHome = (TextView) findViewById(R.id.id_tab_home_text);
        mTabTextKeyCase = (TextView) findViewById(R.id.id_tab_keycase_text);
        mTabTextProfile = (TextView) findViewById(R.id.id_tab_profile_text);

        mTabHome.setOnClickListener(this);
        mTabKeyCase.setOnClickListener(this);
        mTabMine.setOnClickListener(this);

        mTabElevator = (LinearLayout) findViewById(R.id.id_tab_elevator);
        mTabImgElevator = (ImageButton) findViewById(R.id.id_tab_elevator_img);
        mTabTextElevator = (TextView) findViewById(R.id.id_tab_elevator_text);
        mTabElevator.setOnClickListener(this);
    }

    /**
     * Hides the current fragment, then either adds the new one or calls Check on the existing one
     * and shows it, so fragment state is kept across tab switches. The profile fragment also has
     * its login logo refreshed. This method only highlights the chosen tab, so callers run
     * resetImgs first to clear the old highlight.
     */
    private void select(String tabType) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        BaseFragment preFragment = null;
        BaseFragment newFragment = null;

        preFragment = (BaseFragment) fm.findFragmentByTag(mCurrentTab);
        if (preFragment != null) {
            tx.hide(preFragment);
        }

        newFragment = (BaseFragment) fm.findFragmentByTag(tabType);

        switch (tabType) {
            case TAB_HOME:
                if (newFragment == null) {
                    tx.add(R.id.id_content, new HomeFragment(), tabType);
                } else {
                    newFragment.Check();
                    tx.show(newFragment);
                }
                mTabImgHome.setImageResource(R.drawable.ic_tab_home_active);
                mTabTextHome.setTextColor(Color.parseColor("#34ACFF"));
                break;
            case TAB_ELEVATOR:
                if (newFragment == null) {
                    tx.add(R.id.id_content, new DoorDevFragment(), tabType);
                } else {
                    newFragment.Check();
                    tx.show(newFragment);
                }
                mTabImgElevator.setImageResource(R.drawable.ic_tab_elevator_active);
                mTabTextElevator.setTextColor(Color.parseColor("#34ACFF"));
                break;
            case TAB_PROFILE:
                if (newFragment == null) {
                    tx.add(R.id.id_content, new ProfileFragment(), tabType);
                } else {
                    newFragment.Check();
                    ((ProfileFragment)newFragment).setLoginLogo();
                    tx.show(newFragment);
                }
                mTabImgProfile.setImageResource(R.drawable.ic_tab_profile_active);
                mTabTextProfile.setTextColor(Color.parseColor("#34ACFF"));
                break;
        }
        // Unlike commit, commitAllowingStateLoss does not throw if the activity state has been
        // saved. The tab switch may then be lost if the activity is restored.
        tx.commitAllowingStateLoss();
        mCurrentTab = tabType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tab_home:

                resetImgs();
                select(TAB_HOME);
                mCurrentTab = TAB_HOME;
                break;
            // Clears auto mode so that getKeyCaseInfo and showKeyCasePopupWindow take the manual
            // path. Users who are not checked in are sent to the profile tab instead.
            case R.id.id_tab_keycase: {
                BleOpenDoor.isAutoBleMode = false;
                if (AppContext.getIsCheckIn()) {
                    getKeyCaseInfo();
                } else {
                    AppContext.showToast(R.string.not_check_in);
                    switch2Mine();
                }
                break;
            }
            // The elevator tab sends a summon flow rather than switching fragments, and it is also
            // gated by check-in.
            case R.id.id_tab_elevator:
                if (AppContext.getIsCheckIn()) {
                    getRoomsInfo();
                } else {
                    AppContext.showToast(R.string.not_check_in);
                    switch2Mine();
                }
                break;
            case R.id.id_tab_profile:
                resetImgs();
                select(TAB_PROFILE);
                mCurrentTab = TAB_PROFILE;
                break;
        }
    }

    private List<RoomsBean> roomsBeanList = new ArrayList<>();
    /**
     * 获取该业主下所有的房间信息
     */
    private void getRoomsInfo() {

        showDownKey(R.string.wait_room);
        RemoteWebApi.getRooms(AppContext.getAccount(), AppContext.getTenantCode(), AppContext.getAccessToken(), mGetRoomsHandler);
    }

    /**
     * 显示房间列表，选择后，进行召唤
     * @param roomList
     */
    private void showRoomsChoiceDialog(final List<RoomsBean> roomList) {

        final String rooms[] = new String[roomList.size()];
        for (int i = 0; i < roomList.size(); i++) {
            rooms[i] = roomList.get(i).getStructureName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(R.string.dialog_title_choose_house);
        builder.setSingleChoiceItems(rooms, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Log.e(TAG, "招梯: which = " + which + " value = " + rooms[which]);
                Log.e(TAG, "招梯到房屋:" + roomList.get(which).getStructureDirectory());
                RemoteWebApi.summonElevator(AppContext.getAccount(), AppContext.getTenantCode(), roomList.get(which).getStructureDirectory(), mSummonElevatorHandler);
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Any success status first empties the shared list. A 200 response then replaces it with the
     * parsed keys and writes them to the "KeyBean" cache. Any other success status leaves the list
     * empty, so showKeyCasePopupWindow shows nothing. On failure, the spinner is closed and the
     * list is left as it was.
     */
    final private AsyncHttpResponseHandler mGetKeyCaseHandler = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            Log.e(TAG, "mGetKeyCaseHandler statusCode = " + statusCode);
            dismissDownKey();

            if (mKeyCaseItemList != null) {
                mKeyCaseItemList.clear();
            }

            if (statusCode == HttpStatus.SC_OK) {
                String result = StringUtils.byte2String(bytes);
                Log.e(TAG, "mGetKeyCaseHandler,result = " + result);
                List<KeyBean> keycaseList = new Gson().fromJson(result, new TypeToken<List<KeyBean>>() {}.getType());

                Log.e(TAG, "mGetKeyCaseHandler,keycaseList = " + keycaseList.toString());
                mKeyCaseItemList = keycaseList;

                // 将list存到本地保存;
                listDataSave.setDataList("KeyBean", mKeyCaseItemList);
            }

            // 显示钥匙包;
            showKeyCasePopupWindow();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            dismissDownKey();
            Log.e(TAG, "statusCode = " + statusCode);
        }
    };

    /**
     * 显示后台返回的钥匙包列表
     */
    public void showKeyCasePopupWindow() {
        if (mKeyCaseItemList == null) {
            return;
        }

        if (mKeyCaseItemList.size() > 0) {
            if (BleOpenDoor.isAutoBleMode) {
                Log.e(TAG, "后台运行");
                HomeActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        bleOpenDoor = new BleOpenDoor(HomeActivity.this, mKeyCaseItemList);
                        bleOpenDoor.initBle();
                    }
                });

            } else {
                // 打开前先判断蓝牙是否已经打开，且断定设置是否已经将蓝牙开锁作为默认开锁方式;
                BluetoothLeManager mBluetoothLeManager = BluetoothLeManager.getInstance(HomeActivity.this);
                if (!mBluetoothLeManager.isBluetoothEnabled() && AppConfig.getAppConfig(this).getBleMode()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(enableBtIntent);
                } else if (AppConfig.getAppConfig(this).getBleMode()) {
                    // 蓝牙开锁打开;
                    checkPermissions();
                } else {
                    // 服务器开锁打开;
                    mKeyCasePopupWindow = new KeyCasePopupWindow(this, mKeyCaseItemList, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mKeyCasePopupWindow.dismiss();
                            onBackToHomeFragment();
                        }
                    });
                    mKeyCasePopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        }
    }

    // 检查权限，和位置信息获取权限;
    private void checkPermissions() {
        // With Bluetooth off, it stops after a toast and requests no permission.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_LONG).show();
            return;
        }

        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

        List<String> needRequestPermissonList = new ArrayList<>();

        // A permission already granted is handled at once. Missing ones are requested together
        // under REQUEST_CODE_PERMISSION_LOCATION, and their answer arrives in
        // onRequestPermissionsResult.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED) {

                // 没有获取该权限，需要动态请求;
                needRequestPermissonList.add(perm);

            } else {

                // 该权限已经获取，进行处理;
                onPermissionGranted(perm);
            }
        }

        if (!needRequestPermissonList.isEmpty()) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * Must match the case in onRequestPermissionsResult, or a granted location permission would
     * not lead to the popup.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private static final int REQUEST_CODE_OPEN_GPS = 1;

    /**
     * From API 23 on, with GPS off, it shows a dialog that cannot be dismissed by tapping outside
     * and offers the location settings. In that path the key popup is not shown. With GPS on, or
     * on older APIs, the popup opens at the bottom of the screen.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // 同时 检查是否获取GPS功能;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.tip_title_set_gps)
                            .setMessage(R.string.tip_info_set_gps)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    }).setCancelable(false).show();
                } else {
                    // 授权后，显示钥匙包弹出窗;
                    mKeyCasePopupWindow = new KeyCasePopupWindow(this, mKeyCaseItemList, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mKeyCasePopupWindow.dismiss();
                            onBackToHomeFragment();
                        }
                    });
                    mKeyCasePopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;

        }
    }

    /**
     * 判断Gps是否可用
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen = false;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return isOpen;
        }
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only granted entries are forwarded. A denial does nothing here, so no popup appears.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 将每个Tab中的文字/图标复位，复位之后再进行选中的文字/图标切换
     */
    private void resetImgs() {
        mTabImgHome.setImageResource(R.drawable.ic_tab_home_normal);
        mTabImgKeyCase.setImageResource(R.drawable.ic_tab_keycase_normal);
        mTabImgProfile.setImageResource(R.drawable.ic_tab_profile_normal);

        // 文字改成灰色;
        mTabTextHome.setTextColor(Color.parseColor("#999999"));
        mTabTextKeyCase.setTextColor(Color.parseColor("#999999"));
        mTabTextProfile.setTextColor(Color.parseColor("#999999"));

        // 电梯tab图片;
        mTabImgElevator.setImageResource(R.drawable.ic_tab_elevator_normal);
        mTabTextElevator.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Undoes what onCreate set up: both receivers, the lock SDK, the Linphone listener and the
     * online flag. It also ends the current call and cancels HTTP requests tied to this context.
     */
    @Override
    protected void onDestroy() {
        //取消注册广播
        unregisterReceiver(mManager);
        unregisterReceiver(alarmNotifyReceiver);

        offalSDK.destroy();

        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            LinphoneCall call = lc.getCurrentCall();
            if (call != null) {
                lc.terminateCall(call);
            }
            lc.removeListener(mListener);
        }
        super.onDestroy();
        Log.e(TAG, "============ onDestroy call ============");
        AppContext.setIsOnline(false); // 标记应用切换之前的在线状态
        ApiHttpClient.cancelAll(this);

        // This stops the sensor and drops the helper, whose listener is bound to this activity, so
        // a later startShake creates a new one.
        closeShake();
        mShakeHelper = null;
    }

    /**
     * Used by the popup's close handler to reset all tabs and show the home fragment.
     */
    public void onBackToHomeFragment() {
        resetImgs();
        select(TAB_HOME);
        mCurrentTab = TAB_HOME;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the background instead of finishing. The activity, its listeners
        // and any current call therefore stay alive, and onDestroy is not triggered by back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.moveTaskToBack(false);
            return true;
        } return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null for a null context or key, for missing metadata, for a missing key, or when the
     * package lookup fails.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

            Log.e(TAG , "error " + e.getMessage());
        }
        return apiKey;
    }

    public static final void acquireScreen() {
        PowerManager pm = ((PowerManager) AppContext.getInstance().getSystemService(Context.POWER_SERVICE));
        boolean interactive = pm.isScreenOn(); // if the screen is off then turn it on
        // A wake lock is taken only when the screen is off, so an incoming call lights the
        // display. It lets go by itself after ten seconds.
        if (!interactive) {
            int flags = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            PowerManager.WakeLock wl = pm.newWakeLock(flags, ":Tag");
            wl.acquire(10 * 1000L);
        }
    }

    @SuppressLint("NewApi")
    public static final void disableKeyguard() {
        KeyguardManager mKeyguardManager = (KeyguardManager) AppContext.getInstance().getSystemService(Context.KEYGUARD_SERVICE);

        boolean isKeyguardUp = mKeyguardManager.isKeyguardLocked();
        if (!isKeyguardUp) {
            return;
        }
        KeyguardManager.KeyguardLock keyguardLock = mKeyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }

    /**
     * The answer to this request arrives in mGetTenantsHandler. Until then, the check-in flag
     * keeps whatever value AppContext already holds.
     */
    private void getIsCheckIn() {
        RemoteWebApi.getTenants(AppContext.getAccessToken(), mGetTenantsHandler);
    }

    /**
     * Keeps only rooms marked effective and uses that count to choose the path. For example, three
     * rooms with two effective open the choice dialog with two entries. One effective room is
     * summoned directly, and none gives a failure toast. A success with a status other than 200
     * only closes the spinner.
     */
    private final AsyncHttpResponseHandler mGetRoomsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            Log.e(TAG, "mGetRoomsHandler statusCode = " + statusCode + " resonse = " + StringUtils.byte2String(bytes));
            dismissDownKey();

            if (statusCode == HttpStatus.SC_OK) {
                String result = StringUtils.byte2String(bytes);
                Gson gson = new Gson();
                Type type = new TypeToken<List<RoomsBean>>(){}.getType();

                roomsBeanList = gson.fromJson(result, type);

                // 建立一个有效的房屋列表;
                List<RoomsBean> validRoomList = new ArrayList<>();
                Log.e(TAG, "roomsList.size = " + roomsBeanList.size());
                for (int j = 0; j < roomsBeanList.size(); j++) {
                    if (roomsBeanList.get(j).getIsEffective()) {
                        validRoomList.add(roomsBeanList.get(j));
                    }
                }

                Log.e(TAG, "有效房屋数量: " + validRoomList.size());
                if (validRoomList.size() == 1) {
                    // 只有一个有效房屋，直接发送召唤
                    Log.e(TAG, "招梯到房屋:" + validRoomList.get(0).getStructureDirectory());
                    RemoteWebApi.summonElevator(AppContext.getAccount(), AppContext.getTenantCode(), validRoomList.get(0).getStructureDirectory(), mSummonElevatorHandler);
                } else if (validRoomList.size() > 1){
                    // 有多个有效房屋，需要弹出下拉框进行选择
                    showRoomsChoiceDialog(validRoomList);
                } else {
                    AppContext.showToast(R.string.tip_room_for_elevator_failed);
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            Log.e(TAG, "mGetRoomsHandler->onFailure called, statusCode = " + statusCode);
            dismissDownKey();

            AppContext.showToast(R.string.tip_room_for_elevator_failed);
        }
    };

    /**
     * A 405 status is reported as missing permission. Every other failure, including no response,
     * gets the generic summon-failed toast.
     */
    private AsyncHttpResponseHandler mSummonElevatorHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            Log.e(TAG, "mSummonElevatorHandler, onSuccess, statusCode = " + statusCode + " response = " + StringUtils.byte2String(bytes));
            AppContext.showToast(R.string.tip_call_elevator_success);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "mSummonElevatorHandler, onFailure, statusCode = " + statusCode+ " response = " + StringUtils.byte2String(bytes));
            if (statusCode == HttpStatus.SC_METHOD_NOT_ALLOWED) {
                // 无操作权限
                AppContext.showToast(R.string.tip_operation_not_permitted);
            } else {
                AppContext.showToast(R.string.tip_call_elevator_failed);
            }
        }
    };

    // 获取租客信息
    private final AsyncHttpResponseHandler mGetTenantsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            TLog.e(StringUtils.byte2String(bytes));
            Log.e(TAG, "mGetTenantsHandler->onSuccess called, statusCode = " + statusCode + " response = " + StringUtils.byte2String(bytes));
            if (statusCode == HttpStatus.SC_OK) {
                AppContext.setIsCheckIn(true);

                String result = StringUtils.byte2String(bytes);
                Log.e(TAG, "获取租户信息: " + result);
                Gson gson = new Gson();
                List<TenantBean> tenantList = new ArrayList<>();
                Type type = new TypeToken<List<TenantBean>>(){}.getType();

                tenantList = gson.fromJson(result, type);

                // 针对所有的TenantCode + 小区标签，进行公告订阅;
                for (TenantBean tenantBean : tenantList) {
                    String[] villageCode = tenantBean.getVillageDirectorys();

                    if (villageCode != null) {
                        String tags[] = new String[villageCode.length];

                        for (int j = 0; j < villageCode.length; j++) {
                            String tag = tenantBean.getTenantCode() + "-3-" + villageCode[j];
                            Log.e(TAG, "订阅公告标签: " + tag);
                            tags[j] = tag;
                        }

                        PushAgent.getInstance(HomeActivity.this).getTagManager().addTags(new TagManager.TCallBack() {
                            @Override
                            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                                Log.e(TAG, "订阅公告标签: isSuccess = " + isSuccess + " result" + result.toString());
                            }
                        }, tags);
                    }
                }

            }  else if (statusCode == HttpStatus.SC_NO_CONTENT) {
                // 未入住
                AppContext.setIsCheckIn(false);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "mGetTenantsHandler->onFailure called, statusCode = " + statusCode + " response = " + StringUtils.byte2String(bytes));
        }
    };

    /**
     * Used when a check-in-gated tab is tapped by a user who is not checked in, sending them to
     * the profile tab.
     */
    public void switch2Mine() {
        // 将所有的图标、文字的颜色设置为未选中颜色
        resetImgs();

        // 设定为选中的我;
        select(TAB_PROFILE);
        mCurrentTab = TAB_PROFILE;
    }

    // 点击tab时检查当前登录状态设置logo颜色
    @Override
    public void check() {
        FragmentManager fm = getSupportFragmentManager();
        BaseFragment bFragment;
        bFragment = (BaseFragment) fm.findFragmentByTag(TAB_HOME);
        if (bFragment != null) {
            bFragment.Check();
        }
        bFragment = (BaseFragment) fm.findFragmentByTag(TAB_PROFILE);
        if (bFragment != null) {
            bFragment.Check();
        }
    }

    // 蓝牙开锁相关;

    private BleOpenDoor bleOpenDoor;
    /**
     * Obtained and initialized in onCreate and destroyed in onDestroy.
     */
    private OffalSDK offalSDK;

    /**
     * Shows a toast for every unlock result. A failure sets opDoorSuc to true, which lets the next
     * shake pass the 10-second throttle at once.
     */
    private FVListener fvListener = new FVListener() {

        @Override
        public void onDeviceUnLock(boolean success, int code) {
            AppContext.showToast(codeToMsg(code));

            if (!success) {
                if (!BleOpenDoor.opDoorSuc) {
                    Log.e(TAG, "开锁不成功");
                    BleOpenDoor.opDoorSuc = true;
                }
            }
        }
    };

    /**
     * Codes 1 through 6 map to specific failure texts, for example 3 gives the device-not-found
     * text. Every other value, including 0, falls through to the success text.
     */
    final String codeToMsg(int code) {
        switch (code) {
            case 1:
                return "错误的协议";
            case 2:
                return "蓝牙未启用";
            case 3:
                return "找不到设备";
            case 4:
                return "未知错误";
            case 5:
                return "连接失败";
            case 6:
                return "操作超时";
        }

        return "开锁成功";
    }
}
