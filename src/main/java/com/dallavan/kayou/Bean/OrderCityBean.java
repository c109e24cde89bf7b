/*
 * Holds a city-list reply: a status code and message, plus one entry per city with its name and
 * city code.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * City list of one province.
 */
public class OrderCityBean {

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
     * One city row; unlike OrderBean.CityBean, it carries the city code as well as the name.
     */
    public static class ResponseBean {

        private String name;
        private String cityCode;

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
}
