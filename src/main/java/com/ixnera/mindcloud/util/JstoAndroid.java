package com.ixnera.mindcloud.util;

import android.app.Activity;
import android.content.Context;

/**
 * 首页轮播网页（WebView）里脚本以 "android" 访问的对象。
 * It offers the page no method: nothing in the app or its banner page calls one.
 */
public class JstoAndroid {
    private final Context mContext;
    private final Activity mActivity;

    public JstoAndroid(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }
}
