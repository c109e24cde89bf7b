package com.dallavan.kayou.adapter;

import android.content.Context;

import com.dallavan.kayou.Bean.CountyResponseBean;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists the counties (districts) of a city by name. Item clicks are handled by the ListView's listener.
 */
public class CountyAdapter extends NameListAdapter<CountyResponseBean> {

    public CountyAdapter(Context context, List<CountyResponseBean> list) {
        super(context, list, R.layout.county_item, R.id.tv_county_name);
    }

    @Override
    protected String name(CountyResponseBean county) {
        return county.getArea();
    }
}
