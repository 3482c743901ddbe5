/*
 * Keeps one list, mAnnouncementList, which the adapter holds by reference. The list request fills
 * it and refreshes the view, and a tap reads the tapped item's id from it. After every list
 * answer, success or failure, the empty tip is shown or hidden from the list's size.
 */
package com.ixnera.mindcloud.ui.linphone;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.NewPushMessageBean;
import com.ixnera.mindcloud.bean.PushMessageBean;
import com.ixnera.mindcloud.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 公告消息 (the home grid's message cell). Lists the announcements of
 * RemoteWebApi.getOfflineNotifications (a plain list of NewPushMessageBean: the request has no
 * paging, unlike the "ItemList" pages of the alarm records); a tapped one's
 * content comes from getNotificationContent (a PushMessageBean) and is shown in a dialog, and the
 * announcement is then marked read with setReceiveNotification.
 */
public class AnnouncementActivity extends BaseActivity {

    private static final String TAG = "AnnouncementActivity";

    private ListView mListView;
    private TextView mTipsEmpty;
    private CommonAdapter<NewPushMessageBean> mAdapter;
    /**
     * Final and never replaced, only cleared and refilled, because the adapter keeps this same
     * list object.
     */
    private final List<NewPushMessageBean> mAnnouncementList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_announcement;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_message);
        mTipsEmpty = (TextView) findViewById(R.id.tips_empty_announcement);
        mListView = (ListView) findViewById(R.id.announcement_list);
        // Each row shows the title and, when present, the time. String.replace turns every "T"
        // into a space, so an ISO date-time shows its date and time separated by a space.
        mAdapter = new CommonAdapter<NewPushMessageBean>(this, R.layout.announcement_list_item, mAnnouncementList) {
            @Override
            public void convert(ViewHolder holder, NewPushMessageBean item) {
                holder.setText(R.id.announcement_item_title, item.getMsgTitle());
                // A null time is skipped rather than passed to replace, which would throw.
                if (item.getOccurTime() != null) {
                    holder.setText(R.id.announcement_item_time, item.getOccurTime().replace("T", " "));
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mAnnouncementList directly; this matches the rows because
                // the adapter reads the same list.
                int userMessageId = mAnnouncementList.get(position).getUserMessageID();
                showWaitDialog();
                // Each tap gets a new handler carrying this id, so the later mark-read call goes
                // to the tapped item even if requests overlap.
                RemoteWebApi.getNotificationContent(userMessageId, AppContext.getAccessToken(),
                        new NotificationContentHandler(userMessageId));
            }
        });
    }

    @Override
    public void initData() {
        showWaitDialog();
        // Called from initData, so the list loads once each time the screen is created, with the
        // account and token read at that moment.
        RemoteWebApi.getOfflineNotifications(AppContext.getAccount(), AppContext.getAccessToken(),
                mGetOfflineNotificationsHandler);
    }

    /**
     * A 200 answer replaces the list; any other answer or a body that does not parse keeps it.
     */
    private final AsyncHttpResponseHandler mGetOfflineNotificationsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mGetOfflineNotificationsHandler statusCode = " + statusCode);
            hideWaitDialog();
            if (statusCode == 200) {
                try {
                    // TypeToken keeps the generic element type, so Gson builds NewPushMessageBean
                    // objects rather than maps.
                    List<NewPushMessageBean> list = new Gson().fromJson(StringUtils.byte2String(responseBody),
                            new TypeToken<List<NewPushMessageBean>>() {}.getType());
                    // The list is cleared only after parsing succeeds, so a malformed body leaves
                    // the old rows in place.
                    mAnnouncementList.clear();
                    mAnnouncementList.addAll(list);
                    // Needed because the adapter reads the list live and must redraw its rows.
                    mAdapter.notifyDataSetChanged();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // The tip follows the list, not the status, so it also shows after a non-200 answer
            // when nothing was loaded before.
            mTipsEmpty.setVisibility(mAnnouncementList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "mGetOfflineNotificationsHandler statusCode = " + statusCode);
            hideWaitDialog();
            // On failure, the old rows stay and the tip follows them.
            mTipsEmpty.setVisibility(mAnnouncementList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Shows the content of one announcement and, once shown, marks it read.
     */
    private class NotificationContentHandler extends AsyncHttpResponseHandler {
        /**
         * Id of the tapped announcement, fixed when the tap created this handler.
         */
        private final int mUserMessageId;

        NotificationContentHandler(int userMessageId) {
            mUserMessageId = userMessageId;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "NotificationContentHandler statusCode = " + statusCode);
            hideWaitDialog();
            // A non-200 success closes the dialog and shows nothing.
            if (statusCode != 200) {
                return;
            }
            PushMessageBean message;
            try {
                message = new Gson().fromJson(StringUtils.byte2String(responseBody), PushMessageBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return;
            }
            // Gson returns null for an empty body, so this check keeps the dialog from reading a
            // missing message.
            if (message == null) {
                return;
            }
            new AlertDialog.Builder(AnnouncementActivity.this)
                    .setTitle(message.getMsgTitle())
                    .setMessage(message.getMsgContent())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            // Mark-read is sent only after the dialog is built, so an announcement that failed to
            // load stays unread.
            RemoteWebApi.setReceiveNotification(mUserMessageId, AppContext.getAccessToken(), mSetReceiveNotificationHandler);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "NotificationContentHandler statusCode = " + statusCode);
            hideWaitDialog();
        }
    }

    /**
     * Mark-read results are only logged; the list is not reloaded, so a read announcement keeps
     * its row.
     */
    private final AsyncHttpResponseHandler mSetReceiveNotificationHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mSetReceiveNotificationHandler statusCode = " + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "mSetReceiveNotificationHandler statusCode = " + statusCode);
        }
    };
}
