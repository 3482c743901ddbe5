/*
 * Feeds banners to a ViewPager as an endless loop. With more than one banner, getCount reports
 * Integer.MAX_VALUE, and each position maps to a banner by position modulo size. mViews keeps one
 * holder slot per banner. instantiateItem fills the slot, destroyItem clears it when the holder
 * still belongs to the destroyed page, and setVisiblePosition starts the visible slot's video and
 * pauses the others.
 */
package cylabex.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.util.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cylabex.model.HomeBanner;
import cylabex.videoimage.CustomViewHolder;

public class CardPagerAdapter extends PagerAdapter implements CardInterface {
    public static int LOOPS_COUNT = 1000;
    private List<HomeBanner> mData;
    private List<CustomViewHolder> mViews;
    private Context ctx;
    private int size;
    private static final String TAG = CardPagerAdapter.class.getCanonicalName();

    /**
     * Also initialises the shared ImageLoader with its default configuration, which bind uses to
     * display images.
     */
    public CardPagerAdapter(Context ctx) {
        this.ctx = ctx;
        this.mData = new ArrayList<>();
        mViews = new ArrayList<>();
        // 初始化ImageLoader
        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(ctx));
    }

    /**
     * 添加数据和初始化view
     */
    public void addCardItem(List<HomeBanner> data) {
// Refills mViews with one null slot per banner, so that set(position % size) in instantiateItem
// has an index to replace.
mViews.clear();
        for (int i = 0; i < data.size(); i++) {
            mViews.add(null);
        }
        this.mData.clear();
        this.mData.addAll(data);
        // size is the modulus for every position lookup, so positions must not be resolved before
        // the first call, while size is still zero.
        this.size = data.size();
    }

    @Override
    public CustomViewHolder getCardViewAt(int position) {
        // With 3 banners, position 7 resolves to slot 1.
        return mViews.get(position % size);
    }

    @Override
    public HomeBanner getDataAt(int position) {
        return mData.get(position % size);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        // A single banner gets a count of 1, so it cannot be swiped; otherwise the huge count
        // makes the pager appear endless.
        if(mData.size() == 1){
            return 1;
        }else {
            return Integer.MAX_VALUE;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setVisiblePosition(int position) {

                // A null visible holder, meaning its slot is not instantiated, throws
                // NullPointerException at the URL comparison, which the catch only logs. Holders
                // sharing the visible holder's URL start its video when the banner has one, and
                // holders with any other URL are paused.
                HomeBanner data = getDataAt(position);
                CustomViewHolder visibleHolder = getCardViewAt(position);
                try {
                    for (CustomViewHolder holder : mViews) {
                        if (holder != null && !TextUtils.isEmpty(holder.getVideoUrl())) {
                            if (holder.getVideoUrl().equals(visibleHolder.getVideoUrl())) {
                                if (!TextUtils.isEmpty(data.getVideo()))
                                    visibleHolder.initVideoView(data.getVideo());
                            } else if (!TextUtils.isEmpty(holder.getVideoUrl())) {
                                holder.pauseVideo();

                            }
                        }


                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.e("e", "instantiateItem = "+position);
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_card, container, false);
        CustomViewHolder viewHolder=new CustomViewHolder(view);
        bind(getDataAt(position), viewHolder);
        // Pages whose positions share a remainder share a slot; with 3 banners, pages 2 and 5 both
        // write slot 2, and the later one wins.
        mViews.set(position % size, viewHolder);
        // Any page landing on slot 0 runs setVisiblePosition(0), so the first banner's video
        // starts as soon as its holder exists.
        if(position%size==0){
            setVisiblePosition(0);
        }

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // ViewPager から view を削除
        Log.e("e", "destroyItem = "+mViews.size());
        collection.removeView((View) view);
        CustomViewHolder vh = getCardViewAt(position);
        // With few banners, a live page may hold this page's slot by now.
        if (vh != null && vh.getVideoView() == ((View) view).findViewWithTag("videoView")) {
            vh.getVideoView().releasePlayer();
            mViews.set(position%size,null);
        }

    }
    /**
     * A banner with a video name loads its image from that file under FileUtil.BannerFileName as a
     * file URI. Only type 2 also records the video URL, which setVisiblePosition needs. Banners
     * without a video name get a fixed drawable.
     */
    private void bind(HomeBanner item, CustomViewHolder viewHolder) {
        if(!TextUtils.isEmpty(item.getVideo())) {
            Uri uri = Uri.fromFile(new File(FileUtil.BannerFileName + "/" + item.getVideo()));
            ImageLoader.getInstance().displayImage(uri + "", viewHolder.getImageView());
        if(item.getType()==2)
            viewHolder.setVideoUrl(item.getVideo());
        }else {
            viewHolder.getImageView().setImageResource(R.drawable.call_intercom_historydetail_iv_contact_header);
        }
    }
}
