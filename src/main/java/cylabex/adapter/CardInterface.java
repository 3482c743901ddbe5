/*
 * Looks up the holder and banner for a pager position and marks the visible position.
 */
package cylabex.adapter;

import cylabex.model.HomeBanner;
import cylabex.videoimage.CustomViewHolder;

public interface CardInterface {

    CustomViewHolder getCardViewAt(int position);

    HomeBanner getDataAt(int position);

    void setVisiblePosition(int position);
}
