/*
 * Shows the door access records for the tenant and access token held by AppContext in a
 * pull-to-refresh list. Loading starts from initData and from both pull gestures, and every path
 * calls getDoorRecords. Its shared response handler parses the reply, rebuilds the adapter and
 * toggles the empty-list hint. The two AsyncTasks only adjust the page counter, start the request
 * from a background thread after a short pause, and then close the pull indicator. The list itself
 * changes only when the handler runs.
 */
package com.ixnera.mindcloud.ui;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.AccessRecordListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.AccessRecordBean;
import com.ixnera.mindcloud.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorRecordActivity extends BaseActivity {

    private LinearLayout mTipsEmptyRecord;
    private PullToRefreshListView mPullRefreshListView;
    private AccessRecordListAdapter mAdapter;

    /**
     * Starts as an empty list so the adapter and the isEmpty check in the handler work even when
     * the first reply has a non-200 code or fails to parse; a successful parse replaces it with
     * the new list Gson builds.
     */
    private List<AccessRecordBean> mAccessRecordList = new ArrayList<>();

    /**
     * Page counter starting at 1; pull-down lowers it but never below 1, and each pull-up raises
     * it by one.
     */
    private int mCurrentPageNum = 1;
    private static final String TAG = "DoorRecordActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_door_record;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_door);
        // The dialog opened here is closed by mGetAccessRecordsHandler on both success and
        // failure.
        showWaitDialog(R.string.progress_update);

        mTipsEmptyRecord = (LinearLayout) findViewById(R.id.tips_empty_record);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pulling down from the top, handled by onPullDownToRefresh, and pulling up
        // from the bottom, handled by onPullUpToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        initIndicator();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                Log.e(TAG, "onPullDownToRefresh");
                // Builds the header's last-updated text from the current time with abbreviated
                // date and time, set before the refresh task starts.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new RefreshDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                Log.e(TAG, "onPullUpToRefresh");
                new LoadMoreDataTask().execute();
            }
        });
    }

    private void initIndicator() {
        // The (true, false) proxy addresses only the top loading layout, so these labels apply to
        // pull-down refresh.
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.tip_pull_to_refresh));
        startLabels.setRefreshingLabel(getString(R.string.tip_refreshing));
        startLabels.setReleaseLabel(getString(R.string.tip_relese_to_refresh));

        // The (false, true) proxy addresses only the bottom layout used for pull-up loading.
        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.tip_loading_more));
        endLabels.setRefreshingLabel(getString(R.string.tip_is_loading));
        endLabels.setReleaseLabel(getString(R.string.tips_release_to_load));
    }

    @Override
    public void initData() {
        getDoorRecords();
    }

    private void getDoorRecords() {
        // Every load path ends here; the reply goes to the single shared mGetAccessRecordsHandler,
        // so the last response to arrive decides what the list shows.
        RemoteWebApi.getAccessRecords(AppContext.getTenantCode(), AppContext.getAccessToken(), mGetAccessRecordsHandler);
    }

    private final AsyncHttpResponseHandler mGetAccessRecordsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mGetAccessRecordsHandler statusCode = " + statusCode);
            hideWaitDialog();
            // Only a 200 reply is parsed; any other success code leaves mAccessRecordList
            // unchanged, and the old list is shown again below.
            if (statusCode == 200) {
                String accessRecords = StringUtils.byte2String(responseBody);

                try {
                    // getString returns the ItemList value as text; for a reply like
                    // {"ItemList":[{...},{...}]} that is the array text "[{...},{...}]", which
                    // Gson then maps to AccessRecordBean objects.
                    String itemListStr = new JSONObject(accessRecords).getString("ItemList");

                    Gson gson = new Gson();
                    Type accessRecordType = new TypeToken<List<AccessRecordBean>>() {
                    }.getType();

                    mAccessRecordList = gson.fromJson(itemListStr, accessRecordType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A new adapter is built on each reply, so the shown list is replaced rather than
            // appended to.
            mAdapter = new AccessRecordListAdapter(DoorRecordActivity.this, R.layout.door_record_list_item, mAccessRecordList);
            mPullRefreshListView.setAdapter(mAdapter);

            // The empty-record hint is visible only while the current list has no entries.
            if (mAccessRecordList.isEmpty()) {
                mTipsEmptyRecord.setVisibility(View.VISIBLE);
            } else {
                mTipsEmptyRecord.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "## statusCode = " + statusCode);
            // On failure only the dialog is closed; the list and the hint keep their previous
            // state.
            hideWaitDialog();
        }
    };

    // 刷新的异步任务
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Waits 800 ms on the worker thread before the request; an interruption just
                // prints the trace and continues.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Keeps the counter at 1 or more: from 3 it goes to 2, from 1 it stays 1.
            if (mCurrentPageNum > 1) {
                mCurrentPageNum--;
            }
            getDoorRecords();
            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns and collapses the header; the records
         * themselves are applied separately by the shared handler.
         */
        @Override
        protected void onPostExecute(Void result) {
            // 告诉 PullToRefreshListView 数据刷新会调用本方法（切记）
            mPullRefreshListView.onRefreshComplete();
        }
    }

    // 加载更多的异步任务
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Raises the counter by one on each pull-up, for example from 1 to 2, with no upper
            // bound.
            mCurrentPageNum++;
            getDoorRecords();

            return null;
        }

        /**
         * Collapses the footer after the task; the new records are applied by the shared handler,
         * not here.
         */
        @Override
        protected void onPostExecute(Void result) {
            // 告诉 PullToRefreshListView 数据刷新会调用本方法（切记）
            mPullRefreshListView.onRefreshComplete();
        }
    }
}
