package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * One county (district) of a city's county list: display name and county code.
 */
public class CountyResponseBean implements Serializable {
    private String area;
    private String citycode;

    public CountyResponseBean() {
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }
}
