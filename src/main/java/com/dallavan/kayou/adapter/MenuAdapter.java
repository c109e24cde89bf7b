package com.dallavan.kayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.kayou.R;

import java.util.List;

/**
 * One text row per menu entry, in list order, for a popup menu.
 */
public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;

    public MenuAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_item, parent, false);
        }
        TextView text = convertView.findViewById(R.id.tv_menu);
        text.setText(mList.get(position));
        return convertView;
    }
}
