/*
 * Shows one alarm message received as a serialized PushMessageBean under "msg_detail": its title,
 * its content and its time stamps, trimmed for display. The "msg_type" extra, which defaults to 0,
 * decides which time stamps are shown.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.PushMessageBean;

/**
 * @Description :  AlarmHistoryDetailActivity
 */
public class AlarmHistoryDetailActivity extends BaseActivity {

    private TextView mMsgTitleTextView;
    private TextView mMsgContentTextView;
    private TextView mAlarmTimeTextView;
    private TextView mDealTimeTextView;

    @Override
    public void initView() {

        setActionBarTitle(R.string.alarm_history_detail);
        mMsgTitleTextView = (TextView) findViewById(R.id.msg_title);
        mMsgContentTextView = (TextView) findViewById(R.id.msg_content);
        mAlarmTimeTextView = (TextView)findViewById(R.id.alarm_time);
        mDealTimeTextView = (TextView) findViewById(R.id.deal_time);
    }

    @Override
    public void initData() {
        Intent intent = this.getIntent();
        PushMessageBean msgBean = (PushMessageBean)intent.getSerializableExtra("msg_detail");
        int typeFlag = getIntent().getIntExtra("msg_type", 0);
        mMsgTitleTextView.setText(msgBean.getMsgTitle());
        mMsgContentTextView.setText(msgBean.getMsgContent());
        String occurTime = msgBean.getOccurTime();
        String processTime = msgBean.getProcessTime();
        // Type 2 shows only the occur time, under the deal-time label, in the alarm-time view.
        // Other types show nothing unless both times are present.
        if (typeFlag == 2) {
            if(occurTime != null) {
                // Replacing "T" and keeping the first 19 characters turns
                // "yyyy-MM-ddTHH:mm:ss.SSS" into "yyyy-MM-dd HH:mm:ss". A string shorter than 19
                // characters throws here.
                mAlarmTimeTextView.setText(getString(R.string.deal_time) + occurTime.replace("T", " ").substring(0, 19));
            }
        } else {
            if (occurTime != null && processTime != null) {
                mAlarmTimeTextView.setText(getString(R.string.alarm_time) + occurTime.replace("T", " ").substring(0, 19));
                mDealTimeTextView.setText(getString(R.string.deal_time) + processTime.replace("T", " ").substring(0, 19));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_history_detail;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
