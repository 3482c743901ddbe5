package com.ixnera.mindcloud.util;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.SipAccountBean;
import com.ixnera.mindcloud.bean.SipServerBean;
import com.ixnera.mindcloud.service.SipService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sipphone.sdk.SipCoreManager;

import org.apache.http.Header;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;

import java.util.List;

/**
 * SIP 账号与呼叫的工具类
 *
 * Works on the core of the running SipService; without it every call here does nothing.
 */
public class SipManagerUtil {
    private static final String TAG = "SipManagerUtil";

    /**
     * 获取用户的SIP账号并注册到SIP核心
     *
     * The engine answers a list of SipAccountBean; the first one is registered. The result comes
     * to the core's listeners as registrationState.
     */
    public static void getSipAccount() {
        RemoteWebApi.getSipAccounts(AppContext.getAccount(), AppContext.getAccessToken(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                TLog.e(TAG, "getSipAccounts statusCode = " + statusCode);
                if (statusCode == 200) {
                    List<SipAccountBean> accounts = new Gson().fromJson(StringUtils.byte2String(responseBody),
                            new TypeToken<List<SipAccountBean>>() {
                            }.getType());
                    if (accounts != null && !accounts.isEmpty()) {
                        registerSipAccount(accounts.get(0));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                TLog.e(TAG, "getSipAccounts failed, statusCode = " + statusCode);
            }
        });
    }

    /**
     * Replaces the core's account with this one: identity sip:Account@Domain (with DisplayName),
     * registered through the proxy server when one is given, else through the SIP server.
     */
    private static void registerSipAccount(SipAccountBean account) {
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return;
        }
        clearSipAccount();
        clearAccount();

        SipServerBean server = account.getSipServer();
        String identity = "sip:" + account.getAccount() + "@" + server.getDomain();
        if (!TextUtils.isEmpty(account.getDisplayName())) {
            identity = "\"" + account.getDisplayName() + "\" <" + identity + ">";
        }
        String proxy;
        if (!TextUtils.isEmpty(server.getProxyServerIP())) {
            proxy = "sip:" + server.getProxyServerIP() + ":" + server.getProxyServerPort();
        } else {
            proxy = "sip:" + server.getSipServerIP() + ":" + server.getSipServerPort();
        }
        lc.addAuthInfo(account.getAccount(), account.getPassword(), server.getDomain());
        lc.addProxyConfig(lc.createProxyConfig(identity, proxy));
    }

    /**
     * 清除SIP账号的域名和服务器信息 (the core's proxy configs; a registered one unregisters)
     */
    public static void clearSipAccount() {
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.clearProxyConfigs();
        }
    }

    /**
     * 清除SIP账号和密码 (the core's auth infos)
     */
    public static void clearAccount() {
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.clearAuthInfos();
        }
    }

    /**
     * 呼叫: to is a SIP address or a username on the account's domain ("D0101" for a door
     * station); displayName names the callee in the call log.
     */
    public static void newOutgoingCall(String to, String displayName) {
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return;
        }
        LinphoneAddress address = lc.interpretUrl(to);
        if (address == null) {
            TLog.e(TAG, "newOutgoingCall: no SIP account to call " + to);
            return;
        }
        address.setDisplayName(displayName);
        lc.inviteAddress(address);
    }

    /**
     * 停止SIP服务
     */
    public static void stopSipService() {
        AppContext context = AppContext.getInstance();
        context.stopService(new Intent(Intent.ACTION_MAIN).setClass(context, SipService.class));
    }
}
