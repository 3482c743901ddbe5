/*
 * Lists the account's door units in a grid and returns the user to the call screen when an
 * outgoing call is active. initData requests the unit list with the account, tenant code and token
 * from AppContext. The handler replaces the list and builds a new adapter for each successful
 * response. onResume looks only at the first current call and reopens InCallActivity, with video
 * off, when that call is outgoing and its media is running or resuming.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.GridView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.DoorMonitorListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.ui.linphone.InCallActivity;
import com.ixnera.mindcloud.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sipphone.sdk.SipCoreManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;

/**
 * 门口机监视界面
 */
public class MonitorActivity extends BaseActivity {

    private static final String TAG = "MonitorActivity";
    private GridView myGridView;
    private DoorMonitorListAdapter adapter;
    /**
     * Replaced by the parsed list on each 200 response instead of being filled in place.
     */
    private List<KeyBean> mKeyCaseItemList = new ArrayList<KeyBean>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_door_monitor;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_monitor);
        myGridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    public void initData() {
        getKeyCaseInfo();
    }

    private void getKeyCaseInfo() {
        RemoteWebApi.getKeyCase(AppContext.getAccount(), AppContext.getTenantCode(), AppContext.getAccessToken(), mGetKeyCaseHandler);
    }

    /**
     * 获取开锁信息接口
     */
    private final AsyncHttpResponseHandler mGetKeyCaseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mGetKeyCaseHandler statusCode = " + statusCode);
            // Clearing happens before the status check, so a non-200 success shows an empty grid.
            mKeyCaseItemList.clear();
            if (statusCode == 200) {
                String result = StringUtils.byte2String(responseBody);
                Gson gson = new Gson();
                ArrayList<KeyBean> keyList = new ArrayList<KeyBean>();
                // A TypeToken carries the generic list type, so Gson can turn the JSON array into
                // KeyBean items.
                Type type = new TypeToken<List<KeyBean>>() {
                }.getType();
                keyList = (ArrayList<KeyBean>) gson.fromJson(result, type);
                mKeyCaseItemList = keyList;
            }
            // A new adapter is built for every successful response, including the empty non-200
            // case.
            adapter = new DoorMonitorListAdapter(MonitorActivity.this, R.layout.key_list_item, mKeyCaseItemList);
            myGridView.setAdapter(adapter);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume call");
        // The core is checked for null before its call count is read; with no calls nothing
        // happens.
        if (SipCoreManager.getLcIfManagerNotDestroyedOrNull() != null
                && SipCoreManager.getLcIfManagerNotDestroyedOrNull().getCallsNb() > 0) {
            LinphoneCall call = SipCoreManager.getLc().getCalls()[0];
            LinphoneCall.State callState = call.getState();
            Log.e(TAG, "callState = " + callState);

            // Incoming calls and calls in any other state stay on this screen.
            if (call.getCallLog().getDirection() == CallDirection.Outgoing &&
                    (callState == LinphoneCall.State.StreamsRunning || callState == LinphoneCall.State.Resuming)) {
                Intent intent = new Intent(this, InCallActivity.class);
                intent.putExtra("VideoEnabled", false);
                startActivity(intent);
            }

        }
    }
}
