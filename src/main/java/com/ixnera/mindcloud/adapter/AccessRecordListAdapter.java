/*
 * Binds each access-record bean to one list row through the shared CommonAdapter view holder,
 * filling the device name and a shortened access time.
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.AccessRecordBean;

import java.util.List;

/**
 * @Project:MindCloud
 * @Description:门禁通行记录Adapter
 */
public class AccessRecordListAdapter extends CommonAdapter<AccessRecordBean> {

    public AccessRecordListAdapter(Context context, int layoutId, List<AccessRecordBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, AccessRecordBean item) {
        holder.setText(R.id.dev_name, item.getDeviceName());
        if (item.getAccessTime() != null) {
            // Swaps the T separator for a space and keeps the first 19 characters, so
            // "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd HH:mm:ss"; the string must hold at
            // least 19 characters, and a null time leaves the field untouched.
            holder.setText(R.id.access_time, item.getAccessTime().replace("T", " ").substring(0, 19));
        }
    }
}
