package com.ixnera.mindcloud.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.CommonAdapter;
import com.ixnera.mindcloud.base.ViewHolder;
import com.ixnera.mindcloud.util.StringUtils;
import com.sipphone.sdk.SipCoreUtils;

import java.util.Date;
import java.util.List;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCallLog;

/**
 * @Project:MindCloud
 * @Description:通话记录列表Adapter
 */
public class CallRecordListAdapter extends CommonAdapter<LinphoneCallLog> {

    /**
     * Shared across binds, so it only holds the address of the row bound last.
     */
    private LinphoneAddress address;

    public CallRecordListAdapter(Context context, int layoutId, List<LinphoneCallLog> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, LinphoneCallLog item) {
        // The remote party: the caller for incoming calls, the callee for the others. A null
        // address leaves the whole row unset.
        address = item.getDirection() == CallDirection.Incoming ? item.getFrom() : item.getTo();
        if (address != null) {
            // Uses the display name when it is non-empty, otherwise the username taken from the
            // bare URI.
            if (!TextUtils.isEmpty(address.getDisplayName())) {
                holder.setText(R.id.call_name, address.getDisplayName());
            } else {
                holder.setText(R.id.call_name, SipCoreUtils.getUsernameFromAddress(address.asStringUriOnly()));
            }
            //通话时间
            holder.setText(R.id.call_time, StringUtils.getDateString(new Date(item.getTimestamp())));
            //得到来电显示，显示呼入或呼出小图标
            if (item.getDirection() == CallDirection.Incoming) {
                // Incoming calls get a state icon: missed, declined, or received for every other
                // status; the others get the outgoing icon.
                if (item.getStatus() == LinphoneCallLog.CallStatus.Missed) {
                    //未接来电
                    holder.setImageResource(R.id.call_state, R.drawable.ic_incall_missed);
                } else if (item.getStatus() == LinphoneCallLog.CallStatus.Declined) {
                    //拒接来电
                    holder.setImageResource(R.id.call_state, R.drawable.ic_incall_refuse);
                } else {
                    //接受来电
                    holder.setImageResource(R.id.call_state, R.drawable.ic_incall_received);
                }
            } else {
                holder.setImageResource(R.id.call_state, R.drawable.call_intercom_hisotry_listitem_call_status_outgoing);
            }
        }
    }
}
