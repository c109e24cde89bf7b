/*
 * Holds a district-list reply: code, msg and a response list whose entries pair a district name
 * with its own code and with the code of the city it belongs to. All values stay Strings, so a
 * code with leading zeros keeps them.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * District list of one city.
 */
public class AreaBean {

    private String code;
    private String msg;
    /**
     * Null when the reply lacks the key; an empty list gives no districts to show.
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

    public static class ResponseBean {

        private String area;
        private String areaCode;
        /**
         * Spelled in lower case, unlike areaCode, so the JSON key must be exactly citycode for a
         * name-based mapper to fill it.
         */
        private String citycode;

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getCitycode() {
            return citycode;
        }

        public void setCitycode(String citycode) {
            this.citycode = citycode;
        }
    }
}
