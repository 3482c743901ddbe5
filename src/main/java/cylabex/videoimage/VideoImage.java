/*
 * FrameLayout that holds an ImageView and, once initVideo runs, a looping CustomVideoView added
 * after it so it draws on top. Playback is driven by the video view's surface texture events. Play
 * starts when the texture becomes available and a source is set, and play is called again on each
 * frame update, which restarts an existing player. A destroyed texture or a call to releasePlayer
 * clears the player and surface.
 */
package cylabex.videoimage;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VideoImage extends FrameLayout implements TextureView.SurfaceTextureListener {

    private CustomVideoView videoView;
    private ImageView imageView;

    private SurfaceTexture surfaceTexture;

    public VideoImage(@NonNull Context context) {
        super(context);
        initImage();
    }

    public VideoImage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initImage();
    }

    public VideoImage(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImage();
    }

    public CustomVideoView getCustomVideoView() {
        return videoView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void initVideo() {
        // The first call only adds the view, and playback waits for onSurfaceTextureAvailable.
        // Later calls replay on the view's current surface, if it has one.
        if (videoView == null) {
            videoView = new CustomVideoView(getContext());
            videoView.setOpaque(true);
            videoView.setLooping(true);
            addView(videoView);
        } else {
            videoView.play(videoView.getSurfaceTexture());
        }
        // The listener is reattached on every call, including after releasePlayer removed it.
        videoView.setSurfaceTextureListener(this);
    }

    private void initImage() {
        setTag("videoView");
        imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        addView(imageView);
    }

    public void releasePlayer() {
        if (videoView != null) {
            getCustomVideoView().clearAll();
            // Removing the listener stops later frame updates from calling play and rebuilding the
            // player.
            videoView.setSurfaceTextureListener(null);
        }
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (videoView != null && videoView.getSource() != null) {
            // The surface is stored only when a source is set.
            surfaceTexture = surface;
            imageView.setVisibility(VISIBLE);
            videoView.play(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the texture itself; clearAll
        // releases it on LOLLIPOP and later.
        videoView.clearAll();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Runs for each frame the texture receives. An existing player is started again each time,
        // and if there is none, a new one is built and prepared.
        videoView.play(surface);
    }
}
