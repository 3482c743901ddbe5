/*
 * Base list adapter that inflates one layout per row through ViewHolder and leaves filling each
 * row to a subclass's convert. getView gets a new or recycled row from ViewHolder, passes it to
 * convert with the item at that position, and returns the row's view.
 */
package com.ixnera.mindcloud.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 摘    要：通用Adapter，每行用layoutId布局，由子类的convert填充
 * The list is held by reference, so notifyDataSetChanged shows changes made to it.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so ids change when items are added or removed before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T t);
}
