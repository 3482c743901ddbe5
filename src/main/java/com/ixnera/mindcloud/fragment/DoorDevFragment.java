/*
 * Lets the user call an elevator to their floor from a list of door devices. On creation and on
 * each refresh tap the device list is fetched and bound to the ListView. Tapping a device stores
 * it in mCurrentDoorDevice and fetches the account's rooms. The effective rooms are offered in a
 * single-choice dialog, and picking one derives a floor number from the room's structure
 * directory. That floor is sent with the stored device's local directory as a summon request, and
 * every outcome is reported only through toasts and log lines.
 */
package com.ixnera.mindcloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.DoorElevatorListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseFragment;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.bean.RoomsBean;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves as the click listener for both the back view and the action-bar refresh view, and tells
 * them apart by view id.
 */
public class DoorDevFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG="DoorDevFragment" ;

    private View mBackView;
    private TextView mTitleTextView;
    private TextView mRetryTextView;

    private ListView mListView;

    private DoorElevatorListAdapter mAdapter;
    private List<KeyBean> mDoorDevicesList;

    /**
     * Set on each list tap and read later in the room dialog's click handler, so the summon always
     * targets the device tapped most recently.
     */
    private KeyBean mCurrentDoorDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_door_dev, container, false);

        mListView = (ListView) rootView.findViewById(R.id.door_dev_list);

        initActionBar(rootView);

        initDoorDeviceData();

        // The position indexes mDoorDevicesList, which is the same list the current adapter was
        // built from.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                Log.e(TAG, "onItemClick called, position = " + position +
                    " 招梯: " + mDoorDevicesList.get(position).getDeviceName());
                mCurrentDoorDevice = mDoorDevicesList.get(position);
                // Rooms are requested again on every tap rather than kept from an earlier tap.
                getRoomsInfo();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume called.");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                ((HomeActivity)getActivity()).onBackToHomeFragment();
                break;
            case R.id.tv_actionbar_setup:
                // Refresh runs the same request as the initial load, so a later reply replaces the
                // shown list.
                getDoorDevices();
                break;
            default:
                break;
        }
    }

    private void initActionBar(View rootView) {
        mBackView = rootView.findViewById(R.id.btn_back);
        mBackView.setOnClickListener(this);

        mTitleTextView = (TextView)rootView.findViewById(R.id.tv_actionbar_title);
        mTitleTextView.setText(R.string.item_text_device_for_elevator);

        mRetryTextView = (TextView)rootView.findViewById(R.id.tv_actionbar_setup);
        mRetryTextView.setOnClickListener(this);

        // The action bar's setup view is relabelled and shown here so it can act as the refresh
        // button.
        mRetryTextView.setText(R.string.refresh_door_device_for_elevator);
        mRetryTextView.setVisibility(View.VISIBLE);
    }

    private void initDoorDeviceData() {
        getDoorDevices();
    }

    private void getDoorDevices() {
        // Account, tenant code and access token are read from AppContext at call time, not cached
        // in the fragment.
        RemoteWebApi.getKeyCase(AppContext.getAccount(), AppContext.getTenantCode(),
                AppContext.getAccessToken(), mGetDoorDeviceHandler);
    }

    private void getRoomsInfo() {
        RemoteWebApi.getRooms(AppContext.getAccount(), AppContext.getTenantCode(),
                AppContext.getAccessToken(), mGetRoomsHandler);
    }

    private final AsyncHttpResponseHandler mGetDoorDeviceHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            Log.e(TAG, "mGetDoorDeviceHandler onSuccess, statusCode = " + statusCode);
            // Only a 200 parses the body; any other success code is logged and leaves the shown
            // list as it was.
            if (statusCode == 200) {
                String result = StringUtils.byte2String(bytes);
                Log.e(TAG, "mGetDoorDeviceHandler,result = " + result);
                Gson gson = new Gson();
                Type type = new TypeToken<List<KeyBean>>() {}.getType();
                // Replaces the list wholesale; a device tapped before a refresh stays the one chosen.
                mDoorDevicesList = gson.fromJson(result, type);
                Log.e(TAG, "mGetDoorDeviceHandler,devicesList = " + mDoorDevicesList.toString());
                for (KeyBean device: mDoorDevicesList) {
                    Log.e(TAG, " deviceName = " + device.getDeviceName() + " localDir = " + device.getLocalDirectory());
                }
                // A fresh adapter is built for each reply instead of updating the old one in
                // place.
                mAdapter = new DoorElevatorListAdapter(getActivity(), mDoorDevicesList);
                mListView.setAdapter(mAdapter);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "mGetDoorDeviceHandler onFailure, statusCode = " + statusCode + " resonse = " + StringUtils.byte2String(bytes));
            // On failure the earlier list, if any, stays on screen and only a toast is shown.
            AppContext.showToast(R.string.tip_door_device_for_elevator_failed, Toast.LENGTH_SHORT,
                        0, Gravity.CENTER);
        }
    };


    /**
     * Holds the last unfiltered rooms reply; the filtered list handed to the dialog is built
     * locally on each reply.
     */
    private List<RoomsBean>  roomsBeanList = new ArrayList<>();
    private final AsyncHttpResponseHandler mGetRoomsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            Log.e(TAG, "mGetRoomsHandler statusCode = " + statusCode + " resonse = " + StringUtils.byte2String(bytes));
            if (statusCode == 200) {
                String result = StringUtils.byte2String(bytes);
                Gson gson = new Gson();
                Type type = new TypeToken<List<RoomsBean>>(){}.getType();
                roomsBeanList = gson.fromJson(result, type);
                List<RoomsBean> roomsList = new ArrayList<RoomsBean>();
                Log.e(TAG, "roomsList.size = " + roomsBeanList.size());
                for (int index = 0; index< roomsBeanList.size(); ++index) {
                    // Only rooms marked effective are kept, in server order, so a dialog index
                    // maps straight back to the same entry in roomList.
                    if (roomsBeanList.get(index).getIsEffective()) {

                        String direcotry = roomsBeanList.get(index).getStructureDirectory();
                        Log.e(TAG, "structureName = " + roomsBeanList.get(index).getStructureName()
                                + " direcotry = " + direcotry);
                        roomsList.add(roomsBeanList.get(index));
                    }
                }
                // An empty filtered list shows the same toast as a failed request, so the user
                // cannot tell the two cases apart.
                if (roomsList.size() > 0) {
                    showRoomsChoiceDialog(roomsList);
                } else {
                    AppContext.showToast(R.string.tip_room_for_elevator_failed, Toast.LENGTH_SHORT,
                            0, Gravity.CENTER);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "mGetRoomsHandler->onFailure called, statusCode = " + statusCode);
            AppContext.showToast(R.string.tip_room_for_elevator_failed, Toast.LENGTH_SHORT,
                    0, Gravity.CENTER);
        }
    };

    private void showRoomsChoiceDialog(final List<RoomsBean> roomList) {
        if (getActivity() == null) return; // the screen was left before the rooms came
        // Labels are built in the same order as roomList, so which indexes both rooms and
        // roomList.
        final String[] rooms = new String[roomList.size()];
        for (int i=0; i<roomList.size(); ++i) {
            rooms[i] = roomList.get(i).getStructureName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_choose_house)
                .setSingleChoiceItems(rooms, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                            Log.e(TAG, "招梯: which = " + which + " value = " + rooms[which]
                                + " localDirectory = " +
                                    mCurrentDoorDevice.getLocalDirectory());
                            Log.e(TAG, "roomStruct = " + roomList.get(which).getStructureDirectory() );
                            // The floor is the second-to-last segment of the room's structure directory
                            String[] directoryArray = roomList.get(which).getStructureDirectory().split("-");
                            // For example, a directory of "1-2-5-502" splits into four parts,
                            // length minus two is index 2, so the floor sent is 5.
                            int floor =     Integer.valueOf(directoryArray[directoryArray.length - 2]);
                            Log.e(TAG, "招梯到: " + floor + " 层");

                            // Unlike the device and room requests, this call passes no access
                            // token, only account, tenant, the device's local directory and the
                            // floor.
                            RemoteWebApi.summonElevator(AppContext.getAccount(),
                                    AppContext.getTenantCode(),mCurrentDoorDevice.getLocalDirectory(),
                                    floor, mSummonElevatorHandler);
                            // The dialog closes as soon as the request is sent; the outcome
                            // arrives later as a toast from mSummonElevatorHandler.
                            dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Reports the summon result only; it changes no fragment state, so repeated summons are
     * independent.
     */
    private AsyncHttpResponseHandler mSummonElevatorHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            Log.e(TAG, "mSummonElevatorHandler, onSuccess, statusCode = " + statusCode + " response = " +
                StringUtils.byte2String(bytes));
            // Any status routed to onSuccess counts as a successful call, with no check of the
            // code or body.
            AppContext.showToast(R.string.tip_call_elevator_success, Toast.LENGTH_SHORT,
                    0, Gravity.CENTER);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "mSummonElevatorHandler, onFailure, statusCode = " + statusCode + " response = " +
                    StringUtils.byte2String(bytes));
            // A 405 gets its own "not permitted" toast; every other failure code shares the
            // generic failure message.
            if (statusCode == 405) {
                AppContext.showToast(R.string.tip_operation_not_permitted, Toast.LENGTH_SHORT,
                        0, Gravity.CENTER);
            } else {
                AppContext.showToast(R.string.tip_call_elevator_failed, Toast.LENGTH_SHORT,
                        0, Gravity.CENTER);
            }
        }
    } ;
}
