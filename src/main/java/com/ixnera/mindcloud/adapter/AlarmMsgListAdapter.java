/*
 * Lists alarm push messages with only a title and an occurrence time. The time is cut from a
 * T-separated string of at least 19 characters to "yyyy-MM-dd HH:mm:ss".
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.PushMessageBean;

import java.util.List;

/**
 * @Project:MindCloud
 * @Description:报警推送消息Adapter
 */
public class AlarmMsgListAdapter extends CommonAdapter<PushMessageBean> {

    public AlarmMsgListAdapter(Context context, int layoutId, List<PushMessageBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, PushMessageBean item) {
        holder.setText(R.id.msg_title, item.getMsgTitle());
        if (item.getOccurTime() != null) {
            holder.setText(R.id.msg_time, item.getOccurTime().replace("T", " ").substring(0, 19));
        }
    }

    /**
     * Callers change the shared data list and then call this to redraw.
     */
    public void update() {
        notifyDataSetChanged();
    }
}
