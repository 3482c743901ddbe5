/*
 * Two-option sheet built on ListDialog that starts a square (1:1) crop from either the gallery or
 * the camera through the TakePhoto library. The hosting Activity must be a TakePhotoActivity,
 * because the constructor casts to it to get its TakePhoto instance. Each row tap builds a new
 * output path in the public Pictures directory from the current time. The path is kept for getPath
 * and passed to TakePhoto as the output file.
 */
package com.ixnera.mindcloud.ui.face;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.ui.dialog.ListDialog;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.CropOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhotoDialog {
    private Context context;
    private ListDialog listDialog;
    private TakePhoto takePhoto;
    /**
     * Null until the first row tap; after that it holds the latest output path and is overwritten
     * on every tap.
     */
    private String path;
    /**
     * Row 0 is the album and row 1 the camera; onItemClick switches on these same positions.
     */
    private int[] items=new int[]{
            R.string.face_select_photo_from_album,
            R.string.face_select_photo_take_photo,
    };

    public String getPath() {
        return path;
    }

    public TakePhotoDialog(Activity context){
        this.context=context;
        listDialog=new ListDialog(context,listDialogInterface);
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.setButtonText(this.context.getString(R.string.cancel));
        // Throws ClassCastException when the activity is not a TakePhotoActivity.
        takePhoto=((TakePhotoActivity)context).getTakePhoto();
    }

    public void show(){
        listDialog.show();
    }


    private BaseAdapter adapter=new BaseAdapter() {
        @Override
        public int getCount() {
            // Fixed to match the two entries in items.
            return 2;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_take_photo,null);
                viewHolder.textView = (TextView) view.findViewById(R.id.text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.textView.setText(items[i]);
            return view;
        }

        class ViewHolder {
            TextView textView;
        }
    };

    private ListDialog.ListDialogInterface listDialogInterface=new ListDialog.ListDialogInterface() {
        @Override
        public BaseAdapter getAdapter() {
            return adapter;
        }

        @Override
        public void onButtonClick() {
            listDialog.dismiss();
        }

        @Override
        public void onItemClick(int position) {
            // The timestamp has seconds precision, so file names are 14 digits plus .jpg, and two
            // taps in the same second produce the same path.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // path is assigned before TakePhoto is invoked, so getPath returns the new value as
            // soon as a row is tapped.
            path=String.format("%s/%s.jpg",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    simpleDateFormat.format(new Date()));
            File file=new File(path);
            switch (position){
                case 0:
                    // The gallery pick requests a 1:1 crop with setWithOwnCrop(true).
                    takePhoto.onPickFromGalleryWithCrop(Uri.fromFile(file),
                            new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create());
                    break;
                case 1:
                    // Camera capture differs from the gallery branch only in
                    // setWithOwnCrop(false).
                    takePhoto.onPickFromCaptureWithCrop(Uri.fromFile(file),
                            new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create());
                    break;
            }
            // Any other position only dismisses, though path has already been replaced above.
            listDialog.dismiss();
        }
    };
}
