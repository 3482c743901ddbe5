package cylabex.videoimage;

import android.view.View;
import android.widget.ImageView;

/**
 * Holds the VideoImage of one banner card (R.layout.item_card), found by the tag "videoView" that
 * VideoImage gives itself, and the video file name the card plays.
 */
public class CustomViewHolder {
    private final VideoImage videoView;
    private String videoUrl;

    public CustomViewHolder(View view) {
        videoView = (VideoImage) view.findViewWithTag("videoView");
    }

    public ImageView getImageView() {
        return videoView.getImageView();
    }

    public VideoImage getVideoView() {
        return videoView;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Adds the video view on the first call (playback starts once its surface is available) and
     * replays on later calls; url is a file name under FileUtil.BannerFileName.
     */
    public void initVideoView(String url) {
        videoView.initVideo();
        videoView.getCustomVideoView().setSource(url);
    }

    public void pauseVideo() {
        if (videoView.getCustomVideoView() != null) {
            videoView.getCustomVideoView().pauseVideo();
        }
    }
}
