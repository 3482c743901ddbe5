/*
 * Lists the door key cases fetched for the current account and tenant, and lets the user tick
 * several of them in a multi-choice ListView. The save button then sends the whole list to
 * ApplyPasswordActivity. The row click listener and the select-all and clear-all handlers keep
 * each bean's ISChecked flag in step with the ListView's checked state, and setupSave reads only
 * those flags. The fetch handler replaces the list with newly parsed beans and then builds a new
 * adapter over it.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.DoorDeviceListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DoorDeviceActivity extends BaseActivity {
    private static final String TAG = "DoorDeviceActivity";
    private ListView mListView;
    private DoorDeviceListAdapter mAdapter;
    /**
     * Reassigned, not refilled, on each 200 response; the adapter is rebuilt afterwards so that it
     * points at the new list.
     */
    private ArrayList<KeyBean> mKeyCaseItemList = new ArrayList<KeyBean>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_door_device_list;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.door_device);
        setSaveText(R.string.apply);

        mListView = (ListView) findViewById(R.id.device_list);
        // 设置ListView的选择转态为多选模式
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the ListView's toggled state for the tapped row and copies it into the
                // bean at the same position; this relies on list and adapter positions matching.
                mAdapter.notifyDataSetChanged();

                boolean state = mListView.isItemChecked(position);

                mKeyCaseItemList.get(position).setISChecked(state);

            }
        });

    }


    @Override
    public void initData() {
        getKeyCaseInfo();
    }

    @Override
    protected boolean haveSetupSave() {
        return true;
    }

    @Override
    protected void setupSave() {
         // Counts the ticked beans; at least one is needed before ApplyPasswordActivity opens.
         int itemSelectedNum = 0;

        for(KeyBean keyBean : mKeyCaseItemList){
            if(keyBean.isISChecked()){
                itemSelectedNum++;
            }
        }

        if(itemSelectedNum > 0){

            Intent intent = new Intent(this, ApplyPasswordActivity.class);
            // The extra carries the whole list, unticked beans included, so each bean's ISChecked
            // flag travels with it.
            intent.putExtra("doorList", mKeyCaseItemList);
            startActivity(intent);
        } else {
            AppContext.showToast(R.string.choice_dev_tip);
        }
    }

    /**
     * 获取门卡信息
     */
    private void getKeyCaseInfo() {
        RemoteWebApi.getKeyCase(AppContext.getAccount(), AppContext.getTenantCode(), AppContext.getAccessToken(), mGetKeyCaseHandler);
    }

    /**
     * 获取门卡信息回调
     */
    private final AsyncHttpResponseHandler mGetKeyCaseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mGetKeyCaseHandler statusCode = " + responseCode);

            // Cleared first, so a success callback with a code other than 200 shows an empty list.
            mKeyCaseItemList.clear();

            // 处理结果
            if (responseCode == 200) {
                // responseBody就是返回的json数据，这里转为字符串，该字符串为json格式。
                String result = StringUtils.byte2String(responseBody);

                // 使用Gson解析json数据
                Gson gson = new Gson();
                ArrayList<KeyBean> tempList = new ArrayList<KeyBean>();
                // 泛型信息获取
                Type type = new TypeToken<List<KeyBean>>() {
                }.getType();
                // 将json字符串按照这个泛型转为对应的列表对象
                tempList = gson.fromJson(result, type);
                // The parsed list replaces the field outright; the adapter built below wraps this
                // new list.
                mKeyCaseItemList = tempList;
            }
            
             mAdapter = new DoorDeviceListAdapter(DoorDeviceActivity.this, mListView, mKeyCaseItemList);
             mListView.setAdapter(mAdapter);
        }
        
        @Override
        public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On failure the current list and adapter stay as they were.
            Log.e(TAG, "statusCode = " + responseCode);
        }
    };

    public void selectedAll(View view) {
        // Does nothing until the first fetch has created the adapter; otherwise it ticks every row
        // and flags every bean, so setupSave counts them all.
        if (mAdapter == null) {
            return;
        }

        for (int i = 0; i < mAdapter.getCount(); i++) {
            mListView.setItemChecked(i, true);

            mKeyCaseItemList.get(i).setISChecked(true);
        }

        mAdapter.notifyDataSetChanged();
    }

    public void unSelectedAll(View view) {
        // clearChoices runs before the adapter check, so the ListView's choices are cleared even
        // before any data has loaded; after that, each bean's flag is reset.
        mListView.clearChoices();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mKeyCaseItemList.get(i).setISChecked(false);
        }

        mAdapter.notifyDataSetChanged();
    }
}
