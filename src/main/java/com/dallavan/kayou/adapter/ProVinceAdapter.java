package com.dallavan.kayou.adapter;

import android.content.Context;

import com.dallavan.kayou.Bean.ProvinceResponseDTO;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists provinces by name. Item clicks are handled by the ListView's listener.
 */
public class ProVinceAdapter extends NameListAdapter<ProvinceResponseDTO> {

    public ProVinceAdapter(Context context, List<ProvinceResponseDTO> list) {
        super(context, list, R.layout.province_item, R.id.tv_province_name);
    }

    @Override
    protected String name(ProvinceResponseDTO province) {
        return province.getProvinceName();
    }
}
