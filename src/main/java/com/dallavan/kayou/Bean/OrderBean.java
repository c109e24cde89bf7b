/*
 * Holds the default resource-pool reply as three nested parts: the province and city of the
 * location, and a list of pools, each with a business name and number. The reply has no status
 * code to check, so a missing part simply stays null.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Default resource pool of the merchant's location: the province and city it lies in and the pools
 * offered there. The reply carries no code.
 */
public class OrderBean {

    private ProvinceBean province;
    private CityBean city;
    /**
     * Stays null until set, so callers must check it before iterating.
     */
    private List<ResourcePoolBean> resourcePool;

    public ProvinceBean getProvince() {
        return province;
    }

    public void setProvince(ProvinceBean province) {
        this.province = province;
    }

    public CityBean getCity() {
        return city;
    }

    public void setCity(CityBean city) {
        this.city = city;
    }

    public List<ResourcePoolBean> getResourcePool() {
        return resourcePool;
    }

    public void setResourcePool(List<ResourcePoolBean> resourcePool) {
        this.resourcePool = resourcePool;
    }

    /**
     * Keeps only the province name; unlike the province-list replies, there is no province code
     * here.
     */
    public static class ProvinceBean {

        private String provinceName;

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }
    }

    /**
     * Keeps only the city's name; unlike OrderCityBean's rows, there is no city code.
     */
    public static class CityBean {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One pool, with businessNum as the number paired with the name in businessName.
     */
    public static class ResourcePoolBean {

        private String businessName;
        private String businessNum;

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public String getBusinessNum() {
            return businessNum;
        }

        public void setBusinessNum(String businessNum) {
            this.businessNum = businessNum;
        }
    }
}
