package com.dallavan.kayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A pick list that shows one name per row: each row is the given layout, whose TextView textId shows name(item).
 * Positions are indexes into the list given.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final int mLayout;
    private final int mTextId;
    protected List<T> mList;

    protected NameListAdapter(Context context, List<T> list, int layout, int textId) {
        mContext = context;
        mList = list;
        mLayout = layout;
        mTextId = textId;
    }

    /** The name a row shows for item. */
    protected abstract String name(T item);

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
            convertView.setTag(convertView.findViewById(mTextId));
        }
        ((TextView) convertView.getTag()).setText(name(mList.get(position)));
        return convertView;
    }
}
