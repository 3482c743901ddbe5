/*
 * Builds a fixed six-cell menu grid. The labels and icons come from two parallel resource arrays
 * indexed by position. getCount uses the label array's length, so both arrays must keep the same
 * length and order. Cells are inflated once and then recycled, with children looked up through
 * BaseViewHolder. The alarm badge reads AppContext's alarm flag each time a cell is bound.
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
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseViewHolder;

public class MyGridAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Entry i here goes with entry i in imgs, so reordering one array without the other mismatches
	 * the icons and labels.
	 */
	public int[] img_text = {  R.string.item_text_call_record, R.string.item_text_temp_pwd, R.string.item_text_alarm,
			 R.string.item_text_door, R.string.item_text_message, R.string.item_text_monitor };
    public int[] imgs = { R.drawable.ic_item_call_record, R.drawable.ic_item_temp_password, R.drawable.ic_item_alarm,
			R.drawable.ic_item_door, R.drawable.ic_item_message, R.drawable.ic_item_camera };

	public MyGridAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public int getCount() {
		return img_text.length;
	}

	/**
	 * The item is just its position, since the content is fixed by the arrays rather than by a
	 * data list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false keeps the grid item's layout params
			// without adding it twice.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item, parent, false);
		}
		TextView tv = BaseViewHolder.get(convertView, R.id.tv_item);
		ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
		View alarm = BaseViewHolder.get(convertView, R.id.alarm);
		iv.setBackgroundResource(imgs[position]);
		// Only the third cell (the alarm item) can show the alarm badge. Other cells hide it explicitly because
		// recycled views may still have it visible.
		if(position == 2){
			alarm.setVisibility(AppContext.getAlarm()?View.VISIBLE:View.GONE);
		}else {
			alarm.setVisibility(View.GONE);
		}
		tv.setText(img_text[position]);
		return convertView;
	}
}
