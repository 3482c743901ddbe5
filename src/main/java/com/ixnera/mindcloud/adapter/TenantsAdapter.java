/*
 * Fills a list with plain tenant name strings, each shown as-is in the area_name text view.
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;

import java.util.List;

public class TenantsAdapter extends CommonAdapter<String> {
    public TenantsAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, String t) {
        holder.setText(R.id.area_name, t);
    }
}
