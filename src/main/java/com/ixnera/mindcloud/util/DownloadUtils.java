package com.ixnera.mindcloud.util;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the photo of a call push (its PhotoURL) into FileUtil.ImagesFileName, named by the
 * URL's last path segment. getInstance sets the URL that startImageDownloadTask fetches next.
 */
public class DownloadUtils {

    private static final String TAG = "DownloadUtils";

    private static DownloadUtils sInstance;
    private static final OkHttpClient sClient = new OkHttpClient();

    private String mUrl;

    private DownloadUtils() {
    }

    public static DownloadUtils getInstance(String url) {
        if (sInstance == null) {
            sInstance = new DownloadUtils();
        }
        sInstance.mUrl = url;
        return sInstance;
    }

    /**
     * Runs on OkHttp's own thread. A URL without a path, a failed request or a non-2xx answer is
     * only logged, and no file is written.
     */
    public static void startImageDownloadTask() {
        final String url = sInstance.mUrl;
        final String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName == null) {
            Log.e(TAG, "no file name in " + url);
            return;
        }
        sClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed, " + url + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "download failed, " + url + " code = " + response.code());
                        return;
                    }
                    File file = new File(FileUtil.ImagesFileName, fileName);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(response.body().bytes());
                    } finally {
                        out.close();
                    }
                    Log.e(TAG, "downloaded " + file.getAbsolutePath());
                } finally {
                    response.close();
                }
            }
        });
    }
}
