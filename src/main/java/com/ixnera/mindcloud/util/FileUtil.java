/*
 * Holds the app's directory paths under external storage and a helper that makes a directory exist
 * before files are written into it.
 */
package com.ixnera.mindcloud.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件目录：下载的图片、首页轮播（Banner）和广告文件的存放目录，都在外部存储下
 */
public class FileUtil {

    /**
     * Computed once when the class loads, so all three directories share this root.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/mindcloud";

    /** 呼叫图片 */
    public static final String ImagesFileName = ROOT + "/Images";

    /** 轮播文件 */
    public static final String BannerFileName = ROOT + "/BannerRes";

    /** 广告文件 */
    public static final String AdvertFileName = ROOT + "/AdvertRes";

    /**
     * 创建目录（含上级目录），已存在时不做任何事
     */
    public static void createFile(String path) {
        File dir = new File(path);
        // exists() is also true for a plain file at this path; in that case nothing is created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
