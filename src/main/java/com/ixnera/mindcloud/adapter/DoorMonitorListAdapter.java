/*
 * Shows door devices as a clickable list and turns a tap into an outgoing call. convert() binds
 * each KeyBean's name, enabled state and online or offline icon, then attaches a click handler.
 * The handler opens InCallActivity with video turned off and then dials the device through
 * SipManagerUtil. update() redraws the list after the caller has changed the shared data list.
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.ui.linphone.InCallActivity;
import com.ixnera.mindcloud.util.SipManagerUtil;

import java.util.List;

public class DoorMonitorListAdapter extends CommonAdapter<KeyBean> {
    private Context mContext;

    public DoorMonitorListAdapter(Context context, int layoutId, List<KeyBean> datas) {
        super(context, layoutId, datas);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder holder, final KeyBean t) {
        holder.setText(R.id.key_name, t.getDeviceName());
        holder.setSelect(R.id.key_name, true);
        // Offline devices get a disabled row, so only online entries respond to the click handler
        // below.
        holder.setEnabled(R.id.key_layout, t.isIsOnline());

        if (t.isIsOnline()){
            holder.setBackgroundRes(R.id.iv_item, R.drawable.door_online);
        } else{
            holder.setBackgroundRes(R.id.iv_item, R.drawable.door_offline);
        }
        holder.setOnClickListener(R.id.key_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call screen is started first and the SIP call placed afterwards, both from
                // the same tap.
                Intent intent = new Intent(mContext, InCallActivity.class);
                intent.putExtra("VideoEnabled", false);
                mContext.startActivity(intent);
                Log.e("bithome", "D" + t.getLocalDirectory());
                // The dialled address is the device's local directory with a "D" prefix, and the
                // same string is logged just above.
                SipManagerUtil.newOutgoingCall("D" + t.getLocalDirectory(), t.getDeviceName());

            }
        });
    }

    //更新视图
    public void update() {
        notifyDataSetChanged();
    }

}
