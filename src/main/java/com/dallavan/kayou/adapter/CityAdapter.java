package com.dallavan.kayou.adapter;

import android.content.Context;

import com.dallavan.kayou.Bean.CityResponseDTO;
import com.dallavan.kayou.R;

import java.util.List;

/**
 * Lists the cities of a province by name. Item clicks are handled by the ListView's listener.
 */
public class CityAdapter extends NameListAdapter<CityResponseDTO> {

    public CityAdapter(Context context, List<CityResponseDTO> list) {
        super(context, list, R.layout.city_item, R.id.tv_city_name);
    }

    @Override
    protected String name(CityResponseDTO city) {
        return city.getName();
    }
}
