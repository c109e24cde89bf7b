/*
 * Holds one province as a Serializable pair of display name and code, filled through plain
 * setters.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * One province of the province list: display name and code.
 */
public class ProvinceResponseDTO implements Serializable {
    private String provinceName;
    private String provinceCode;

    /**
     * Does nothing, so both fields start null until the setters fill them.
     */
    public ProvinceResponseDTO() {
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }
}
