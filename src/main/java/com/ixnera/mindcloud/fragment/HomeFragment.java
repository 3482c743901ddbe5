/*
 * Builds the home screen: a banner web page, a grid of feature shortcuts and a spinner of the
 * tenants the user is checked in to. onCreateView wires the views, starts NetWorkStateService and
 * a connectivity receiver, and loads the banner. It then runs initData, which asks for the
 * notification config. That handler sets the notice and advert flags, prunes push tags and then
 * requests the tenant list. The tenants handler fills the spinner and reselects the saved tenant
 * code. Choosing a tenant stores its code, fetches that tenant's engine server address and
 * rebuilds the push tags from the flags.
 */
package com.ixnera.mindcloud.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.adapter.MyGridAdapter;
import com.ixnera.mindcloud.adapter.TenantNameAdapter;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseFragment;
import com.ixnera.mindcloud.bean.TenantBean;
import com.ixnera.mindcloud.receiver.NetworkBroadcastReceiveHelp;
import com.ixnera.mindcloud.service.NetWorkStateService;
import com.ixnera.mindcloud.ui.AlarmHistoryListActivity;
import com.ixnera.mindcloud.ui.CallRecordActivity;
import com.ixnera.mindcloud.ui.DoorRecordActivity;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.MonitorActivity;
import com.ixnera.mindcloud.ui.ShoppingActivity;
import com.ixnera.mindcloud.ui.SmartHomeActivity;
import com.ixnera.mindcloud.ui.TempPasswordActivity;
import com.ixnera.mindcloud.ui.linphone.AnnouncementActivity;
import com.ixnera.mindcloud.util.JstoAndroid;
import com.ixnera.mindcloud.util.NetUtils;
import com.ixnera.mindcloud.util.SipManagerUtil;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.ixnera.mindcloud.widget.MyGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "HomeFragment";
    private MyGridAdapter myGridAdapter;
    private MyGridView myGridView;
    private TextView mtextTip;
    private Spinner mPositionSpinner;
    private TenantNameAdapter mAdapter;
    private WebView bannerWebView;
    /**
     * Tenant code last acted on; each spinner selection is compared with it, so reselecting the
     * same tenant neither refetches server info nor rebuilds push tags.
     */
    private String TenantCode = "";
    /**
     * Indexed by spinner position, so it must be the same list the spinner adapter was built from;
     * the tenants handler replaces the reference rather than refilling it.
     */
    private List<TenantBean> mTenantsList = new ArrayList<>();
    private ImageView top_banner;

    /**
     * Set from the notification config response (types 1, 3 and 4); the notice and advert flags
     * decide which push tags setTags builds and which existing tags get pruned.
     */
    Boolean EnabledRecAlarm = false;
    Boolean EnabledRecNotice = false;
    Boolean EnabledRecAdvert = false;

    /**
     * 1-based grid positions: onItemClick adds one to the adapter's 0-based position, so position
     * 0 opens the call log and position 7 opens smart home.
     */
    private static final int ITEM_CALL_LOG = 1;
    private static final int ITEM_TEMP_PWD = 2;
    private static final int ITEM_ALARM = 3;
    private static final int ITEM_DOOR = 4;
    private static final int ITEM_MESSAGE = 5;
    private static final int ITEM_MONITOR = 6;
    private static final int ITEM_SHOPPING = 7;
    private static final int ITEM_SMARTHOME = 8;
    private NetworkBroadcastReceiveHelp mNetworkBroadcastReceiveHelp;

    /**
     * Static, so the push tags currently registered are shared across fragment instances and can
     * be deleted before a new set is applied.
     */
    public static List<String> tags = new ArrayList<String>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止service
        Intent intent = new Intent(getApplication(), NetWorkStateService.class);
        getApplication().stopService(intent);
        mNetworkBroadcastReceiveHelp.unRegister();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView must come before initData and registerBroadcast, because
        // both touch mtextTip and mPositionSpinner.
        super.onCreateView(inflater, container, savedInstanceState);

        PushManager.listTags(getApplication());

        View v = inflater.inflate(R.layout.fragment_home, null);

        initView(v);
        initData();

        // 启动service
        Intent intent = new Intent(getApplication(), NetWorkStateService.class);
        getApplication().startService(intent);

        registerBroadcast();

        getWebApp();

        return v;
    }

    /**
     * Creates the connectivity receiver and registers it. On reconnect it shows the spinner and
     * refetches tenants. On disconnect it shows the tip with whatever text was last set on it.
     */
    private void registerBroadcast() {
        mNetworkBroadcastReceiveHelp = new NetworkBroadcastReceiveHelp(getApplication(),
                new NetworkBroadcastReceiveHelp.OnNetworkStateChangedListener() {
                    @Override
                    public void onConnected() {
                        mtextTip.setVisibility(View.GONE);
                        mPositionSpinner.setVisibility(View.VISIBLE);

                        RemoteWebApi.getTenants(AppContext.getAccessToken(), mGetTenantsHandler);
                    }

                    @Override
                    public void onDisConnected() {
                        mtextTip.setVisibility(View.VISIBLE);
                        mPositionSpinner.setVisibility(View.GONE);
                    }
                });
        mNetworkBroadcastReceiveHelp.register();
    }


    @Override
    public void Alarm() {
        myGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView(View view) {
        top_banner = (ImageView) view.findViewById(R.id.top_banner);
        bannerWebView = (WebView)view.findViewById(R.id.Banner);

        WebSettings webSettings = bannerWebView.getSettings();

        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBuiltInZoomControls(false);

        // Exposes a JstoAndroid object to the banner page's scripts under the name "android".
        bannerWebView.addJavascriptInterface(new JstoAndroid(getContext(), getActivity()), "android");

        // The static top_banner image covers the web view while a page loads and is hidden once
        // loading finishes.
        bannerWebView.setWebViewClient( new WebViewClient(){
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                top_banner.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                top_banner.setVisibility(View.VISIBLE);
            }

            @Override
            //拦截所有链接跳转，不在本页或其他浏览器中打开
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        myGridView = (MyGridView) view.findViewById(R.id.gridview);
        myGridAdapter=new MyGridAdapter(getActivity());
        myGridView.setAdapter(myGridAdapter);
        myGridView.setOnItemClickListener(this);

        mPositionSpinner = (Spinner) view.findViewById(R.id.tenant_position);
        mtextTip = (TextView) view.findViewById(R.id.tenant_tip);
        mPositionSpinner.setOnItemSelectedListener(mOnItemSelectedListener);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("e", "onHiddenChanged");
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void initData() {
        if(!NetUtils.isConnected()) {
            mtextTip.setText(R.string.statetip);
            mtextTip.setVisibility(View.VISIBLE);
            mPositionSpinner.setVisibility(View.GONE);
        }else  {
            if (AppContext.getIsCheckIn()) {

                mtextTip.setVisibility(View.GONE);
                mPositionSpinner.setVisibility(View.VISIBLE);
                RemoteWebApi.getNotificationConfig(AppContext.getFullName() , AppContext.getAccessToken(), mGetNotificationConfigHandler);

                } else {
                    mtextTip.setText(R.string.not_check_in);
                    mtextTip.setVisibility(View.VISIBLE);
                    mPositionSpinner.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Deletes the previously registered tags, then builds one tag per village directory and
     * enabled type. For example, tenant "T1" with directories ["A","B"], notice on and advert off
     * gives "T1-3-A" and "T1-3-B". With both flags off or no directories, nothing is set and the
     * tenant is left with no tags.
     */
    private void setTags(String tenantCode, String[] villageDirectorys) {
        //移除标签
        PushManager.delTags(getApplication(), tags);

        tags.clear();
        if(villageDirectorys != null) {
            for (int i = 0; i < villageDirectorys.length; i++)
            {
                if (EnabledRecNotice) {
                    tags.add(tenantCode + "-3-" + villageDirectorys[i]);
                }
                if (EnabledRecAdvert) {
                    tags.add(tenantCode + "-4-" + villageDirectorys[i]);
                }
            }
        }
        //设置标签
        if(tags.size() > 0) {
            PushManager.setTags(getApplication(), tags);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!AppContext.getIsCheckIn()) {
            RemoteWebApi.getTenants(AppContext.getAccessToken(), mGetTenantsHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("e", "onPause");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Before check-in no feature opens; the user is sent to the "mine" tab instead.
        if (!AppContext.getIsCheckIn()) {
            AppContext.showToast(R.string.not_check_in);
            HomeActivity.getInstance().switch2Mine();
            return;
        }

        int positionPlus = position + 1;
        switch (positionPlus) {
            case ITEM_ALARM:
                startActivity(new Intent(getActivity(), AlarmHistoryListActivity.class));
                break;
            case ITEM_CALL_LOG:
                startActivity(new Intent(getActivity(), CallRecordActivity.class));
                break;
            case ITEM_DOOR:
                startActivity(new Intent(getActivity(), DoorRecordActivity.class));
                break;
            case ITEM_MESSAGE:
                startActivity(new Intent(getActivity(), AnnouncementActivity.class));
                break;
            case ITEM_TEMP_PWD:
                startActivity(new Intent(getActivity(), TempPasswordActivity.class));
                break;
            case ITEM_SHOPPING:

                startActivity(new Intent(getActivity(), ShoppingActivity.class));
                break;
            case ITEM_MONITOR:
                startActivity(new Intent(getActivity(), MonitorActivity.class));
                break;
            case ITEM_SMARTHOME:
                startActivity(new Intent(getActivity(), SmartHomeActivity.class));
                break;
            // Positions past the last constant do nothing.
            default:
                break;
        }
    }

    //选择项小区改变处理事件
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AppContext.setTenantCode(mTenantsList.get(position).getTenantCode());

            if (!TenantCode.equals(mTenantsList.get(position).getTenantCode())) {

                TenantCode = mTenantsList.get(position).getTenantCode();
                getServerInfo();

                setTags(TenantCode, mTenantsList.get(position).getVillageDirectorys());

            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Reads the tenant code from AppContext, which onItemSelected sets just before calling this.
     */
    private void getServerInfo() {
        Log.e("e", "getServerInfo");
        RemoteWebApi.getEngineServerInfo(AppContext.getTenantCode(), mGetServerInfoHandler);
    }

    private void getWebApp() {
        RemoteWebApi.getWebApp(mGetWebAppHandler);
    }

    /**
     * A 200 answer parses the JSON array into TenantBean objects and marks the user checked in. A
     * 204 answer marks them not checked in and shows the tip. On any success the spinner adapter
     * is then rebuilt, so on 204 it shows the previous list. The first tenant whose code equals
     * the saved one is selected.
     */
    private final AsyncHttpResponseHandler mGetTenantsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
            if(statusCode == 200) {
                TLog.e( StringUtils.byte2String(responseBody));
                String body = StringUtils.byte2String(responseBody);
                Gson gson = new Gson();
                List<TenantBean> list = gson.fromJson(body, new TypeToken<List<TenantBean>>() {
                }.getType());

                mTenantsList.clear();
                mTenantsList = list;
                AppContext.setIsCheckIn(true);
            } else if(statusCode == 204) {
                AppContext.setIsCheckIn(false);
                mtextTip.setText(R.string.not_check_in);
                mtextTip.setVisibility(View.VISIBLE);
                mPositionSpinner.setVisibility(View.GONE);
            }
            TLog.e("#####################################3");
            // Stops before building the adapter, which needs an Activity context.
            if (getActivity() == null) return; // the screen was left before the answer came
            mAdapter = new TenantNameAdapter(getActivity(), R.layout.area_spinner_item, mTenantsList);
            mPositionSpinner.setAdapter(mAdapter);
            for (int i = 0; i < mTenantsList.size(); i++) {
                if(AppContext.getTenantCode().equals(mTenantsList.get(i).getTenantCode())) {
                    mPositionSpinner.setSelection(i);
                    break;
                }
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
        }
    };

    /**
     * Expects a JSON array of {NotificationType, Enabled} objects. Types other than 1, 3 and 4 are
     * ignored. If parsing throws, the flags set so far are kept and the flow still goes on to
     * prune tags and fetch tenants.
     */
    private final AsyncHttpResponseHandler mGetNotificationConfigHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
            if(statusCode == 200) {
                try {
                    JSONArray jsonmsg = new JSONArray(StringUtils.byte2String(responseBody));
                    if (jsonmsg.length() > 0) {
                        for (int i = 0; i < jsonmsg.length(); i++) {
                            JSONObject srcjson = jsonmsg.getJSONObject(i);

                            int notificationType = srcjson.getInt("NotificationType");
                            Boolean Enabled = srcjson.getBoolean("Enabled");

                            switch (notificationType){
                                case 1:
                                    EnabledRecAlarm = Enabled;
                                    break;
                                case 3:
                                    EnabledRecNotice = Enabled;
                                    break;
                                case 4:
                                    EnabledRecAdvert = Enabled;
                                    break;
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Removes the tags whose type was switched off. With both off, all are deleted.
                // Otherwise only the "-3-" (notice) or "-4-" (advert) ones are collected into
                // delTag and deleted in one call. Tags are only added in setTags, so enabling a
                // type here adds nothing until a tenant change.
                if(tags.size() > 0) {
                    List<String> delTag = new ArrayList<String>();

                    if(!EnabledRecNotice && !EnabledRecAdvert) {
                        PushManager.delTags(getApplication(), tags);
                        tags.clear();
                    }else if(!EnabledRecNotice) {
                        for (int i = 0; i < HomeFragment.tags.size(); i++) {

                            if (tags.get(i).indexOf("-3-") > -1) {
                                delTag.add(tags.get(i));
                                // Stepping i back after removal keeps the next element from being
                                // skipped. For [T1-3-A, T1-4-A, T1-3-B] with notice off, index 0
                                // is removed, T1-4-A is rechecked at index 0, and T1-3-B is
                                // removed at index 1.
                                tags.remove(i);
                                i--;
                            }
                        }
                    }else if(!EnabledRecAdvert) {
                        for (int i = 0; i < HomeFragment.tags.size(); i++) {

                            if (tags.get(i).indexOf("-4-") > -1) {
                                delTag.add(tags.get(i));
                                tags.remove(i);
                                i--;
                            }
                        }
                    }

                    if(delTag.size() > 0) {
                        PushManager.delTags(getApplication(), delTag);
                    }
                }

                // This request is how initData's chain reaches the tenant list; it is only sent
                // after a 200 config answer.
                RemoteWebApi.getTenants(AppContext.getAccessToken(), mGetTenantsHandler);
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {

        }
    };

    private final AsyncHttpResponseHandler mGetServerInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
            Log.e(TAG, StringUtils.byte2String(responseBody));
            if(statusCode == 200) {

                TLog.e( StringUtils.byte2String(responseBody));
                String body = StringUtils.byte2String(responseBody);
                try {
                    JSONObject object = new JSONObject(body);
                    String serverIP = object.getString("IPAddress");
                    String port = object.getString("HttpPort");

                    serverIP = "http://" + serverIP + ":" + port;

                    RemoteWebApi.setApiUrl(serverIP);

                    SipManagerUtil.getSipAccount();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            Log.e(TAG, "mGetServerInfoHandler xx statusCode = " + statusCode);
        }
    };

    /**
     * Saves the web app URL in AppContext and posts a form body with the access token, tenant code
     * and advertisingSpace=2 to its "/Advertisement" page. The result shows in the banner, and its
     * load events toggle top_banner.
     */
    private final AsyncHttpResponseHandler mGetWebAppHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
            if(statusCode == 200) {
                String body = StringUtils.byte2String(responseBody);
                try {
                    JSONObject object = new JSONObject(body);
                    String url = object.getString("url");
                    AppContext.setWebApp(url);

                    String postData = "accessToken=" + AppContext.getAccessToken() + "&tenantCode=" + AppContext.getTenantCode() + "&advertisingSpace=2";
                    bannerWebView.postUrl(url + "/Advertisement", postData.getBytes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {

        }
    };

}
