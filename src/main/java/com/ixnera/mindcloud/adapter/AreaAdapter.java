/*
 * Shows each area by name in a single text view, and update() redraws after the shared list
 * changes.
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.AreaInfo;

import java.util.List;

/**
 * @Project:MindCloud
 * @Description:区域列表Adapter
 */
public class AreaAdapter extends CommonAdapter<AreaInfo> {
    public AreaAdapter(Context context, int layoutId, List<AreaInfo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, AreaInfo item) {
        // Only the area name is bound, so any other view in the row keeps what the layout or a
        // recycled row held.
        holder.setText(R.id.area_name, item.getAreaName());
    }

    public void update() {
        notifyDataSetChanged();
    }
}
