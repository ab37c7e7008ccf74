package com.mivavan.blacklist.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over an ArrayList that it keeps by reference, so changes to that list show after
 * notifyDataSetChanged. Subclasses give getView and keep the context they need.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

    private final ArrayList<T> mList;

    public ArrayAdapter(Context context, ArrayList<T> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
