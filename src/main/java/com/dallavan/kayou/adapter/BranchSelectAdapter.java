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
 * Lists bank sub-branches by name and reports row taps itself: the listener gets the position and
 * the list currently shown (which may be a search result set with setDatas).
 */
public class BranchSelectAdapter extends BaseAdapter {

    private Context mContext;
    private List<BranchResponseDTO> mList;
    private ItemClickListener mClickListener;

    public BranchSelectAdapter(Context context, List<BranchResponseDTO> list) {
        mContext = context;
        mList = list;
    }

    public void setDatas(List<BranchResponseDTO> list) {
        mList = list;
    }

    public void setClickListener(ItemClickListener listener) {
        mClickListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.branch_select_item, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.tv_branch_select_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mList.get(position).getBranchName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(position, mList);
                }
            }
        });
        return convertView;
    }

    public interface ItemClickListener {
        void onClick(int position, List<BranchResponseDTO> list);
    }

    static class ViewHolder {
        TextView name;
    }
}
