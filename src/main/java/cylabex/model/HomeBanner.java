package cylabex.model;

/**
 * One banner card of CardPagerAdapter: a file name under FileUtil.BannerFileName and its type
 * (2 is a video, played from that file; any other type shows the file as an image).
 */
public class HomeBanner {
    private int type;
    private String video;

    public int getType() {
        return type;
    }

    public String getVideo() {
        return video;
    }
}
