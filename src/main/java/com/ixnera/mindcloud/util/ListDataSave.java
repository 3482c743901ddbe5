/*
 * Saves the key list as JSON in SharedPreferences and reads it back, with one Gson conversion per
 * call. Each tag is a separate entry in the same preferences file.
 */
package com.ixnera.mindcloud.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnera.mindcloud.bean.KeyBean;

import java.util.List;

/**
 * 钥匙包本地保存：钥匙列表以JSON存在名为 preferenceName 的SharedPreferences里，tag为键
 */
public class ListDataSave {
    private final SharedPreferences preferences;

    public ListDataSave(Context context, String preferenceName) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public void setDataList(String tag, List<KeyBean> datalist) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a getDataList right after sees the new list.
        preferences.edit().putString(tag, new Gson().toJson(datalist)).apply();
    }

    /**
     * 读出保存的钥匙列表；没有保存过时返回null
     */
    public List<KeyBean> getDataList(String tag) {
        String json = preferences.getString(tag, null);
        if (json == null) {
            return null;
        }
        // The TypeToken carries List<KeyBean>, so Gson builds KeyBean objects rather than plain
        // maps.
        return new Gson().fromJson(json, new TypeToken<List<KeyBean>>() {}.getType());
    }

    /**
     * 清除保存的钥匙（退出登录时）
     */
    public void clearKey() {
        // clear() removes every tag in this preferences file, not just one list.
        preferences.edit().clear().apply();
    }
}
