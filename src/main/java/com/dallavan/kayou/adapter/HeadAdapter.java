package com.dallavan.kayou.adapter;

import android.content.Context;

import com.dallavan.kayou.Bean.CardHeadDTO;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists head banks by name. Item clicks are handled by the ListView's listener.
 */
public class HeadAdapter extends NameListAdapter<CardHeadDTO.ResponseBean.ListBean> {

    public HeadAdapter(Context context, List<CardHeadDTO.ResponseBean.ListBean> list) {
        super(context, list, R.layout.head_item, R.id.tv_head_name);
    }

    @Override
    protected String name(CardHeadDTO.ResponseBean.ListBean bank) {
        return bank.getBankname();
    }
}
