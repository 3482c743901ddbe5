/*
 * Renders alarm push messages as history rows: a title, a processing-state label with its own
 * color, the alarm time, and a handling time whose label depends on the state. Callers change the
 * list given to the constructor and then call update() to redraw.
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;
import android.graphics.Color;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.PushMessageBean;

import java.util.List;

/**
 * @Project:MindCloud
 * @Description:报警信息历史记录Adapter
 */
public class AlarmHistoryListAdapter extends CommonAdapter<PushMessageBean> {

    public AlarmHistoryListAdapter(Context context, int layoutId, List<PushMessageBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, PushMessageBean item) {
        holder.setText(R.id.msg_title, item.getMsgTitle());
        // Only states 1, 2 and 10 set the label and color; any other value leaves the state view
        // as the recycled row last had it.
        int processState = item.getProcessState();
        //处理状态
        if (processState == 1) {
            holder.setText(R.id.process_state, "未处理");
            holder.setTextColor(R.id.process_state, Color.rgb(162, 10, 39));
        } else if (processState == 2) {
            holder.setText(R.id.process_state, "处理中");
            holder.setTextColor(R.id.process_state, Color.rgb(198, 167, 10));
        } else if (processState == 10) {
            holder.setText(R.id.process_state, "已处理");
            holder.setTextColor(R.id.process_state, Color.rgb(31, 113, 13));
        }
        if (item.getOccurTime() != null) {
            //报警时间
            holder.setText(R.id.alarm_time, mContext.getResources().getString(R.string.alarm_time) + "  " + item.getOccurTime().replace("T", " ").substring(0, 19));
        }
        // The handle time appears only for state 10 or state 2, each with its own string resource
        // as prefix; every other case clears the field, so a recycled row never shows an earlier
        // row's time.
        if (item.getHandleTime() != null && processState == 10) {
            //处理时间
            holder.setText(R.id.deal_time, mContext.getResources().getString(R.string.deal_time) + "  " + item.getHandleTime().replace("T", " ").substring(0, 19));
        } else if (item.getHandleTime() != null && processState == 2) {
            //处理时间
            holder.setText(R.id.deal_time, mContext.getResources().getString(R.string.handle_time) + "  " + item.getHandleTime().replace("T", " ").substring(0, 19));
        } else {
            holder.setText(R.id.deal_time, "");
        }
    }

    public void update() {
        // Rebinds every visible row from the list passed in at construction.
        notifyDataSetChanged();
    }
}
