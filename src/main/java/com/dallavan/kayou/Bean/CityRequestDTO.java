package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Request body for the city lists: provinceCode for the cities of a province, citynum for the counties of a city. Null fields are left out of the JSON.
 */
public class CityRequestDTO implements Serializable {
    private String provinceCode;
    private String citynum;

    public CityRequestDTO() {
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCitynum() {
        return citynum;
    }

    public void setCitynum(String citynum) {
        this.citynum = citynum;
    }
}
