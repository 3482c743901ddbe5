/*
 * Two independent helpers: a runtime-permission check that asks only for what is still missing,
 * and a file reader that returns the file's bytes as Base64.
 */
package com.ixnera.mindcloud.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具：运行时权限申请，图片转Base64
 */
public class Tool {

    /**
     * The activity's onRequestPermissionsResult can match this code to tell these results from
     * other requests.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 100;

    /**
     * 应用运行需要的权限：存储（图片、轮播文件），相机和录音（对讲、监视、人脸、扫码），
     * 电话状态（设备码），定位（蓝牙扫描），联系人（可以拒绝）
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_CONTACTS
    };

    /**
     * 检查权限：全部已授予时返回true；否则申请未授予的那些（结果回到 activity 的
     * onRequestPermissionsResult）并返回false
     */
    public static boolean Authority(Activity activity) {
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            // On systems before Android 6.0, checkSelfPermission reports the install-time grants,
            // so this normally returns true without asking.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are requested; if storage and camera are already granted,
        // the dialog covers the other four. The request is asynchronous, so false means the answer
        // is not known yet, not that it was refused.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE_PERMISSIONS);
        return false;
    }

    /**
     * 图片文件内容转成Base64（不换行）；文件读不了时返回null
     */
    public static String imageToBase64(String path) {
        // Declared outside the try block so the finally block can close it when reading fails
        // part-way.
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of file, and the last chunk can be shorter than the buffer,
            // so only n bytes are written each time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole file is held in memory as bytes and again as Base64 text, which is about
            // 4/3 larger; a 3 MB image becomes a 4 MB string.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // in is still null when the file could not be opened. A failure on close is only
            // logged and does not replace the value already returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
