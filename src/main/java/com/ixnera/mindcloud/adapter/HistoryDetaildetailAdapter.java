/*
 * Fills the call-log detail list with rows that show the remote party of each LinphoneCallLog.
 * getView reuses recycled rows through a static ViewHolder. It picks the caller address for
 * incoming calls and the callee address for all other directions. Every row shows the username
 * taken from that address, except position 1, which shows the full URI without the call icon or
 * label. Each row gets the same fixed height, worked out once from screen height and density.
 */
package com.ixnera.mindcloud.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.util.ScreenUtils;
import com.sipphone.sdk.SipCoreUtils;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCallLog;

public class HistoryDetaildetailAdapter extends ArrayListAdapter<LinphoneCallLog> {
	
	//list布局
	private int layoutParamsValue =  (int) ((ScreenUtils.getLayoutParamsVauleByScreenHeightScale(0.081, 1)) * ScreenUtils.getScreenDensity());
	/**
	 * Row height comes from a 0.081 screen-height scale multiplied by the screen density, and the
	 * list takes the full width.
	 */
	private AbsListView.LayoutParams layoutParams =new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, layoutParamsValue);
	public HistoryDetaildetailAdapter(Activity context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its three child views are cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.call_intercom_historydetail_detail_listitem, null);
			holder.call_iv = (ImageView)convertView.findViewById(R.id.call_intercom_historydetail_detail_listitem_iv_call);
			holder.call_tv = (TextView)convertView.findViewById(R.id.call_intercom_historydetail_detail_listitem_tv_call);
			holder.contact_tv = (TextView)convertView.findViewById(R.id.call_intercom_historydetail_detail_listitem_tv_contact);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinphoneCallLog log = mList.get(position);
		
		LinphoneAddress address = null;
		// Any direction other than Incoming is treated as outgoing, so the row shows the "to"
		// address.
		if (log.getDirection() == CallDirection.Incoming) {
			address = log.getFrom();
		} else {
			address = log.getTo();
		}
		holder.contact_tv.setText(SipCoreUtils.getUsernameFromAddress(address.asStringUriOnly()));
		
		//第二行显示完整地址，隐藏呼叫图标和文字
		if (position == 1) {
			holder.contact_tv.setText(address.asStringUriOnly());
			holder.call_iv.setVisibility(View.INVISIBLE);
			holder.call_tv.setVisibility(View.INVISIBLE);
		} else {
			holder.call_iv.setVisibility(View.VISIBLE);
			holder.call_tv.setVisibility(View.VISIBLE);
		}
		
		// The layout params are applied on every bind, so inflated and recycled rows get the same
		// height.
		convertView.setLayoutParams(layoutParams);
		return convertView;
	}

	static class ViewHolder {
		ImageView call_iv;
		TextView contact_tv,call_tv;
	}

}
