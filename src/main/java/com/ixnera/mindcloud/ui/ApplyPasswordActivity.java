/*
 * Lets the user choose which checked doors get a temporary password and for how long, then posts
 * one request covering all of them. A wheel of six durations updates mCurIndex, and the apply
 * button's click handler turns that value into an end time through calTimeRang. The door list
 * comes from the "doorList" intent extra read in initData. The click handler builds one
 * SecretCodeBean per checked door into infos and sends them with the tenant code and access token.
 * mApplyHandler opens the temporary password screen on status 200, or shows the status code in a
 * toast on failure.
 */
package com.ixnera.mindcloud.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.bean.SecretCodeBean;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.widget.wheelview.LoopView;
import com.ixnera.mindcloud.widget.wheelview.OnItemSelectedListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class ApplyPasswordActivity extends BaseActivity {
    private static  final String TAG = ApplyPasswordActivity.class.getSimpleName();

    /**
     * Labels shown on the wheel in this order. Position i is reported as index i and stored as
     * mCurIndex i+1, which calTimeRang maps to half an hour, one hour, half a day, one day, one
     * week or one month.
     */
    private static final String[] TIME_RANG = {"半个小时", "一个小时", "半天", "一天", "一个星期",
                                                    "一个月"};
    /**
     * Kept as long so the duration products in calTimeRang are computed in long arithmetic. The
     * one-month case is 43200 minutes, or 2,592,000,000 ms, which is beyond the int range.
     */
    private static final long ONE_MINUTE = 60 * 1000;

    private List<SecretCodeBean> infos = new ArrayList<SecretCodeBean>();
    /**
     * One-based duration choice; it starts at 1 to match the wheel's initial position 0 (half an
     * hour).
     */
    private int mCurIndex = 1;

    /**
     * Replaced wholesale by the intent extra in initData; only entries whose isISChecked is true
     * are sent.
     */
    private ArrayList<KeyBean> mKeyCaseItemList = new ArrayList<>();
    private Button mApplyButton;

    private LoopView mTimeLoopView;
    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_pwd;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_temp_pwd);
        mApplyButton = (Button)findViewById(R.id.apply);
        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument is the fallback end time, now plus 30 minutes, which is returned
                // when mCurIndex is outside 1 to 6.
                long millis = calTimeRang(System.currentTimeMillis() + ONE_MINUTE*30);
                String startTime = StringUtils.getDateString(new Date());
                String endTime = StringUtils.getDateString(new Date(millis));
                // Cleared on each click so a repeated tap sends only the doors checked at that
                // moment, not copies left from earlier taps.
                infos.clear();
                for (KeyBean bean : mKeyCaseItemList) {
                    if (bean.isISChecked()) {
                        String deviceLocalDirectory = bean.getLocalDirectory();
                        SecretCodeBean item = new SecretCodeBean(deviceLocalDirectory, startTime, endTime, 1024);
                        infos.add(item);
                    }
                }
                // Sent even when no door is checked, in which case infos is empty.
                RemoteWebApi.postSecretCode(ApplyPasswordActivity.this, AppContext.getTenantCode(), infos, AppContext.getAccessToken(), mApplyHandler);
            }

            // 根据所选时长计算失效时间，未知选项时返回传入的默认值
            private long calTimeRang(long millis) {
                switch (mCurIndex) {
                    case 1:
                        millis = System.currentTimeMillis() + ONE_MINUTE*30;
                        break;
                    case 2:
                        millis = System.currentTimeMillis() + ONE_MINUTE*30*2;
                        break;
                    case 3:
                        // Choice 3: 30*2*12 = 720 minutes, twelve hours after the current time.
                        millis = System.currentTimeMillis() + ONE_MINUTE*30*2*12;
                        break;
                    case 4:
                        millis = System.currentTimeMillis() + ONE_MINUTE*30*2*12*2;
                        break;
                    case 5:
                        // Choice 5: 30*2*12*2*7 = 10080 minutes, seven days.
                        millis = System.currentTimeMillis() + ONE_MINUTE*30*2*12*2*7;
                        break;
                    case 6:
                        millis = System.currentTimeMillis() + ONE_MINUTE*30*2*12*2*30;
                        break;
                }
                return millis;
            }
        });

        mTimeLoopView = (LoopView) findViewById(R.id.time_wheelview);
        mTimeLoopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Wheel indices are zero-based while calTimeRang expects 1 to 6, hence the +1.
                mCurIndex = index + 1;
                Log.e(TAG, "mCurIndex = " +mCurIndex);
            }
        });

        ArrayList<String> items = new ArrayList<>();
        for (int i=0; i<TIME_RANG.length; i++) {
            // i is always below the array length, so the modulo returns i itself and the labels
            // are copied in order.
            items.add(TIME_RANG[i % TIME_RANG.length]);
        }
        mTimeLoopView.setNotLoop();
        mTimeLoopView.setItems(items);
        mTimeLoopView.setInitPosition(0);
        mTimeLoopView.setTextSize(22);
    }

    @Override
    public void initData() {
        mKeyCaseItemList = (ArrayList<KeyBean>)getIntent().getSerializableExtra("doorList");
    }

    private final AsyncHttpResponseHandler mApplyHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG , "statusCode = " + statusCode);
            // Only status 200 moves on; any other success code is logged and the screen stays
            // open.
            if (statusCode == 200) {
                Log.e(TAG, StringUtils.byte2String(responseBody));

                Intent i = new Intent(ApplyPasswordActivity.this, TempPasswordActivity.class);
                // 若目标 Activity 已在当前任务栈中，则清除其上方的 Activity
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Finishing removes this screen from the task, so going back from the password
                // list does not return here.
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG , "onFailure statusCode = " + statusCode);
            // Shows the raw HTTP status to the user; no retry is made.
            AppContext.showToast("error code = " + statusCode);
        }
    };

    /**
     * Shows the password in a non-cancelable dialog, so only its OK button dismisses it, and that
     * button also closes this screen.
     */
    private void showApplyResultDialog(String pwd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ApplyPasswordActivity.this);
        builder.setTitle(R.string.item_text_temp_pwd);
        builder.setMessage("申请成功，临时密码为：" + pwd);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

}
