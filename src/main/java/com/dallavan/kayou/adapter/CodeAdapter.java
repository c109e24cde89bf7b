/*
 * Adapts a list of industry entries to rows that show jzflfd as the name and mcccode as the code,
 * reusing row views through a holder. setDatas swaps the list and leaves the redraw to the caller.
 */
package com.dallavan.kayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.kayou.Bean.IndustryNumResponseDTO;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists industry (MCC) entries: industry name with its MCC code. Positions are indexes into the
 * list currently set; item clicks are handled by the ListView's listener.
 */
public class CodeAdapter extends BaseAdapter {

    private Context mContext;
    private List<IndustryNumResponseDTO> mList;

    public CodeAdapter(Context context, List<IndustryNumResponseDTO> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Does not redraw; call notifyDataSetChanged afterwards, and resolve clicks through getItem so
     * a position maps into the new list.
     */
    public void setDatas(List<IndustryNumResponseDTO> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.code_item, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.tv_code_name);
            holder.code = convertView.findViewById(R.id.tv_code_mcc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IndustryNumResponseDTO item = mList.get(position);
        // Shows jzflfd, not the jylb that CardStringAdapter uses, so the two adapters label the
        // same entries differently.
        holder.name.setText(item.getJzflfd());
        holder.code.setText(item.getMcccode());
        return convertView;
    }

    /**
     * Caches the two text views on the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView name;
        TextView code;
    }
}
