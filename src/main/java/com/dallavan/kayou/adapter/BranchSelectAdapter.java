package com.dallavan.kayou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.kayou.Bean.BranchResponseDTO;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists bank sub-branches by name and reports row taps itself: the listener gets the position and
 * the list currently shown (which may be a search result set with setDatas).
 */
public class BranchSelectAdapter extends NameListAdapter<BranchResponseDTO> {

    private ItemClickListener mClickListener;

    public BranchSelectAdapter(Context context, List<BranchResponseDTO> list) {
        super(context, list, R.layout.branch_select_item, R.id.tv_branch_select_name);
    }

    public void setDatas(List<BranchResponseDTO> list) {
        mList = list;
    }

    public void setClickListener(ItemClickListener listener) {
        mClickListener = listener;
    }

    @Override
    protected String name(BranchResponseDTO branch) {
        return branch.getBranchName();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(position, mList);
                }
            }
        });
        return row;
    }

    public interface ItemClickListener {
        void onClick(int position, List<BranchResponseDTO> list);
    }
}
