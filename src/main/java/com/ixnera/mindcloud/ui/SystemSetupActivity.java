/*
 * Settings screen built from a preference XML with checkbox rows. onCreate loads the rows, then
 * asks the server for the notification settings, and the response handler ticks the alarm, notice
 * and ad boxes to match. Turning the alarm box on or off sends the new value back through
 * mAlarmHandler. The BLE box switches the Bluetooth radio on or off and shows or hides two
 * sub-options in the local category. Those sub-options set the static BleOpenDoor.isNetOpFirst
 * flag and start or stop shake handling in HomeActivity.
 */
package com.ixnera.mindcloud.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppConfig;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.NotificationConfigBean;
import com.ixnera.mindcloud.ble.BleOpenDoor;
import com.ixnera.mindcloud.ble.BluetoothLeManager;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.ixnera.mindcloud.widget.SystemSetCheckboxPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

/**
 *
 * @ClassName:SystemSetupActivity
 *
 * @PackageName:com.ixnera.mindcloud.ui
 *
 * @Description: 系统设置
 *
 */
public class SystemSetupActivity extends PreferenceActivity {

    private final static String TAG = "SystemSetupActivity";
    /**
     * Notification type codes as the server reports them; setNotificationConfig ignores any other
     * code, so an entry with type 2 changes no checkbox.
     */
    private static final int ALARM_MSG = 1;
    private static final int NOTICE_MSG = 3;
    private static final int AD_MSG = 4;
    /**
     * Each checkbox field is bound in addPreferences and must be bound before
     * mGetNotificationConfigHandler runs, because the handler writes to them.
     */
    private SystemSetCheckboxPreference alarmCheckboxSet;
    private SystemSetCheckboxPreference noticeCheckboxSet;
    private SystemSetCheckboxPreference adCheckboxSet;
    private SystemSetCheckboxPreference bootCheckboxSet;
    private SystemSetCheckboxPreference backgroundCheckboxSet;
    private SystemSetCheckboxPreference bleCheckboxSet;

    private TextView mTitleTextView;
    private View mBackView;

    private HomeActivity homeActivity = new HomeActivity();
    /**
     * The two BLE sub-options stay in the local category only while BLE mode is on; the fields
     * keep them even after they are removed, so they can be added back.
     */
    private SystemSetCheckboxPreference blePrioCheckbosSet;
    private SystemSetCheckboxPreference bleShakeCheckbosSet;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemset_pref_layout_setting);
        // The transparent selector hides the list's highlight when a row is pressed.
        getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        initActionBar();

        // addPreferences must run before the request below, so the checkbox fields are set when
        // the response arrives on the main thread.
        addPreferences();
        RemoteWebApi.getNotificationConfig(AppContext.getAccount(),
                AppContext.getAccessToken(), mGetNotificationConfigHandler);
    }

    /**
     * Sets the checkbox that matches one server entry. For example, type 3 with enabled true ticks
     * the notice box, and unknown types fall through the switch unchanged.
     */
    private void setNotificationConfig(int notificationType, Boolean enabled){
        switch (notificationType) {
            case ALARM_MSG:
                alarmCheckboxSet.setChecked(enabled);
                break;
            case NOTICE_MSG:
                noticeCheckboxSet.setChecked(enabled);
                break;
            case AD_MSG:
                adCheckboxSet.setChecked(enabled);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void addPreferences() {

        // The XML must define every key looked up below; findPreference returns null for a missing
        // key and the casts and calls that follow would then fail.
        addPreferencesFromResource(R.xml.pref_systemset_notification);

        // The category is final because the BLE listeners capture it to add and remove the
        // sub-options later.
        final PreferenceGroup localGroup = (PreferenceGroup) findPreference(getString(R.string.category_local));
        alarmCheckboxSet = (SystemSetCheckboxPreference) findPreference(getString(R.string.pref_alarm_anp_key));
        alarmCheckboxSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Only the alarm switch is sent to the server. A failed request only logs, and the
                // switch keeps the user's new state.
                RemoteWebApi.setNotificationConfig(SystemSetupActivity.this,
                        AppContext.getAccount(), ALARM_MSG,isChecked,
                        AppContext.getAccessToken(), mAlarmHandler);
            }
        });
        noticeCheckboxSet = (SystemSetCheckboxPreference)findPreference(getString(R.string.pref_notice_anp_key));
        noticeCheckboxSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        adCheckboxSet = (SystemSetCheckboxPreference)findPreference(getString(R.string.pref_ad_anp_key));
        adCheckboxSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        bootCheckboxSet = (SystemSetCheckboxPreference)findPreference(getString(R.string.pref_boot_anp_key));
        bootCheckboxSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        backgroundCheckboxSet = (SystemSetCheckboxPreference)findPreference(getString(R.string.pref_background_anp_key));
        backgroundCheckboxSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // All three BLE rows are looked up before the mode check, so the references exist whether
        // the rows end up shown or removed.
        bleCheckboxSet = (SystemSetCheckboxPreference)findPreference(getString(R.string.pref_ble_key));
        blePrioCheckbosSet = (SystemSetCheckboxPreference)findPreference(getString(R.string.pref_ble_prio));
        bleShakeCheckbosSet = (SystemSetCheckboxPreference)findPreference(getString(R.string.pref_ble_shake));
        // The stored BLE mode decides whether the sub-options start visible; when it is off they
        // are removed and get no listeners until the BLE box is ticked.
        if(AppConfig.getAppConfig(this).getBleMode()) {
            localGroup.addPreference(blePrioCheckbosSet);
            localGroup.addPreference(bleShakeCheckbosSet);
            blePrioCheckbosSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The static flag is shared with BleOpenDoor, so the choice takes effect for
                    // the whole app as soon as the box changes.
                    BleOpenDoor.isNetOpFirst = isChecked;
                    Log.e(TAG,"状态改变1");
                }
            });
            bleShakeCheckbosSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        HomeActivity.openShake();
                    }else{
                        HomeActivity.closeShake();
                    }
                }
            });

        } else {
            localGroup.removePreference(blePrioCheckbosSet);
            localGroup.removePreference(bleShakeCheckbosSet);
        }
        bleCheckboxSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Builds below API 18 (JELLY_BEAN_MR2) have no BLE support, so the switch is
                // forced back off, a toast explains why and nothing else is done.
                if (isChecked && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)){
                    bleCheckboxSet.setChecked(false);
                    AppContext.showToast(R.string.not_support_cursys);
                    return;
                }
                // The radio is only switched when its state differs from the box, so ticking the
                // box with Bluetooth already on sends no request.
                if (!BluetoothLeManager.getInstance(SystemSetupActivity.this).isBluetoothEnabled()
                        && isChecked){
                    BluetoothLeManager.getInstance(SystemSetupActivity.this).trueOnBluetooth();
                }
                if (BluetoothLeManager.getInstance(SystemSetupActivity.this).isBluetoothEnabled()
                        && !isChecked){
                    BluetoothLeManager.getInstance(SystemSetupActivity.this).trueOffBluetooth();
                }
                // Unticking hides both sub-options and stops shake at once, whatever the shake box
                // shows.
                if (!isChecked){
                    localGroup.removePreference(blePrioCheckbosSet);
                    localGroup.removePreference(bleShakeCheckbosSet);
                    HomeActivity.closeShake();
                } else {
                    // Shake restarts only if the stored shake mode is set, so ticking BLE does not
                    // turn shake on by itself.
                    if (AppConfig.getAppConfig(SystemSetupActivity.this).getShakeMode())
                        HomeActivity.openShake();
                    localGroup.addPreference(blePrioCheckbosSet);
                    localGroup.addPreference(bleShakeCheckbosSet);
                    // The listeners are attached here as well because, if BLE mode was off at
                    // start, the sub-options never received listeners in the first branch;
                    // attaching them again replaces any earlier listener.
                    blePrioCheckbosSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            BleOpenDoor.isNetOpFirst = isChecked;
                        }
                    });
                    bleShakeCheckbosSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                HomeActivity.openShake();
                            else
                                HomeActivity.closeShake();
                        }
                    });
                }
            }
        });
    }
    /**
     * Parses the body as a JSON array of NotificationConfigBean and applies each entry in order.
     * For example, [{type 1, enabled true}, {type 4, enabled false}] ticks the alarm box and
     * unticks the ad box, and the notice box keeps its current state.
     */
    private final AsyncHttpResponseHandler mGetNotificationConfigHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mHandler statusCode = " + statusCode);
            // Any success code other than 200 is logged and ignored, leaving the checkboxes as the
            // XML or stored preferences set them.
            if (statusCode == 200) {
                TLog.e(StringUtils.byte2String(responseBody));
                Gson gson = new Gson();
                String json = StringUtils.byte2String(responseBody);
                Type type = new TypeToken<List<NotificationConfigBean>>(){}.getType();
                List<NotificationConfigBean> notificationConfigBeans = gson.fromJson(json, type);

                for(int i=0; i<notificationConfigBeans.size(); i++) {
                    setNotificationConfig(notificationConfigBeans.get(i)
                            .getNotificationType(), notificationConfigBeans.get(i).getEnabled());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            // On failure nothing is shown to the user; the checkboxes keep their local states.
            Log.e(TAG, "xx statusCode = " + statusCode);
        }
    };
    /**
     * Handles the reply to an alarm change and only logs the status and, on 200, the body.
     */
    private final AsyncHttpResponseHandler mAlarmHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mHandler statusCode = " + statusCode);
            if (statusCode == 200) {
                TLog.e(StringUtils.byte2String(responseBody));
            }
        }

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "xx statusCode = " + statusCode);
        }
    };

    /**
     * Needs the content view set first (onCreate calls setContentView before this), otherwise both
     * findViewById calls return null.
     */
    private void initActionBar() {
        mBackView = findViewById(R.id.btn_back);
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button behaves like the system back key and closes the screen.
                onBackPressed();
            }
        });

        mTitleTextView = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTextView.setText(R.string.system_set_topbar_title);
    }
}
