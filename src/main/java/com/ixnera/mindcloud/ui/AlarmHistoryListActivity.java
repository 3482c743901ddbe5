/*
 * Fetches the account's alarm records from the server and shows one row per alarm, after merging
 * any later cleared or closed records into the alarm they belong to by message ID. initView
 * registers a receiver for the "ALARM_NoTIFY" action, cancels the app's notifications and sets up
 * a pull-to-refresh list. initData starts the first fetch. Each 200 reply rebuilds mAlarmItemList,
 * sorts it by occur time and installs a new adapter. The static isInshow flag is true from the
 * layout request until onDestroy. onDestroy also clears the app's alarm flag and broadcasts the
 * same action.
 */
package com.ixnera.mindcloud.ui;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.AlarmHistoryListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.PushMessageBean;
import com.ixnera.mindcloud.receiver.AlarmNotifyReceiver;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description :  Alarm History List activity
 */
public class AlarmHistoryListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "AlarmHistoryListActivity";
    /**
     * Used both as the receiver's filter and as the broadcast sent from onDestroy. Because the
     * receiver is unregistered first, only other registered receivers get that broadcast.
     */
    public static final String Action = "ALARM_NoTIFY";

    private NotificationManager mNotificationManager;

    private PullToRefreshListView mPullRefreshListView;
    private AlarmHistoryListAdapter mAdapter;
    private List<PushMessageBean> mAlarmItemList = new ArrayList<PushMessageBean>();

    /**
     * Changed by the refresh and load-more tasks before each fetch; it never drops below 1.
     */
    private int mCurrentPageNum = 1;
    /** 页面显示的记录总条数 */
    private int mRecordCount = 0;
    private AlarmNotifyReceiver alarmNotifyReceiver;
    /**
     * Public and static so that other classes can tell whether this list is currently open.
     */
    public static boolean isInshow=false;



    private LinearLayout mTipsEmptyRecord;
    @Override
    protected int getLayoutId() {
        isInshow=true;
        return R.layout.activity_alarm_history_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInshow=false;
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(alarmNotifyReceiver);
        AppContext.setAlarm(false);
        sendBroadcast(new Intent(Action));
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_alarm);

        alarmNotifyReceiver=new AlarmNotifyReceiver(alarmNotifyListener);
        IntentFilter filter=new IntentFilter();
        filter.addAction(Action);
        registerReceiver(alarmNotifyReceiver, filter);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only the alarm ones, as soon as the
        // list is opened.
        mNotificationManager.cancelAll();

        mTipsEmptyRecord = (LinearLayout)findViewById(R.id.tips_empty_record);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnItemClickListener(this);
        // Only the pull-down gesture is enabled, so onPullDownToRefresh and RefreshDataTask handle
        // user refreshes.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        initIndicator();
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(onRefreshListener2);
    }

    private AlarmNotifyReceiver.AlarmNotifyListener alarmNotifyListener =new AlarmNotifyReceiver.AlarmNotifyListener() {

        @Override
        public void Notify() {

        }
    };


    private void initIndicator() {
        // The arguments (true, false) select only the start (header) loading layout, so these
        // labels apply to pull-down.
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.tip_pull_to_refresh));
        startLabels.setRefreshingLabel(getString(R.string.tip_refreshing));
        startLabels.setReleaseLabel(getString(R.string.tip_relese_to_refresh));
    }

    @Override
    public void initData() {
        getAlarmRecords();
    }

    /**
     * Runs off the UI thread. It sleeps 800 ms, steps the page back and starts a fetch.
     * onPostExecute stops the refresh indicator once doInBackground returns, and the data arrives
     * later through mGetSafetyAlarmrecordsHandler.
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // Simulates a background job.
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Keeps the page at 1 or more: 3 becomes 2, but 1 stays 1.
            if (mCurrentPageNum > 1) {
                mCurrentPageNum--;
            }
            getAlarmRecords();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // Simulates a background job.
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Grows without an upper limit on each load-more.
            mCurrentPageNum++;
            getAlarmRecords();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullRefreshListView.onRefreshComplete();
        }
    }


    /** 下拉刷新监听 */
    private PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            // Update the LastUpdatedLabel
            String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            new RefreshDataTask().execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            new LoadMoreDataTask().execute();
        }
    };


    private void getAlarmRecords() {
        RemoteWebApi.getSafetyAlarmrecords(AppContext.getAccount(), AppContext.getAccessToken(), mGetSafetyAlarmrecordsHandler);
    }

    private final AsyncHttpResponseHandler mGetSafetyAlarmrecordsHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only 200 rebuilds the list; any other success status falls through to the empty-tip
            // check with the current list.
            if (statusCode == 200) {

                TLog.e(StringUtils.byte2String(responseBody));
                List<PushMessageBean> list = null;
                String jsonResult = StringUtils.byte2String(responseBody);
                String jsonStr = null;
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // "ItemList" holds the JSON array, and getString returns its text, which Gson
                    // then parses.
                    jsonStr = jsonObject.getString("ItemList");
                } catch (JSONException e) {
                    // A body that is not JSON or has no item list leaves the screen as it was.
                    e.printStackTrace();
                    return;
                }
                Gson gson = new Gson();
                list = gson.fromJson(jsonStr, new TypeToken<List<PushMessageBean>>() {}.getType());
                // Clearing first also empties the list held by the previous adapter before a new
                // list replaces it.
                mAlarmItemList.clear();
                mAlarmItemList = new ArrayList<PushMessageBean>();
                // Each map is keyed by message ID. When an ID appears twice in the same state, the
                // later record in the reply wins.
                Map<String, PushMessageBean> alarmMap = new HashMap<String, PushMessageBean>();
                Map<String, PushMessageBean> clearHandleMap = new HashMap<String, PushMessageBean>();
                Map<String, PushMessageBean> closedMap = new HashMap<String, PushMessageBean>();

                for (PushMessageBean msg : list) {
                    int handleState = msg.getProcessState();
                    switch (handleState) {
                        // Process state 1 marks the alarm itself, 2 a cleared record and 10 a
                        // closed record; any other state is dropped.
                        case 1:  // alarm
                            alarmMap.put(msg.getMsgID(), msg);
                            break;

                        case 2: // clear
                            clearHandleMap.put(msg.getMsgID(), msg);
                            break;

                        case 10:
                            closedMap.put(msg.getMsgID(), msg);
                            break;

                        default:
                            break;

                    }
                }

                // Merge the handling state into each alarm entry
                for (String msgID : alarmMap.keySet()) {
                    PushMessageBean closedMsg = closedMap.get(msgID);
                    if (closedMsg != null) {
                        PushMessageBean activeMsg = alarmMap.get(msgID);
                        activeMsg.setProcessState(10);
                        activeMsg.setHandleTime(closedMsg.getOccurTime());
                        mAlarmItemList.add(activeMsg);
                        continue;
                    }

                    PushMessageBean clearedMsg = clearHandleMap.get(msgID);
                    if (clearedMsg != null) {
                        PushMessageBean activeMsg = alarmMap.get(msgID);
                        activeMsg.setProcessState(2);
                        activeMsg.setHandleTime(clearedMsg.getOccurTime());
                        mAlarmItemList.add(activeMsg);
                        continue;
                    }

                    mAlarmItemList.add(alarmMap.get(msgID));
                }

                Collections.sort(mAlarmItemList, new Comparator<PushMessageBean>() {
                            public int compare(PushMessageBean lhs, PushMessageBean rhs) {
                                // Orders the time strings lexically, oldest first; for fixed-width
                                // "yyyy-MM-ddTHH:mm:ss" stamps this matches time order.
                                return lhs.getOccurTime().compareTo(rhs.getOccurTime());
                            }
                        }
                );

                mAdapter = new AlarmHistoryListAdapter(AlarmHistoryListActivity.this,
                        R.layout.alarm_history_list_item, mAlarmItemList);
                mPullRefreshListView.setAdapter(mAdapter);

            }

            // Also runs after non-200 replies, so the empty tip reflects whatever list is current.
            if (mAlarmItemList.isEmpty()) {
                    //无报警记录
                mTipsEmptyRecord.setVisibility(View.VISIBLE);
            } else {
                mTipsEmptyRecord.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item positions are one higher than list indexes, because the pull-to-refresh list counts
        // its header row first.
        int messageHandleState = mAlarmItemList.get(position - 1).getProcessState();
        Intent intent = new Intent();
        // Only states 1 and 10 open a screen. Other states ignore the click.
        if (messageHandleState == 1) { // 未处理
            intent.setComponent(new ComponentName(this, AlarmNotificationActivity.class));
            // The key "alarm_msg" matches the one AlarmNotificationActivity reads.
            intent.putExtra("alarm_msg", mAlarmItemList.get(position - 1));
            startActivity(intent);
        } else if (messageHandleState == 10) { // 已处理
            intent.setComponent(new ComponentName(this, AlarmHistoryDetailActivity.class));
            intent.putExtra("msg_detail", mAlarmItemList.get(position - 1));
            // With msg_type 0, the detail screen shows times only when both occur and process
            // times are set.
            intent.putExtra("msg_type", 0);
            startActivity(intent);
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
