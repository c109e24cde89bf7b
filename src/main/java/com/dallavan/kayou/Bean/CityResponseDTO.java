package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * One city of a province's city list: display name and code.
 */
public class CityResponseDTO implements Serializable {
    private String name;
    private String cityCode;

    public CityResponseDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
