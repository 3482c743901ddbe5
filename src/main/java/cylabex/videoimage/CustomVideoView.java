/*
 * TextureView that plays a video file from FileUtil.BannerFileName plus the name set by setSource,
 * scaled to fit while keeping its aspect ratio. The first play call builds a MediaPlayer on a
 * Surface wrapping the given texture and prepares it asynchronously, starting it once prepared;
 * later calls just start that same player. After preparation, the video size is read on the main
 * thread to set a centered scale transform. The first rendered frame fires the optional callback.
 * clearAll and detaching from the window release the player and the surface, so the next play
 * builds them again.
 */
package cylabex.videoimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.ixnera.mindcloud.util.FileUtil;

import java.io.IOException;
import java.util.concurrent.Callable;

public class CustomVideoView extends TextureView {

    private Surface surface;

    private MediaPlayer mMediaPlayer;

    private boolean isLooping = false;

    /**
     * Called on MEDIA_INFO_VIDEO_RENDERING_START. Any exception from the call, including one
     * caused by no callback having been set, is caught and printed.
     */
    Callable<Integer> renderingStartCallback = null ;

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read only when a new player is built, so changing it does not affect a player that already
     * exists.
     */
    private String path;

    public void setSource(String url) {
        this.path = url;
    }

    public String getSource() {
        return path;
    }

    public void setRenderingStartCallback(Callable<Integer> renderingStartCallback) {
        this.renderingStartCallback = renderingStartCallback ;
    }

    //调整宽高比例（视频等比缩放效果）
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // This is height over width. Example: a 1920x1080 video in a 1080x1920 view gives 0.5625;
        // 1920 > 607, so the width stays 1080, the height becomes 607, and yoff is (1920-607)/2 =
        // 656.
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        Matrix txform = new Matrix();
        getTransform(txform);
        // The scale is a fraction of the view size, because a TextureView stretches its content to
        // fill the view. The scale shrinks the content to newWidth x newHeight, and the translate
        // then centers it.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        setTransform(txform);
    }

    public void setLooping(boolean looping) {
        isLooping = looping;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The player is released before the surface it draws into. Nulling the player lets a later
        // play build a fresh one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only logs when the view has no surface texture yet. The argument is used only when a new
     * player is built; a reused player keeps drawing to its existing Surface.
     */
    public void play(SurfaceTexture surfaceTexture) {
        //获取自身显示界面，如果界面为空则无法播放
        if (this.getSurfaceTexture() != null) {
            //如果播放器已经被实例化，则重复使用
            if (mMediaPlayer != null) {
                //播放视频
                try {
                    mMediaPlayer.start();
                    Log.e("e", "start");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                //如果没有播放器则创建
            } else {
                //设置界面
                surface = new Surface(surfaceTexture);
                //实例化播放器
                mMediaPlayer = new MediaPlayer();
                //播放器准备好时开始播放
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mp != null) {
                            //因为是异步线程，所以可能在播放的时候播放器为空
                            mp.start();
                            // Posted to the main looper so the transform is set on the UI thread,
                            // whichever thread delivers onPrepared.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Released or replaced since it was prepared.
                                    if (mMediaPlayer != mp) {
                                        return;
                                    }
                                    //保持视频x/y轴缩放比例
                                    float videoWidth = mMediaPlayer.getVideoWidth();
                                    float videoHeight = mMediaPlayer.getVideoHeight();
                                    adjustAspectRatio(Math.round(videoWidth), Math.round(videoHeight));
                                }
                            });
                        }
                    }
                });
                mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // Buffering end is consumed with no action. Returning true marks every
                        // info event as handled.
                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                            return true ;
                        }else if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                            try {
                                renderingStartCallback.call() ;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true ;
                    }
                });
                // Looping is fixed when the player is built, so setLooping called later only takes
                // effect for the next player.
                mMediaPlayer.setLooping(isLooping);

                //设置播放源
                mMediaPlayer.setSurface(surface);
                try {
                    mMediaPlayer.setDataSource(FileUtil.BannerFileName + "/" + path);
                    mMediaPlayer.prepareAsync();
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    e.printStackTrace();

                    // After a failed data source or prepare, the player is dropped so the next
                    // play call tries again with a new player and Surface.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    surface.release();

                }
            }

        } else {
            Log.e("CustomVideoView", "this.getSurfaceTexture() = null");
        }


    }

    /**
     * The player is nulled after release, so the next play() builds a new one on a new Surface. The
     * surface texture is released only on LOLLIPOP and later.
     */
    public void clearAll() {
        if (getSurfaceTexture() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSurfaceTexture().release();
        }
        if (mMediaPlayer != null) {
            // The player is stopped, reset and released in that order, then nulled, so pauseVideo
            // and play see no player.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
        }
    }

    public void pauseVideo() {
        if (mMediaPlayer != null) {
            // Does nothing when no player exists. A paused player resumes through play, which
            // calls start.
            mMediaPlayer.pause();
        }
    }
}
