/*
 * Shows the user's keys in a grid and unlocks the tapped one. onCreate copies the account, tenant
 * code and access token from AppContext and requests the key list before any view exists. The
 * response handler builds the grid adapter only if the fragment still has an activity. A tap sends
 * an unlock request for that key's local directory with the copied credentials. The outcome is
 * reported as a toast. The back button asks HomeActivity to return to the home fragment.
 */
package com.ixnera.mindcloud.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.KeyCaseListAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseFragment;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.ixnera.mindcloud.widget.MyGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 钥匙包
 */
public class KeyCaseFragment extends BaseFragment{
    private static final String TAG = "KeyCaseFragment";

    private KeyCaseListAdapter adapter;
    private MyGridView myGridView;
    private List<KeyBean> mKeyCaseItemList = new ArrayList<KeyBean>();

    private View mBackView;
    private View mKeyView;
    private TextView mTitleTextView;

    /**
     * Copied from AppContext in initData, so requests keep using these values even if AppContext
     * changes afterwards.
     */
    private String mAccount;
    private String mTenantCode;
    private String mAccessToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_keycase, null);
        initView(v);
        initActionBar(v);
        return v;
    }

    @Override
    public void initView(View view) {
        myGridView = (MyGridView) view.findViewById(R.id.gridview);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                KeyBean keyBean = mKeyCaseItemList.get(position);
                RemoteWebApi.unLock(mAccount, mTenantCode, keyBean.getLocalDirectory(), mAccessToken, mUnlockHandler);
            }
        });
    }

    @Override
    public void initData() {
        mAccount = AppContext.getAccount();
        mTenantCode = AppContext.getTenantCode();
        mAccessToken = AppContext.getAccessToken();
        RemoteWebApi.getKeyCase(mAccount, mTenantCode, mAccessToken, mGetKeyCaseHandler);
    }

    @Override
    public void onClick(View v) {
        //点击返回按钮回到首页
        int vId = v.getId();
        if(vId == R.id.btn_back){
            HomeActivity aty = (HomeActivity) getActivity();
            aty.onBackToHomeFragment();
        }
    }

    private void initActionBar(View view){
        mBackView = view.findViewById(R.id.btn_back);
        mBackView.setOnClickListener(this);

        mTitleTextView = (TextView) view.findViewById(R.id.tv_actionbar_title);
        mTitleTextView.setText(R.string.main_tab_name_keycase);
    }

    /**
     * A 200 answer replaces the key list with the parsed JSON array. Any success then rebuilds the
     * adapter, so other codes show the previous list, which is empty at first.
     */
    private final AsyncHttpResponseHandler mGetKeyCaseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mGetKeyCaseHandler statusCode = " + statusCode);
            if (statusCode == 200) {
                String body = StringUtils.byte2String(responseBody);
                Gson gson = new Gson();
                mKeyCaseItemList = gson.fromJson(body, new TypeToken<List<KeyBean>>() {}.getType());
                TLog.e(mKeyCaseItemList.toString());
            }
            //Fragment可能已脱离Activity
            if(getActivity() != null){
                adapter = new KeyCaseListAdapter(getActivity().getApplicationContext(), R.layout.key_list_item, mKeyCaseItemList);
                myGridView.setAdapter(adapter);
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
        }
    };

    /**
     * Success toasts only on status 200; other success codes are logged but not shown. Any failure
     * shows the failure toast.
     */
    private final AsyncHttpResponseHandler mUnlockHandler =new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            if (statusCode == 200) {
                AppContext.showToast(R.string.keycase_openlock_success);
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
            AppContext.showToast(R.string.keycase_openlock_fail);
        }
    };
}
