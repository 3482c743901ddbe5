/*
 * Renders check-in records with the structure name, a colored audit-status label and the entry
 * date trimmed to "yyyy-MM-dd HH:mm:ss".
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;
import android.graphics.Color;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.CheckInRecordBean;

import java.util.List;

/**
 * @Project:MindCloud
 * @Description:入住记录列表Adapter
 */
public class CheckInRecordListAdapter extends CommonAdapter<CheckInRecordBean> {

    public CheckInRecordListAdapter(Context context, int layoutId, List<CheckInRecordBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, CheckInRecordBean item) {
        // Only statuses 1 to 3 set the label; any other value leaves the recycled row's previous
        // label and color.
        holder.setText(R.id.structure_name, item.getStructureName());
        //审核状态 1待审核 2已审核 3已拒绝
        if (item.getAuditStatus() == 1) {
            holder.setText(R.id.audit_status, "待审核");
            holder.setTextColor(R.id.audit_status, Color.rgb(255, 204, 20));
        } else if (item.getAuditStatus() == 2) {
            holder.setText(R.id.audit_status, "已审核");
            holder.setTextColor(R.id.audit_status, Color.rgb(25, 151, 9));
        } else if (item.getAuditStatus() == 3) {
            holder.setText(R.id.audit_status, "已拒绝");
            holder.setTextColor(R.id.audit_status, Color.rgb(211, 8, 8));
        }
        if (item.getEntryDate() != null) {
            // The T separator becomes a space and the first 19 characters remain, so the date
            // string must have at least that many; a null date leaves the field as it was.
            holder.setText(R.id.entry_time, item.getEntryDate().replace("T", " ").substring(0, 19));
        }
    }
}
