/*
 * Renders one row per LinphoneCallLog in the call-history detail list. Each row shows a direction
 * icon and label, a duration in seconds and a formatted date and time. getView reuses rows through
 * a static ViewHolder and reads each log from mList by position. An incoming call is split into
 * missed and answered by its status. Every non-incoming call is shown as outgoing, whatever its
 * status. All rows get one fixed height, worked out from screen height and density when the
 * adapter is built.
 */
package com.ixnera.mindcloud.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.util.DateFormatUtils;
import com.ixnera.mindcloud.util.ScreenUtils;

import java.util.Calendar;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCallLog;

public class  HistoryDetailhistoryAdapter extends ArrayListAdapter<LinphoneCallLog> {

	//list布局
	private int layoutParamsValue =  (int) ((ScreenUtils.getLayoutParamsVauleByScreenHeightScale(0.081, 1)) * ScreenUtils.getScreenDensity());
	private AbsListView.LayoutParams layoutParams =new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, layoutParamsValue);

	public HistoryDetailhistoryAdapter(Activity context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// On first use the row is inflated and its four views are cached in the tag, so later
		// binds only reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.call_intercom_historydetail_history_listitem, null);
			holder.callDirection_iv = (ImageView)convertView
					.findViewById(R.id.call_intercom_historydetail_history_listitem_iv_callDirection);
			holder.callDatetime_tv = (TextView)convertView
					.findViewById(R.id.call_intercom_historydetail_history_listitem_tv_callDatetime);
			holder.callDirection_tv = (TextView)convertView
					.findViewById(R.id.call_intercom_historydetail_history_listitem_tv_callDirection);
			holder.callDuration_tv = (TextView)convertView
					.findViewById(R.id.call_intercom_historydetail_history_listitem_tv_callDuration);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinphoneCallLog log = mList.get(position);


		//设置通话记录
		if (log.getDirection() == CallDirection.Incoming) {
			// Only incoming calls are checked for Missed, so an outgoing call is labelled outgoing
			// whatever its status.
			if (log.getStatus() == LinphoneCallLog.CallStatus.Missed) {
				holder.callDirection_iv.setImageResource(R.drawable.call_intercom_hisotry_listitem_call_status_missed);
				holder.callDirection_tv.setText(mContext.getString(R.string.common_callStatus_missed));
			} else {
				holder.callDirection_iv.setImageResource(R.drawable.call_intercom_hisotry_listitem_call_status_incoming);
				holder.callDirection_tv.setText(mContext.getString(R.string.common_callStatus_successed));
			}
		}else {
			holder.callDirection_iv.setImageResource(R.drawable.call_intercom_hisotry_listitem_call_status_outgoing);
			holder.callDirection_tv.setText(mContext.getString(R.string.common_callDirection_outGoing));
		}
		// The duration number is joined directly to the localized seconds suffix, so a 42-second
		// call shows "42" followed by that suffix.
		holder.callDuration_tv.setText(log.getCallDuration()+mContext.getString(R.string.common_callDuration_second));
		// The log timestamp is put into a Calendar in the device's default time zone before
		// DateFormatUtils turns it into readable text.
		long date = log.getTimestamp();
		Calendar callCal = Calendar.getInstance();
		callCal.setTimeInMillis(date);
		String callTime =  DateFormatUtils.timestampToHumanDate(callCal,mContext);
		holder.callDatetime_tv.setText(callTime);

		convertView.setLayoutParams(layoutParams);
		return convertView;
	}

	static class ViewHolder {
		ImageView callDirection_iv;
		TextView  callDatetime_tv,callDuration_tv,callDirection_tv;
	}

}
