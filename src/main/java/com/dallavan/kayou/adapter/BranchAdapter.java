package com.dallavan.kayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.kayou.Bean.BranchResponseDTO;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists bank sub-branches by name. Positions are indexes into the list given; item clicks are
 * handled by the ListView's listener.
 */
public class BranchAdapter extends BaseAdapter {

    private Context mContext;
    private List<BranchResponseDTO> mList;

    public BranchAdapter(Context context, List<BranchResponseDTO> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.branch_item, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.tv_branch_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mList.get(position).getBranchName());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
    }
}
