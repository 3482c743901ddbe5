/*
 * Supplies video fragments to a ViewPager and pads the list with edge copies. The constructor
 * changes the caller's list in place, since fragmentList is that same object.
 */
package com.ixnera.mindcloud.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixnera.mindcloud.fragment.VideoFrament;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends FragmentPagerAdapter {
    private List<VideoFrament> fragmentList = new ArrayList<>();

    public VideoAdapter(FragmentManager fm, List<VideoFrament> list) {
        super(fm);
        fragmentList = list;
        // 在首尾各添加一页副本
        if (fragmentList.size() > 1) {
            fragmentList.add(0, new VideoFrament()
                    .setPath(list.get(list.size() - 1).getPath(), list.get(list.size() - 1).getType(), list.get(list.size() - 1).getIndex())
                    .setListener(list.get(list.size() - 1).getPlayerListener()));
            fragmentList.add(new VideoFrament()
                    .setPath(list.get(1).getPath(), list.get(1).getType(), list.get(1).getIndex())
                    .setListener(list.get(1).getPlayerListener()));
        }
    }

    @Override
    public VideoFrament getItem(int position) {
        return fragmentList.get(position);
    }

    public List<VideoFrament> getFragmentList() {
        return fragmentList;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
