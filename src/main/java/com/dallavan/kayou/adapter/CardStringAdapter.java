/*
 * Backs a one-column list that shows one of three data sets, picked by the type given to the
 * constructor. current() returns that set, and getCount, getItem and getView all read through it.
 * Only the industry set can be replaced afterwards.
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
 * One text row per entry of one of three lists, chosen by type: 1 the first list of strings, 2 the
 * second, 3 the industry (MCC) entries, shown as "mcccode-jylb".
 */
public class CardStringAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mFirst;
    private List<String> mSecond;
    private List<IndustryNumResponseDTO> mIndustry;
    /**
     * Fixed at construction with no setter, so switching lists needs a new adapter.
     */
    private int mType;

    public CardStringAdapter(Context context, List<String> first, List<String> second,
                             List<IndustryNumResponseDTO> industry, int type) {
        mContext = context;
        mFirst = first;
        mSecond = second;
        mIndustry = industry;
        mType = type;
    }

    /**
     * Replaces the industry entries shown and redraws the list.
     */
    public void setDatas(List<IndustryNumResponseDTO> industry) {
        // Changes what is shown only when the type selects the industry list; with type 1 or 2,
        // the rows stay the same.
        mIndustry = industry;
        notifyDataSetChanged();
    }

    private List<?> current() {
        if (mType == 1) {
            return mFirst;
        }
        if (mType == 2) {
            return mSecond;
        }
        // Any type other than 1 or 2 falls through to the industry list.
        return mIndustry;
    }

    @Override
    public int getCount() {
        List<?> list = current();
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return current().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Each row holds a single text view and uses no holder, so the view is looked up on
            // every call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.card_string_item, parent, false);
        }
        TextView text = convertView.findViewById(R.id.tv_card_string);
        if (mType == 3) {
            IndustryNumResponseDTO item = mIndustry.get(position);
            // For example, mcccode "A1" with jylb "B" shows "A1-B"; a null part prints as "null".
            text.setText(item.getMcccode() + "-" + item.getJylb());
        } else {
            // String.valueOf turns a null entry into the text "null" instead of throwing.
            text.setText(String.valueOf(current().get(position)));
        }
        return convertView;
    }
}
