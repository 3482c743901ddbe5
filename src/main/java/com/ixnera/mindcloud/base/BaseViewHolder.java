/*
 * Caches a row view's children by id in a SparseArray kept as that view's tag, so each id is
 * searched once per recycled view; the tag can hold nothing else.
 */
package com.ixnera.mindcloud.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 摘    要：为不用CommonAdapter的Adapter缓存convertView里的子View（存在convertView的tag里）
 */
public class BaseViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A miss searches the tree and caches the result; an id that is not found is cached as
        // null and searched again on the next call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
