/*
 * Stand-in for the TakePhoto library's com.jph.takephoto.app.TakePhotoActivity (the library is
 * not served here): an Activity that owns a TakePhoto, passes it the results of the system
 * activities it starts, and is told through takeSuccess when a cropped picture is ready.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jph.takephoto.model.TResult;

public class TakePhotoActivity extends Activity {

    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takePhoto = new TakePhoto(this);
    }

    public TakePhoto getTakePhoto() {
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        takePhoto.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The cropped picture has been written to the outPutUri the take was started with.
     */
    public void takeSuccess(TResult result) {
    }
}
