/*
 * Holds a resource-pool search reply: a status code and message, plus one row per match with
 * business name, city name and business number.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Resource pools found by a search.
 */
public class PoolBean {

    private String code;
    private String msg;
    /**
     * Stays null until set, so callers must check it before iterating.
     */
    private List<ResponseBean> response;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public void setResponse(List<ResponseBean> response) {
        this.response = response;
    }

    /**
     * Unlike OrderBean.ResourcePoolBean, this row also names the city, so matches from several
     * cities can be told apart.
     */
    public static class ResponseBean {

        private String businessName;
        private String cityName;
        private String businessNum;

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getBusinessNum() {
            return businessNum;
        }

        public void setBusinessNum(String businessNum) {
            this.businessNum = businessNum;
        }
    }
}
