/*
 * Plain holder for an advertising space and its list of BannerBean contents.
 */
package cylabex.database;

import java.util.List;

public class Advert {

    public int AdvertisingSpaceID;

    public String AdvertisingSpaceName;

    public int IntervalTime;

    public List<BannerBean> AdvertisementContentList;
}
