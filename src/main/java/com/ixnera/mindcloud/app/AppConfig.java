package com.ixnera.mindcloud.app;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixnera.mindcloud.R;

/**
 * 摘    要：应用设置（系统设置界面的开关）
 * The switches of the system settings screen (widget/SystemSetCheckboxPreference) persist into the
 * default shared preferences under the keys R.string.pref_ble_key and R.string.pref_ble_shake;
 * a switch never touched reads as off.
 */
public class AppConfig {

    private final Context mContext;

    private AppConfig(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AppConfig getAppConfig(Context context) {
        return new AppConfig(context);
    }

    public boolean getBleMode() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(mContext.getString(R.string.pref_ble_key), false);
    }

    public boolean getShakeMode() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(mContext.getString(R.string.pref_ble_shake), false);
    }
}
