/*
 * Lists temporary passwords, with each row showing the device name, the code and its start and end
 * times. Timestamps are shortened for display, and a missing time shows as an empty field.
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.SecretCodeBean;

import java.util.List;

public class SecretCodeListAdapter extends CommonAdapter<SecretCodeBean> {


    public SecretCodeListAdapter(Context context, int layoutId, List<SecretCodeBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, final SecretCodeBean t) {
        holder.setText(R.id.dev_name, t.getDeviceName());
        holder.setText(R.id.secret_code, t.getSecretCode());
        String starttime = t.getValidStartTime();
        // A time like "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd HH:mm:ss". The value needs at
        // least 19 characters, or substring throws StringIndexOutOfBoundsException.
        if (starttime != null)
            holder.setText(R.id.start_time, "开始时间： " + starttime.replace("T", " ").substring(0, 19));
        else
            holder.setText(R.id.start_time, "");
        String endtime = t.getValidEndTime();
        if (endtime != null)
            holder.setText(R.id.end_time, "结束时间： " + endtime.replace("T", " ").substring(0, 19));
        else
            holder.setText(R.id.end_time, "");
    }
}
