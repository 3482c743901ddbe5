/*
 * Lists communities by their tenant name in the area_name text view, and update() redraws after
 * the shared list changes.
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.CommunityInfo;

import java.util.List;

/**
 * @Project:MindCloud
 * @Description:小区列表Adapter
 */
public class CommunityAdapter extends CommonAdapter<CommunityInfo> {

    public CommunityAdapter(Context context, int layoutId, List<CommunityInfo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, CommunityInfo item) {
        // A null entry binds nothing, so a recycled row keeps its earlier text.
        if (item != null) {
            holder.setText(R.id.area_name, item.getTenandName());
        }

    }

    public void update() {
        notifyDataSetChanged();
    }
}
