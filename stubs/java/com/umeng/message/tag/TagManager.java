/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push), which cannot run here (see
 * com.umeng.message.PushAgent).
 * The device's tags are kept in the shared preferences file PREFS_NAME (key "tags"); the answer
 * tells how many of the MAX_TAGS a device may have are left.
 */
package com.umeng.message.tag;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TagManager {

    public static final String PREFS_NAME = "umeng_push_tags";
    private static final int MAX_TAGS = 1024;

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    private final Context mContext;

    public TagManager(Context context) {
        mContext = context;
    }

    public void addTags(TCallBack callBack, String... tags) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> stored = new HashSet<String>(prefs.getStringSet("tags", new HashSet<String>()));
        stored.addAll(Arrays.asList(tags));
        prefs.edit().putStringSet("tags", stored).apply();
        callBack.onMessage(true, new ITagManager.Result("ok", MAX_TAGS - stored.size()));
    }
}
