/*
 * Lets the user pick one room from a list passed in as JSON, then binds a device serial number to
 * that room's structure directory. initData parses the extras and hands the list to the adapter,
 * so it relies on initView having created that adapter first. Clicking a row stores its position
 * in currentSelected, and the adapter reads that field to decide which radio button is checked.
 * The confirm button binds the device to the room at that position.
 */
package com.ixnera.mindcloud.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.RoomsBean;
import com.ixnera.mindcloud.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

/**
 * 室内绑定设备
 * 选择 房屋结构room intent 接收到
 *
 */
public class IndoorBindingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    public static final String EXTRA_DEV_SN = "devSn";
    public static final String EXTRA_ROOM_LIST = "roomList";
    private static final String TAG = "IndoorBindingActivity";
    /**
     * Starts at 0, so the first room is preselected and is the one bound if the user confirms
     * without choosing.
     */
    private int currentSelected;

    private ListView listView;
    private RoomListAdapter roomListAdapter;

    private String deviceSN;
    private List<RoomsBean> roomsBeanList;

    private Button bindingConfirmBtn;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_binding;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.indoor_binding_choose_room_title);
        listView = (ListView) findView(R.id.binding_house_list);
        // roomsBeanList may still be null here. The adapter treats null as an empty list and
        // receives the parsed list later through setRoomsBeans.
        roomListAdapter = new RoomListAdapter(this, roomsBeanList);
        listView.setAdapter(roomListAdapter);
        listView.setOnItemClickListener(this);
        bindingConfirmBtn = (Button) findView(R.id.bind_confirm_btn);
        bindingConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        deviceSN = getIntent().getStringExtra(EXTRA_DEV_SN);
        String roomListJson = getIntent().getStringExtra(EXTRA_ROOM_LIST);
        Log.e(TAG, "devSn: " + deviceSN + " roomList: " + roomListJson);
        Gson gson = new Gson();
        Type type = new TypeToken<List<RoomsBean>>(){}.getType();
        // Gson returns null for a missing extra. The list then shows no rows, and onClick answers
        // with the failure toast.
        roomsBeanList = gson.fromJson(roomListJson, type);
        roomListAdapter.setRoomsBeans(roomsBeanList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bind_confirm_btn:
                if (roomsBeanList == null || roomsBeanList.isEmpty()) {
                    AppContext.showToast(R.string.tip_room_for_elevator_failed);
                    break;
                }
                Log.e(TAG, "绑定SN:" + deviceSN + "->" + roomsBeanList.get(currentSelected).getStructureName() + " 结构:" + roomsBeanList.get(currentSelected).getStructureDirectory());
                bindDeviceSnToRoom(this, deviceSN, roomsBeanList.get(currentSelected));
                break;
        }
    }

    /**
     * Static, so it needs only its arguments and AppContext. It posts the serial number and the
     * room's structure directory, together with 12, the tenant code and the token. On failure the
     * toast appends the invalid-serial text for 404 or 406, the no-device text for 403, and the
     * serial-in-use text for 409. Any other status keeps only the generic text with its trailing
     * comma.
     */
    public static void bindDeviceSnToRoom(Context context, String deviceSn, RoomsBean roomsBean){
        RemoteWebApi.snBinding(context, deviceSn, 12,
                AppContext.getTenantCode(), roomsBean.getStructureDirectory(),
                AppContext.getAccessToken(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.e(TAG, "绑定成功 : " + statusCode + " result = " + StringUtils.byte2String(responseBody));
                        AppContext.showToast(R.string.indoor_binding_tip_binding_success);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.e(TAG, "绑定失败 : " + statusCode + " result = " + StringUtils.byte2String(responseBody));
                        String tipStr = AppContext.getInstance().getString(R.string.indoor_binding_tip_binding_failed) + ",";
                        switch (statusCode){
                            case 404:
                            case 406:
                                tipStr += AppContext.getInstance().getString(R.string.indoor_binding_tip_invalid_sn);
                                break;
                            case 403:
                                tipStr += AppContext.getInstance().getString(R.string.indoor_binding_tip_no_device);
                                break;
                            case 409:
                                tipStr += AppContext.getInstance().getString(R.string.indoor_binding_tip_sn_used);
                                break;
                        }
                        AppContext.showToast(tipStr);
                    }
                });
    }

    /**
     * 房屋列表item点击回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Redrawing the list lets getView move the checked radio button to this row.
        currentSelected = position;
        roomListAdapter.notifyDataSetChanged();
        Log.e(TAG, "当前选中：" + currentSelected + " 房屋: " +
                roomsBeanList.get(position).getStructureName() + " 房屋结构 ："
                + roomsBeanList.get(position).getStructureDirectory());
    }

    /**
     * Shows each room's structure name with a radio button that is checked only for
     * currentSelected. Rows are reused through a holder kept in each row's tag, and every call
     * resets the checked state so a recycled row never keeps an old selection.
     */
    class RoomListAdapter extends BaseAdapter{
        private List<RoomsBean> roomsBeans;
        private Context context;

        public RoomListAdapter(Context context, List<RoomsBean> roomsBeans) {
            this.context = context;
            this.roomsBeans = roomsBeans;
        }

        /**
         * Replaces the list and refreshes the rows. A null list displays as empty because getCount
         * returns 0.
         */
        public void setRoomsBeans(List<RoomsBean> roomsBeans) {
            this.roomsBeans = roomsBeans;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return roomsBeans == null ? 0 : roomsBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return roomsBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoomItemViewHolder holder;
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.room_list_item, parent, false);
                holder = new RoomItemViewHolder();
                holder.roomName = (TextView) convertView.findViewById(R.id.room_name_tv);
                holder.roomSelected = (RadioButton) convertView.findViewById(R.id.room_selected);
                convertView.setTag(holder);
            }else{
                holder = (RoomItemViewHolder) convertView.getTag();
            }
            holder.roomName.setText(roomsBeans.get(position).getStructureName());
            if (currentSelected == position){
                holder.roomSelected.setChecked(true);
            }else {
                holder.roomSelected.setChecked(false);
            }
            return convertView;
        }

        class RoomItemViewHolder{
            public TextView roomName;
            public RadioButton roomSelected;
        }
    }
}
