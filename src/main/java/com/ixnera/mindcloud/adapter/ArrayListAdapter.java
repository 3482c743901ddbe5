/*
 * Base for list adapters that hold an Activity, its inflater and an optional list, and leave
 * getView to subclasses. Data enters through either setList overload, which refreshes the view;
 * until then the adapter reports no rows.
 */
package com.ixnera.mindcloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Project:MindCloud
 * @Description:列表Adapter封装类
 */

public abstract class ArrayListAdapter<T> extends BaseAdapter {
    protected Activity mContext;
    protected List<T> mList;
    protected LayoutInflater mInflater;
    protected ListView mListView;

    public ArrayListAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before any data arrives.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    public void setList(List<T> list) {
        // Keeps the caller's list by reference, so later edits to it show only after another
        // notifyDataSetChanged.
        mList = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public void setList(T[] list) {
        // Copies the array into a new list sized to its length; a null array throws when its
        // length is read.
        ArrayList<T> al = new ArrayList<T>(list.length);
        for (T item : list) {
            al.add(item);
        }
        setList(al);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list edits.
        return position;
    }

    public ListView getmListView() {
        return mListView;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }


}
