/*
 * Wraps one video player in a fragment. Callers chain setPath and setListener before the view is
 * created to supply a file name, type, index and listener, and onCreateView hands these to the
 * player. The player is set up from a file under the banner resource folder. Its thumbnail is
 * loaded from that file through ImageLoader, or replaced by a placeholder when the path is empty.
 * onResume hides the start button and stretches the thumbnail unless type is 2; bounceVideo and
 * getState forward to the player.
 */
package com.ixnera.mindcloud.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.interf.PlayerListener;
import com.ixnera.mindcloud.util.FileUtil;
import com.ixnera.mindcloud.widget.MyJZVideoPlayerStandard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class VideoFrament extends Fragment {

    private String path;
    private MyJZVideoPlayerStandard jzVideoPlayerStandard;
    private int type;
    /**
     * Stays -1 until setPath is called; it is logged and passed to the player with the listener.
     */
    private int index = -1;
    private PlayerListener playerListener;

    /**
     * Must be called before onCreateView, which reads path, type and index.
     */
    public VideoFrament setPath(String path,int type,int index) {
        this.path = path;
        this.type=type;
        this.index =index;
        return this;
    }

    public String getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public VideoFrament setListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
        return this;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.voide_frament,null);
        Log.e("e",  "onCreateView index = "+index);
        jzVideoPlayerStandard = (MyJZVideoPlayerStandard) view.findViewById(R.id.videoplayer);
        // The player source is a fixed folder plus path, while the thumbnail below is built from
        // FileUtil.BannerFileName plus path.
        jzVideoPlayerStandard.setUp("/mnt/sdcard/BitHomeRes/BannerRes/"+path, 0, "");
        jzVideoPlayerStandard.positionInList = 0;
        jzVideoPlayerStandard.setPlayerListener(playerListener,index);
        // StringUtils.isEmpty treats both null and "" as empty, and either one gets the
        // placeholder image.
        if (!StringUtils.isEmpty(path)){
            Uri fileUri = Uri.fromFile(new File(FileUtil.BannerFileName + "/" + path));
            ImageLoader.getInstance().displayImage(fileUri + "", jzVideoPlayerStandard.thumbImageView);
        }else {
            jzVideoPlayerStandard.thumbImageView.setImageResource(R.drawable.call_intercom_historydetail_iv_contact_header);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 2 keeps the player's own start button and thumbnail scaling.
        if (type != 2) {
            jzVideoPlayerStandard.hideStartButton();
            jzVideoPlayerStandard.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public void bounceVideo(String time) {
        // The time argument is not used; this only triggers the player's click.
        jzVideoPlayerStandard.click();
    }

    public void pause() {
    }

    public void play() {
    }

    /**
     * The player is assigned in onCreateView, so this must not be called before the view exists.
     */
    public int getState() {
        return jzVideoPlayerStandard.getState();
    }
}
