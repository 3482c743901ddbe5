/*
 * Shows the user's temporary unlock codes in a swipeable list. getSecretCodeList fetches them, and
 * mGetSecretCodeHandler keeps only the codes whose end time passes the date check, then rebinds
 * the list. Each row's swipe menu can share a code as text, disable it on the server or show it as
 * a QR code in a dialog. After a disable succeeds the list is fetched again, so the row goes away.
 * initView must have bound mListView and mTipsEmptyRecord before the first response arrives,
 * because the handler writes to both.
 */
package com.ixnera.mindcloud.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.SecretCodeListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.SecretCodeBean;
import com.ixnera.mindcloud.util.EncodingHandler;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.ixnera.mindcloud.widget.swipemenulistview.SwipeMenu;
import com.ixnera.mindcloud.widget.swipemenulistview.SwipeMenuCreator;
import com.ixnera.mindcloud.widget.swipemenulistview.SwipeMenuItem;
import com.ixnera.mindcloud.widget.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ClassName:TempPasswordActivity
 *
 * @Description: 手机app临时密码界面
 *
 */
public class TempPasswordActivity extends BaseActivity {
    private final static String TAG = "TempPasswordActivity";
    /**
     * Raw list from the last fetch; the handler replaces it with the list Gson returns.
     */
    private List<SecretCodeBean> mSecretCodeList = new ArrayList<SecretCodeBean>();
    private LinearLayout mTipsEmptyRecord;
    private SwipeMenuListView mListView;
    private SecretCodeListAdapter mAdapter;
    /**
     * Codes still valid, in display order; the position from each swipe menu indexes into this
     * list, not mSecretCodeList.
     */
    private List<SecretCodeBean> mValidSecretCodeList = new ArrayList<SecretCodeBean>();

    /**
     * Bound again each time the QR dialog opens, so it always points at the latest dialog's image.
     */
    private ImageView mQRImageView;

    private final AsyncHttpResponseHandler mGetSecretCodeHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mGetSecretCodeHandler statusCode = " + statusCode);
            // Both lists are cleared before the status check, so a non-200 reply or a parse error
            // leaves them empty and the empty-list tip is shown.
            mSecretCodeList.clear();
            mValidSecretCodeList.clear();
            if (statusCode == 200) {
                String json = StringUtils.byte2String(responseBody);
                try
                {

                    JSONObject ret = new JSONObject(json);
                    // getString returns the ItemList array as JSON text, which Gson then parses
                    // into beans.
                    String items = ret.getString("ItemList");

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<SecretCodeBean>>(){}.getType();
                    mSecretCodeList = gson.fromJson(items, type);

                }
                catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            for (SecretCodeBean secretCodeBean : mSecretCodeList) {
                // Turns an end time such as "yyyy-MM-ddTHH:mm:ss.fff" into "yyyy-MM-dd HH:mm:ss"
                // by replacing the T and keeping the first 19 characters; a shorter string makes
                // substring throw.
                String endTimeStr = secretCodeBean.getValidEndTime().replace("T"," ").substring(0,19);
                String currentTimeStr = StringUtils.getDateString(new Date());
                long sinceEnd=StringUtils.calDateDifferent(endTimeStr,currentTimeStr);
                // Only codes for which calDateDifferent returns a negative value are kept for
                // display.
                if (sinceEnd<0) {
                    mValidSecretCodeList.add(secretCodeBean);
                }
            }
            // A new adapter is built over the filtered list on every response instead of updating
            // the old one.
            mAdapter = new SecretCodeListAdapter(TempPasswordActivity.this, R.layout.secret_code_list_item, mValidSecretCodeList);
            mListView.setAdapter(mAdapter);

            if (mValidSecretCodeList.isEmpty()) {
                mTipsEmptyRecord.setVisibility(View.VISIBLE);
            } else {
                mTipsEmptyRecord.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On failure the lists, adapter and empty-list tip are left as they were.
            Log.e(TAG, "statusCode = " + statusCode);
        }
    };

    /**
     * Handles the disable request. On success it fetches the list again; on failure it logs the
     * status and body.
     */
    private final AsyncHttpResponseHandler mPutSecretCodeHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            TLog.e("mPutSecretCodeHandler statusCode = " + statusCode);
            getSecretCodeList();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            TLog.e("statusCode = " + statusCode);
            Log.e(TAG,StringUtils.byte2String(responseBody));
        }
    };

    /**
     * Renders the code as a QR bitmap (size argument 600) into the dialog's image view; an empty
     * or null code is only logged and the image stays blank.
     */
    private void calculateOtp(String secretCode)
    {
        if (!TextUtils.isEmpty(secretCode))
        {
            try
            {
                Bitmap qr = EncodingHandler.createQRCode(secretCode,600);
                mQRImageView.setImageBitmap(qr);

            }
            catch (WriterException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.e(TAG," code is invalid.");
        }
    }
    /**
     * 设置
     */
    @Override
    protected void setupSave() {
        // The save action opens DoorDeviceActivity.
        Intent intent = new Intent(this, DoorDeviceActivity.class);
        startActivity(intent);
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_temp_pwd);
        setSaveText(R.string.apply);

        mTipsEmptyRecord = (LinearLayout) findViewById(R.id.tips_empty_record);

        mListView = (SwipeMenuListView) findViewById(R.id.pwd_list);
        // The menu items are added in the order share, delete, QR code, and that order gives the
        // index values handled in the click listener.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem shareItem = new SwipeMenuItem(
                        getApplicationContext());
                shareItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // Each item is 90 dp wide, converted to pixels for the screen density.
                shareItem.setWidth(dp2px(90));
                shareItem.setIcon(R.drawable.ic_action_share);
                menu.addMenuItem(shareItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);

                // create "qr code" item
                SwipeMenuItem qrItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                qrItem.setBackground(new ColorDrawable(Color.rgb(0x9D, 0xD6, 0x49)));
                // set item width
                qrItem.setWidth(dp2px(90));
                // set a icon
                qrItem.setIcon(R.drawable.ic_qr_code);
                // add to menu
                menu.addMenuItem(qrItem);
            }
        };

        // set creator
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is share, 1 is delete, 2 is QR code, following the order in which the
                // creator adds the items.
                switch (index) {
                    case 0:
                        // share
                        share(position);
                        break;
                    case 1:
                        // delete
                        delete(position);
                        // The request has not returned yet, so the row only goes away after the
                        // refetch in mPutSecretCodeHandler builds a new adapter.
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // qr code
                        getQrcode(position);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    /**
     * Converts dp to pixels for the current density and drops the fraction; for example, 90 dp at
     * density 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void initData() {
        // Loads the list once the screen is set up; it is reloaded after each successful disable.
        getSecretCodeList();
    }

    private void getSecretCodeList() {
        RemoteWebApi.getSecretCode(AppContext.getAccount(),
                AppContext.getTenantCode(), AppContext.getAccessToken(),
                mGetSecretCodeHandler);
    }

    /**
     * Sends the enabled state for one code ID; delete passes false, which disables the code on the
     * server.
     */
    private void setSecretCode(int unlockSecretCodeID, boolean enabled) {
        RemoteWebApi.putSecretCode(TempPasswordActivity.this,unlockSecretCodeID, enabled,
                AppContext.getTenantCode(), AppContext.getAccessToken(),
                mPutSecretCodeHandler);
    }

    private void getQrcode(int position) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(
                R.layout.show_qr_code_dialog, null);
        dialog.setView(view);
        dialog.show();
        // The dialog must be shown before this lookup, because AlertDialog installs its content
        // view on show and findViewById returns null before that.
        mQRImageView = (ImageView) dialog.findViewById(R.id.qr_code);
        calculateOtp(mValidSecretCodeList.get(position).getSecretCode());
    }

    private void delete(int position) {
        setSecretCode(mValidSecretCodeList.get(position).getUnlockSecretCodeID(), false);
    }

    private void share(int position) {
        // Builds one line of text from the device name, the labelled secret code and the labelled
        // end time, trimmed to 19 characters as in the list filter.
        String str = mValidSecretCodeList.get(position).getDeviceName() +
                "  " + this.getResources().getString(R.string.secret_code)  +
                mValidSecretCodeList.get(position).getSecretCode() +
                "  " + this.getResources().getString(R.string.valid_time) +
                mValidSecretCodeList.get(position).getValidEndTime().replace("T"," ").substring(0,19);
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, str);
        intent.setType("text/plain");
        // The chooser lets the user pick which app sends the text.
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean haveSetupSave() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temp_pwd;
    }
}
