/*
 * Builds an intent that opens ShortcutActivity for a key position and hands it to the launcher,
 * through ShortcutManager on newer systems or through an install broadcast on older ones.
 */
package com.ixnera.mindcloud.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.ixnera.mindcloud.ui.ShortcutActivity;

/**
 * 桌面快捷方式：点一下打开某个门（ShortcutActivity，int extra "index" 为钥匙在钥匙包里的位置）
 */
public class ShortcutUtils {

    /**
     * Broadcast action handled by launchers that support the pre-8.0 install mechanism.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Android 8.0 及以上向桌面请求固定快捷方式（由桌面询问用户），更早的系统发安装快捷方式的广播
     */
    public static void addShortcut(Context context, String name, Bitmap icon, int position) {
        Intent shortcutIntent = new Intent(context, ShortcutActivity.class);
        // ShortcutInfo.Builder rejects an intent that has no action, so ACTION_VIEW is set even
        // though the activity is named explicitly.
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.putExtra("index", position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // When the launcher cannot pin shortcuts, nothing happens and no error is raised.
            if (shortcutManager.isRequestPinShortcutSupported()) {
                // The ID comes from the position, so position 2 gives "key_2", and pinning the
                // same position again reuses that ID.
                ShortcutInfo info = new ShortcutInfo.Builder(context, "key_" + position)
                        .setShortLabel(name)
                        .setIcon(Icon.createWithBitmap(icon))
                        .setIntent(shortcutIntent)
                        .build();
                shortcutManager.requestPinShortcut(info, null);
            }
        } else {
            Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // false asks the launcher not to add a second icon with the same name.
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
    }
}
