/*
 * Runs a door-open shortcut without showing any UI: it reads a key index from the launching intent
 * and finishes itself inside onCreate. With BLE mode on and no network, it opens the door over
 * Bluetooth using the key list saved on the device, at most once per ten seconds. Otherwise it
 * logs in with the stored account and decoded password, fetches the key list, starts SipService,
 * and opens the chosen key over the network or through BleOpenDoor. That network path carries on
 * in its response handlers after the activity has finished.
 */
package com.ixnera.mindcloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppConfig;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.ble.BleOpenDoor;
import com.ixnera.mindcloud.service.SipService;
import com.ixnera.mindcloud.util.CyptoUtils;
import com.ixnera.mindcloud.util.ListDataSave;
import com.ixnera.mindcloud.util.NetUtils;
import com.ixnera.mindcloud.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutActivity extends Activity {
    /**
     * Key list indexed by mCurrentKey; it is filled from local storage on the offline BLE path, or
     * replaced by the server's list in mGetKeyCaseHandler.
     */
    private List<KeyBean> mKeyCaseItemList = new ArrayList<>();
    /**
     * Position in the key list to open; it stays 0 when the intent has no extras or lacks an index
     * entry.
     */
    private int mCurrentKey = 0;
    /**
     * Static, so the ten-second throttle covers every instance of this activity in the process,
     * since each shortcut tap creates a new one.
     */
    private static long lastClickTime; // 记录上一次点击时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("baba","ShortcutActivity  onCreate ");
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null)
            mCurrentKey = getIntent().getExtras().getInt("index");

        if (AppConfig.getAppConfig(this).getBleMode() && !NetUtils.isConnected()) {
            long timeDelay = 10000;

            long currentTime = System.currentTimeMillis();
            long time = currentTime-lastClickTime;
            // Only an accepted attempt moves lastClickTime. A tap 12,000 ms after the last
            // accepted one proceeds and resets it; a tap 4,000 ms after is only logged, so the
            // window still counts from the last accepted tap.
            if (time < timeDelay) {
                Log.e("baba","5秒内");
            } else {
                lastClickTime = currentTime;
                ListDataSave listDataSave = new ListDataSave(this, "ckeyPopup");
                mKeyCaseItemList = listDataSave.getDataList("KeyBean");
                BleOpenDoor bleOpenDoor = new BleOpenDoor(this, mKeyCaseItemList);
                bleOpenDoor.openLockMultiMode(mCurrentKey);
            }
        } else {
            // Decodes the stored password with the same key that ResetPwdActivity used to encode
            // it.
            String password = CyptoUtils.decode("freeviewApp", AppContext.getPwd());
            RemoteWebApi.login(AppContext.getAccount(), password, mLoginHandler);

        }
        // Runs on both paths without waiting for a result; the pending HTTP handlers still fire
        // afterwards.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Throws if pos is outside the list. It uses the account, tenant and access token held in
     * AppContext, not the token that mLoginHandler just read.
     */
    private void openLock(int pos) {
        KeyBean keyBean = mKeyCaseItemList.get(pos);

        RemoteWebApi.unLock(AppContext.getAccount(), AppContext.getTenantCode(), keyBean.getLocalDirectory(), AppContext.getAccessToken(), mUnlockHandler);
    }

    private final AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            Log.e("mLoginHandler",""+statusCode);
            if (statusCode == 200) {
                try {
                    String responseString = StringUtils.byte2String(responseBody);
                    JSONObject obj = new JSONObject(responseString);
                    String accessToken = obj.getString("access_token");

                    String scope = obj.getString("scope");
                    // The tenant is the text before the first colon of the first space-separated
                    // scope token, so "t1:app t1:sip" gives "t1". Unlike ResetPwdActivity, it is
                    // taken even from a single-token scope, and it is passed on rather than saved.
                    String tenantCode = scope.split(" ")[0].split(":", 2)[0];
                    RemoteWebApi.getKeyCase(AppContext.getAccount(), tenantCode, accessToken, mGetKeyCaseHandler);
                    // SipService is started right after the key-list request is sent, whatever
                    // that request's outcome.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClass(ShortcutActivity.this, SipService.class);
                    startService(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };

    private final AsyncHttpResponseHandler mGetKeyCaseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] dataBytes) {
            // The list is cleared on every success callback, so a non-200 status leaves it empty
            // and no door is opened.
            mKeyCaseItemList.clear();
            Log.e("mGetKeyCaseHandler",""+statusCode);

            if (statusCode == 200) {
                String dataString = StringUtils.byte2String(dataBytes);
                Gson gson = new Gson();
                List<KeyBean> listTemp = gson.fromJson(dataString, new TypeToken<List<KeyBean>>() {
                }.getType());
                Log.e("mGetKeyCaseHandler",listTemp.toString());

                mKeyCaseItemList = listTemp;
                // BLE mode off: over the network (openLock); on: BleOpenDoor, which takes the
                // network itself when isNetOpFirst is set.
                if (!AppConfig.getAppConfig(ShortcutActivity.this).getBleMode()) {
                    openLock(mCurrentKey);
                } else {
                    BleOpenDoor bleOpenDoor = new BleOpenDoor(ShortcutActivity.this, mKeyCaseItemList);
                    bleOpenDoor.openLockMultiMode(mCurrentKey);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };

    private final AsyncHttpResponseHandler mUnlockHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] dataBytes) {
            if (statusCode == 200) {
                AppContext.showToast(R.string.keycase_openlock_success);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {

        }
    };
}
