package com.dallavan.kayou.adapter;

import android.content.Context;

import com.dallavan.kayou.Bean.BranchResponseDTO;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists bank sub-branches by name. Item clicks are handled by the ListView's listener.
 */
public class BranchAdapter extends NameListAdapter<BranchResponseDTO> {

    public BranchAdapter(Context context, List<BranchResponseDTO> list) {
        super(context, list, R.layout.branch_item, R.id.tv_branch_name);
    }

    @Override
    protected String name(BranchResponseDTO branch) {
        return branch.getBranchName();
    }
}
