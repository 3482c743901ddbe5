/*
 * Fills a list with tenant names, binding only each TenantBean's name into the area_name text
 * view.
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.TenantBean;

import java.util.List;

public class TenantNameAdapter extends CommonAdapter<TenantBean> {
    public TenantNameAdapter(Context context, int layoutId, List<TenantBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, TenantBean t) {
        holder.setText(R.id.area_name, t.getTenantName());
    }
}
