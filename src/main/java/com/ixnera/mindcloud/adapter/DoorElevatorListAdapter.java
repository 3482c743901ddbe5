/*
 * Lists elevator-control devices with one door_elevator_list_item row each and binds the device
 * name on every call. Rows are recycled through a holder stored as the view's tag.
 */
package com.ixnera.mindcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.bean.KeyBean;

import java.util.List;

/**
 * @Project:MindCloud
 * @Description:梯控设备列表Adapter
 */
public class DoorElevatorListAdapter extends BaseAdapter {
    private static final String TAG = "DoorElevatorListAdapter";

    private Context mContext;
    private List<KeyBean> mDoorDevicesList;

    public DoorElevatorListAdapter(Context mContext, List<KeyBean> mDeviceList) {
        this.mContext = mContext;
        // The list is held by reference, so the caller's later changes show after
        // notifyDataSetChanged.
        this.mDoorDevicesList = mDeviceList;

    }

    @Override
    public int getCount() {
        // Expects a non-null list; an empty one yields no rows.
        return mDoorDevicesList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDoorDevicesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        DoorElevatorItemViewHolder doorViewHolder = null;
        // A new row is inflated only when there is nothing to recycle, so the child lookups happen
        // once and the holder travels on the view tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.door_elevator_list_item, viewGroup, false);
            doorViewHolder = new DoorElevatorItemViewHolder();
            doorViewHolder.iconImageView = (ImageView) view.findViewById(R.id.door_elevator_icon);
            doorViewHolder.devNameTextView = (TextView) view.findViewById(R.id.door_elevator_name);
            view.setTag(doorViewHolder);
        } else {
            // A recycled view carries the holder set above, since this method creates every row
            // view it returns.
            doorViewHolder = (DoorElevatorItemViewHolder) view.getTag();
        }
        doorViewHolder.devNameTextView.setText(mDoorDevicesList.get(position).getDeviceName());
        return view;
    }

    /**
     * Holds the two child views looked up for a row.
     */
    private static class DoorElevatorItemViewHolder {
        TextView devNameTextView;
        ImageView iconImageView;
    }
}
