package com.dallavan.kayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.kayou.Bean.ProvinceResponseDTO;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists provinces by name. Positions are indexes into the list given; item clicks are handled by
 * the ListView's listener.
 */
public class ProVinceAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProvinceResponseDTO> mList;

    public ProVinceAdapter(Context context, List<ProvinceResponseDTO> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.province_item, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.tv_province_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mList.get(position).getProvinceName());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
    }
}
