/*
 * Shows door devices with a name and an online or offline icon, and paints each row's background
 * from the checked state of the ListView passed in. After changing that check state, a caller can
 * call updateBackground on a row view to repaint it without a full rebind.
 */
package com.ixnera.mindcloud.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.bean.KeyBean;

import java.util.List;

/**
 * @Project:MindCloud
 * @Description:门禁设备列表Adapter
 */
public class DoorDeviceListAdapter extends BaseAdapter {
    private Context mContext;
    private List<KeyBean> mKeyBeans;
    private ListView mListView;

    public DoorDeviceListAdapter(Context mContext, ListView listView, List<KeyBean> keyList) {
        this.mContext = mContext;
        this.mListView = listView;
        this.mKeyBeans = keyList;
    }

    @Override
    public int getCount() {
        // The key list must be non-null, since its size is read directly.
        return mKeyBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing; negative positions still reach
        // List.get.
        if (position >= mKeyBeans.size()) return null;
        return mKeyBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.door_list_item, position);
        //初始化文字
        viewHolder.setText(R.id.key_name, mKeyBeans.get(position).getDeviceName());
        //初始化图标
        if (mKeyBeans.get(position).isIsOnline()) {
            //在线
            viewHolder.setImageResource(R.id.iv_item, R.drawable.door_online);
        } else {
            //离线
            viewHolder.setImageResource(R.id.iv_item, R.drawable.door_offline);
        }
        // The background is reapplied on every bind because a recycled view may come from a row
        // with a different checked state.
        updateBackground(position, viewHolder.getConvertView());
        return viewHolder.getConvertView();
    }

    /**
     * Suppresses the lint API-level warning raised by View.setBackground.
     */
    @SuppressLint("NewApi")
    public void updateBackground(int position, View view) {
        int resId;
        // Checked rows get the selected drawable and all others the read-item background, so
        // selection shows without any flag in the beans.
        if (mListView.isItemChecked(position)) {
            resId = R.drawable.list_selected_holo_light;

        } else {
            resId = R.drawable.conversation_item_background_read;
        }
        view.setBackground(mContext.getResources().getDrawable(resId));
    }
}
