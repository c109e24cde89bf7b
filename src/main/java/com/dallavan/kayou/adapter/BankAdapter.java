/*
 * Feeds a ListView of head banks; each row shows the bank name and, when there is one, a logo that
 * Glide loads from the bank's image address. setDatas swaps the list without a redraw, so callers
 * must call notifyDataSetChanged themselves. Taps are caught on each row view and passed to the
 * listener with the list in use at tap time.
 */
package com.dallavan.kayou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallavan.kayou.Bean.BankResponseDTO;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists head banks with their logo and name and reports row taps itself: the listener gets the
 * position and the list currently shown (which may be a search result set with setDatas).
 */
public class BankAdapter extends BaseAdapter {

    private Context mContext;
    private List<BankResponseDTO> mList;
    private OnItemClickListener mListener;

    public BankAdapter(Context context, List<BankResponseDTO> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must, or the ListView keeps its counts from
     * the old list.
     */
    public void setDatas(List<BankResponseDTO> list) {
        mList = list;
    }

    /**
     * Passing null clears the listener, and taps are then ignored.
     */
    public void setOnIntemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Makes no range or null check, so it is only valid for positions below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is swapped and do not stay fixed to a
        // bank.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bank_item, parent, false);
            holder = new ViewHolder();
            holder.logo = convertView.findViewById(R.id.iv_bank_logo);
            holder.name = convertView.findViewById(R.id.tv_bank_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BankResponseDTO bank = mList.get(position);
        holder.name.setText(bank.getBankname());
        // Rows are recycled, so the image must be cleared here, or a row could keep the logo of
        // the bank it showed before.
        if (TextUtils.isEmpty(bank.getImage())) {
            holder.logo.setImageDrawable(null);
        } else {
            Glide.with(mContext).load(bank.getImage()).into(holder.logo);
        }
        // A fresh listener is set on each bind so that the captured position matches the row's
        // current use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // mList is read at tap time, so after setDatas the listener receives the new
                    // list, and the position indexes into it.
                    mListener.onClick(position, mList);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onClick(int pos, List<BankResponseDTO> list);
    }

    static class ViewHolder {
        ImageView logo;
        TextView name;
    }
}
