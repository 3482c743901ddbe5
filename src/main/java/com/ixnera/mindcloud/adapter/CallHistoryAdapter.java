/*
 * Shows SIP call logs as rows with a direction icon, a readable date and the remote party's name,
 * and switches every row between a call button and a delete checkbox. Selection lives in cbox_map,
 * keyed by row position. setAllSelected followed by repeatSaveCboxMap fills it, setCheckBoxStatus
 * changes one entry, and removeItem deletes the checked logs from both the list and the SIP core.
 * Click handlers come from the hosting screen, which can read the address, position and username
 * tags that getView puts on each row. The logs themselves arrive through the base class setList.
 */
package com.ixnera.mindcloud.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.util.DateFormatUtils;
import com.ixnera.mindcloud.util.ScreenUtils;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipCoreUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCallLog;

/**
 * @Project:MindCloud
 * @Description:呼叫记录适配器
 */

public class CallHistoryAdapter extends ArrayListAdapter<LinphoneCallLog> {

    /**
     * When true, rows show checkboxes instead of the call button and become clickable for
     * selection.
     */
    private boolean                      isDelete = false;
    private AbsListView.LayoutParams     layoutParams;
    private Bitmap                       incomingCall;
    private Bitmap                       missedCall;
    private Bitmap                       outgoingCall;
    private boolean                      onlyDisplayMissedCalls;
    /**
     * Maps a row position to its checked state; the counting and removal loops read keys 0 to
     * size()-1, so all of those keys must be present before they run.
     */
    private HashMap<Integer, Boolean>    cbox_map;
    private View.OnClickListener         lvBtn_onClick;
    /**
     * Scratch list that removeItem fills and empties within a single call.
     */
    private List<LinphoneCallLog>        isChecked_callLogs;
    private View.OnClickListener         lvCbox_onClick;
    private boolean                      isAllSelected = false;
    /**
     * Row height in pixels, computed once from a screen-height scale and the display density, and
     * shared by every row through layoutParams.
     */
    private int                          layoutParamsValue;

    public CallHistoryAdapter(Activity context) {
        super(context);

        missedCall = BitmapFactory.decodeResource(context.getResources(), R.drawable.call_intercom_hisotry_listitem_call_status_missed);
        // The flag is still false at this point, so all three direction bitmaps are decoded once
        // and reused by every row.
        if (!onlyDisplayMissedCalls) {
            outgoingCall = BitmapFactory.decodeResource(context.getResources(), R.drawable.call_intercom_hisotry_listitem_call_status_outgoing);
            incomingCall = BitmapFactory.decodeResource(context.getResources(), R.drawable.call_intercom_hisotry_listitem_call_status_incoming);
        }
        cbox_map = new HashMap<>();
        isChecked_callLogs = new ArrayList<>();

        layoutParamsValue = (int) ((ScreenUtils.getLayoutParamsVauleByScreenHeightScale(0.081, 1)) * ScreenUtils.getScreenDensity());
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, layoutParamsValue);
    }

    public HashMap<Integer, Boolean> getCbox_map() {
        return cbox_map;
    }

    /**
     * Counts the entries set to true by walking positions 0 to size()-1; for example, a map
     * {0:true, 1:false, 2:true} gives 2. A position missing from the map fails when its value is
     * unboxed.
     */
    public int getDeleteCounts() {
        int counts = 0;
        for (int i = 0; i < cbox_map.size(); i++) {
            if (cbox_map.get(i)) {
                counts++;
            }
        }
        return counts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.call_intercom_history_listitem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.callDirection = (ImageView) convertView.findViewById(R.id.call_intercom_history_list_item_iv_callDirection);
            viewHolder.contact = (TextView) convertView.findViewById(R.id.call_intercom_history_list_item_tv_contact);
            viewHolder.timestamp = (TextView) convertView.findViewById(R.id.call_intercom_history_list_item_tv_timestamp);
            viewHolder.call = (ImageView) convertView.findViewById(R.id.call_intercom_history_list_item_iv_call);
            viewHolder.callLog_delete_cbox = (CheckBox) convertView.findViewById(R.id.call_intercom_history_list_item_cbox_delete);
            viewHolder.verticalDividerView = convertView.findViewById(R.id.call_intercom_history_list_item_view_vertical_divider);
            viewHolder.call_rlayout = (RelativeLayout) convertView.findViewById(R.id.call_intercom_history_list_item_rlayout_icon);
            viewHolder.delete_cbox_rlayout = (RelativeLayout) convertView.findViewById(R.id.call_intercom_history_list_item_rlayout_delete_icon);
            // Stored under a resource-id tag so the same row can also carry its position and
            // username tags.
            convertView.setTag(R.id.tag_viewHolder, viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_viewHolder);
        }

        // LinphoneCallLog contains all the information
        LinphoneCallLog log = mList.get(position);
        long timestamp = log.getTimestamp();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        viewHolder.timestamp.setText(DateFormatUtils.timestampToHumanDate(calendar, mContext));

        // Depending on if it's incoming or outgoing call we will represent remoteAddress differently
        String displayName;
        viewHolder.contact.setSelected(true); //enables marquee on the contact text
        LinphoneAddress address;
        // Incoming calls show the caller with a missed or incoming icon; every other direction
        // shows the callee with the outgoing icon.
        if (log.getDirection() == CallDirection.Incoming) {
            address = log.getFrom();
            //得到来电显示，显示呼入或呼出小图标
            if (log.getStatus() == LinphoneCallLog.CallStatus.Missed) {
                viewHolder.callDirection.setImageBitmap(missedCall);
            } else {
                viewHolder.callDirection.setImageBitmap(incomingCall);
            }
        } else {
            address = log.getTo();
            viewHolder.callDirection.setImageBitmap(outgoingCall);
        }
        //for unknown and prettifying, use username
        displayName = address.getDisplayName();
        String sipUri = address.asStringUriOnly();
        // Without a display name, the row shows the user part of a SIP URI, or the raw URI if it
        // is not one. A display name that itself looks like a SIP address is reduced the same way.
        if (displayName == null) {
            if (SipCoreUtils.isSipAddress(sipUri)) {
                viewHolder.contact.setText(SipCoreUtils.getUsernameFromAddress(sipUri));
            } else {
                viewHolder.contact.setText(sipUri);
            }
        } else {
            if (SipCoreUtils.isSipAddress(address.getDisplayName())) {
                viewHolder.contact.setText(SipCoreUtils.getUsernameFromAddress(address.getDisplayName()));
            } else {
                viewHolder.contact.setText(displayName);
            }
        }
        viewHolder.call_rlayout.setOnClickListener(lvBtn_onClick);
        // lvBtn_onClick can read this row's remote address from the clicked view's tag.
        viewHolder.call_rlayout.setTag(address);
        // 是否显示复选框
        if (isDelete) {
            viewHolder.delete_cbox_rlayout.setVisibility(View.VISIBLE);
            viewHolder.call_rlayout.setVisibility(View.GONE);
            viewHolder.verticalDividerView.setVisibility(View.GONE);
            // Reads this row's flag from cbox_map, so the map must hold every position before
            // delete mode is shown.
            viewHolder.callLog_delete_cbox.setChecked(cbox_map.get(position));
        } else {
            viewHolder.call_rlayout.setVisibility(View.VISIBLE);
            viewHolder.delete_cbox_rlayout.setVisibility(View.GONE);
            viewHolder.verticalDividerView.setVisibility(View.VISIBLE);
        }

        if (isDelete) {
            // In delete mode a tap on the row goes to lvCbox_onClick, which can identify the row
            // through the tag_position tag.
            convertView.setOnClickListener(lvCbox_onClick);
            convertView.setTag(R.id.tag_position, position);
        } else {
            convertView.setClickable(false);
        }
        // The username from the SIP URI is stored on every row in either mode.
        convertView.setTag(R.id.tag_sipUri, SipCoreUtils.getUsernameFromAddress(sipUri));

        convertView.setLayoutParams(layoutParams);
        return convertView;
    }

    public boolean isAllSelected() {
        return isAllSelected;
    }

    public void removeItem() {
        // Checked logs are gathered first and removed afterwards, because removing from mList
        // inside this index loop would shift later positions out of line with the cbox_map keys.
        for (int i = 0; i < cbox_map.size(); i++) {
            if (cbox_map.get(i)) {
                isChecked_callLogs.add(mList.get(i));
            }
        }
        for (int i = 0; i < isChecked_callLogs.size(); i++) {
            LinphoneCallLog log = isChecked_callLogs.get(i);
            mList.remove(log);
            // Each log leaves both the adapter's list and the SIP core's stored call history.
            SipCoreManager.getLc().removeCallLog(log);
        }

        isAllSelected = false;
        // Clearing the map leaves no keys, so repeatSaveCboxMap must run again before delete mode
        // reads any checkbox state.
        cbox_map.clear();
        isChecked_callLogs.clear();
        notifyDataSetChanged();
    }

    public void repeatSaveCboxMap() {
        // Writes the current all-selected flag to every list position, so call setAllSelected
        // first; for example, with 3 logs and true the map becomes {0:true, 1:true, 2:true}.
        for (int i = 0; i < mList.size(); i++) {
            setCheckBoxStatus(i, isAllSelected);
        }
    }

    public void setAllSelected(boolean isAllSelected) {
        this.isAllSelected = isAllSelected;
    }

    public void setCheckBoxStatus(int key, Boolean value) {
        cbox_map.put(key, value);
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

    public void setLvBtn_onClick(View.OnClickListener lvBtn_onClick) {
        this.lvBtn_onClick = lvBtn_onClick;
    }

    public void setLvCbox_onClick(View.OnClickListener lvCbox_onClick) {
        this.lvCbox_onClick = lvCbox_onClick;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView contact, timestamp;
        public ImageView callDirection, call;
        public CheckBox callLog_delete_cbox;
        public View verticalDividerView;
        public RelativeLayout call_rlayout;
        public RelativeLayout delete_cbox_rlayout;
    }
}
