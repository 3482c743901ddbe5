/*
 * Shows the single alarm passed in under "alarm_msg" in a swipe-menu list. The row's only menu
 * item, a red "deal alarm" button, asks the server to clear that alarm. initData adds the bean to
 * mAlarmItemList, the same list object that initView hands to the adapter, so the row appears
 * without a new adapter. A 200 reply empties the list and refreshes the adapter, and failures are
 * only logged.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.AlarmMsgListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.PushMessageBean;
import com.ixnera.mindcloud.widget.swipemenulistview.SwipeMenu;
import com.ixnera.mindcloud.widget.swipemenulistview.SwipeMenuCreator;
import com.ixnera.mindcloud.widget.swipemenulistview.SwipeMenuItem;
import com.ixnera.mindcloud.widget.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @Description :  Alarm Notification Activity
 */
public class AlarmNotificationActivity extends BaseActivity {

    private static final String TAG = "AlarmNotificationActivity";

    private AlarmMsgListAdapter adapter;
    private SwipeMenuListView mListView;
    /**
     * Never reassigned, so the adapter always sees the adds and clears made here.
     */
    private List<PushMessageBean> mAlarmItemList = new ArrayList<PushMessageBean>();


    private final AsyncHttpResponseHandler mClearMsgHandle = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mClearMsgHandle statusCode = " + statusCode);
            if (statusCode == 200) {
                AppContext.showToastShort(R.string.tip_info_deal_alarm_success);
                // Removes every row rather than only the swiped one; with the single row from
                // initData, the two are the same.
                mAlarmItemList.clear();
                adapter.update();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
        }
    };

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_alarm);
        mListView = (SwipeMenuListView) findViewById(R.id.alarm_listview);
        adapter = new AlarmMsgListAdapter(this, R.layout.alarm_notification_list_item, mAlarmItemList);
        mListView.setAdapter(adapter);

        // The menu holds one item, which appears as index 0 in onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "deal alarm" item
                SwipeMenuItem dealAlarmItem = new SwipeMenuItem(
                        AlarmNotificationActivity.this);
                // set item background
                dealAlarmItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00, 0x00)));
                // set item width
                dealAlarmItem.setWidth(dp2px(90));
                // set item title
                dealAlarmItem.setTitle(R.string.deal_alarm);
                // set item title fontsize
                dealAlarmItem.setTitleSize(18);
                // set item title font color
                dealAlarmItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(dealAlarmItem);
            }
        };

        // set creator
        mListView.setMenuCreator(creator);

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end

            }
        });

        // set MenuStateChangeListener
        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {

            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Position indexes mAlarmItemList directly, because this list has no header row.
                PushMessageBean messageBean = mAlarmItemList.get(position);
                switch (index) {
                    case 0:
                        // The server call takes the message's user message ID together with the
                        // current access token.
                        RemoteWebApi.clearAlarms(messageBean.getUserMessageID(), AppContext.getAccessToken(), mClearMsgHandle);
                        break;

                }
                return false;
            }
        });
    }


    /**
     * applyDimension multiplies by the screen density, and the cast truncates: 90 dp at density
     * 2.625 gives 236.25, which becomes 236.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void initData() {
        Intent intent = this.getIntent();
        PushMessageBean msgBean = (PushMessageBean)intent.getSerializableExtra("alarm_msg");
        mAlarmItemList.add(msgBean);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_notification;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
