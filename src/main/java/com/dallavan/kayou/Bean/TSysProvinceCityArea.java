/*
 * Holds a Long id plus, for each of province, city and area, a name and two code strings suffixed
 * F and S. Every String setter trims its input and passes null through unchanged, so stored text
 * never carries leading or trailing whitespace. The id is stored exactly as given.
 */
package com.dallavan.kayou.Bean;

/**
 * 省市区 实体
 */
public class TSysProvinceCityArea {
    /**
     * Boxed Long, so it may be null; unboxing a null id into a primitive throws
     * NullPointerException.
     */
    private Long id;

    private String province;

    private String provinceCodeF;

    private String provinceCodeS;

    private String city;

    private String cityCodeF;

    private String cityCodeS;

    private String area;

    private String areaCodeF;

    private String areaCodeS;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        // Null stays null instead of throwing. An input of " abc " is stored as "abc", and an
        // all-blank input becomes an empty string, not null.
        this.province = province == null ? null : province.trim();
    }

    public String getProvinceCodeF() {
        return provinceCodeF;
    }

    public void setProvinceCodeF(String provinceCodeF) {
        this.provinceCodeF = provinceCodeF == null ? null : provinceCodeF.trim();
    }

    public String getProvinceCodeS() {
        return provinceCodeS;
    }

    public void setProvinceCodeS(String provinceCodeS) {
        this.provinceCodeS = provinceCodeS == null ? null : provinceCodeS.trim();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? null : city.trim();
    }

    public String getCityCodeF() {
        return cityCodeF;
    }

    public void setCityCodeF(String cityCodeF) {
        this.cityCodeF = cityCodeF == null ? null : cityCodeF.trim();
    }

    public String getCityCodeS() {
        return cityCodeS;
    }

    public void setCityCodeS(String cityCodeS) {
        this.cityCodeS = cityCodeS == null ? null : cityCodeS.trim();
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area == null ? null : area.trim();
    }

    public String getAreaCodeF() {
        return areaCodeF;
    }

    public void setAreaCodeF(String areaCodeF) {
        this.areaCodeF = areaCodeF == null ? null : areaCodeF.trim();
    }

    public String getAreaCodeS() {
        return areaCodeS;
    }

    public void setAreaCodeS(String areaCodeS) {
        this.areaCodeS = areaCodeS == null ? null : areaCodeS.trim();
    }
}
