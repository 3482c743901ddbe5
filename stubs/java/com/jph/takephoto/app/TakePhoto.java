/*
 * Stand-in for the TakePhoto library's com.jph.takephoto.app.TakePhoto (the library is not
 * served here). It hands on to the system's own activities, started for a result from the
 * TakePhotoActivity it belongs to:
 *  - gallery: ACTION_PICK on the images (image/*), then the crop;
 *  - camera: MediaStore.ACTION_IMAGE_CAPTURE writing to a file of the app's external cache, handed
 *    out (EXTRA_OUTPUT) as a content:// URI of the app's FileProvider, as the library does (a
 *    file:// URI may not leave the app), then the crop of that picture;
 *  - crop: "com.android.camera.action.CROP" on the picked or taken picture, with the aspect ratio
 *    of the CropOptions, writing the cropped JPEG to the caller's outPutUri (EXTRA_OUTPUT).
 * When the crop returns RESULT_OK the activity's takeSuccess is called; a cancelled step ends
 * the take without a call.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

import java.io.File;

public class TakePhoto {

    static final int REQUEST_PICK = 1001;
    static final int REQUEST_CAPTURE = 1002;
    static final int REQUEST_CROP = 1003;

    private final TakePhotoActivity activity;
    private Uri outPutUri;
    private Uri captureUri;
    private CropOptions cropOptions;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        captureUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(activity.getExternalCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void crop(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", cropOptions.getAspectX());
        intent.putExtra("aspectY", cropOptions.getAspectY());
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Called by TakePhotoActivity with every activity result; takes the next step of a take.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != TakePhotoActivity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK:
                if (data != null && data.getData() != null) {
                    crop(data.getData());
                }
                break;
            case REQUEST_CAPTURE:
                crop(captureUri);
                break;
            case REQUEST_CROP:
                activity.takeSuccess(new TResult());
                break;
        }
    }
}
