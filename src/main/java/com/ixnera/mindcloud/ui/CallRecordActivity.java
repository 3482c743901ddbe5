/*
 * Lists incoming calls from the SIP core's call log in a pull-to-refresh list. initView sets up
 * the list, the wait dialog and both pull indicators. initData fills the list through
 * getCallRecords, which rebuilds callLogs, toggles the empty-record tip, sets a fresh adapter and
 * hides the wait dialog. Pulling either way starts an AsyncTask that waits 800 ms and moves
 * mCurrentPageNum. The task then calls getCallRecords on the UI thread before ending the refresh
 * animation.
 */
package com.ixnera.mindcloud.ui;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.CallRecordListAdapter;
import com.ixnera.mindcloud.base.BaseActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sipphone.sdk.SipCoreManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCallLog;

public class CallRecordActivity extends BaseActivity {
    private static final String TAG = "CallRecordActivity";

    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout mTipsEmptyRecord;
    private CallRecordListAdapter mAdapter;
    /**
     * Page counter moved by the pull tasks: up by one on pull-up, and down by one on pull-down but
     * never below 1. getCallRecords does not read it, so both pulls reload the same full list.
     */
    private int mCurrentPageNum = 1;
    /**
     * Handed to each new adapter, then cleared and refilled on every reload.
     */
    private List<LinphoneCallLog> callLogs = new ArrayList<LinphoneCallLog>();

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_record;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_call_record);
        // Stays up until getCallRecords finishes and hides it.
        showWaitDialog(R.string.progress_update);

        mTipsEmptyRecord = (LinearLayout) findViewById(R.id.tips_empty_record);

        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down refresh and pull-up load-more, which are routed to the two
        // callbacks below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        initIndicator();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullDownToRefresh");
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Records when this refresh happened as the header's last-updated text, with date
                // and time abbreviated.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                new RefreshDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullUpToRefresh");
                new LoadMoreDataTask().execute();
            }
        });
    }

    private void initIndicator() {
        // (true, false) selects the header labels shown on pull-down, and (false, true) selects
        // the footer labels shown on pull-up.
        ILoadingLayout startLabel = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabel.setPullLabel(getString(R.string.tip_pull_to_refresh));
        startLabel.setRefreshingLabel(getString(R.string.tip_refreshing));
        startLabel.setReleaseLabel(getString(R.string.tip_relese_to_refresh));
        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.tip_loading_more));
        endLabels.setRefreshingLabel(getString(R.string.tip_is_loading));
        endLabels.setReleaseLabel(getString(R.string.tips_release_to_load));
    }

    @Override
    public void initData() {
        getCallRecords();
    }

    private void getCallRecords() {
        callLogs.clear();
        for (LinphoneCallLog log: Arrays.asList(SipCoreManager.getLc().getCallLogs())){
            // Only incoming calls are kept; outgoing entries are skipped.
            if (log.getDirection() == CallDirection.Incoming) {
                callLogs.add(log);
            }
        }
        // The tip is shown only when no incoming call exists and is hidden again once one appears.
        if (callLogs.isEmpty()) {
            mTipsEmptyRecord.setVisibility(View.VISIBLE);
        } else {
            mTipsEmptyRecord.setVisibility(View.GONE);
        }
        // A new adapter is created on each reload, bound to the same callLogs list.
        mAdapter = new CallRecordListAdapter(this, R.layout.call_record_list_item, callLogs);
        mPullRefreshListView.setAdapter(mAdapter);
        hideWaitDialog();
    }

    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Delays the reload so the refresh indicator stays visible for at least this long;
                // an interruption is printed and the task continues.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCurrentPageNum++;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so touching views here is allowed.
            // onRefreshComplete is needed to stop the pull-up indicator.
            getCallRecords();
            mPullRefreshListView.onRefreshComplete();
        }
    }

    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Example: page 3 becomes 2, while page 1 stays 1.
            if (mCurrentPageNum > 1) {
                mCurrentPageNum--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getCallRecords();
            // Without this call the pull-down header would keep spinning after the reload.
            mPullRefreshListView.onRefreshComplete();
        }
    }

}
