/*
 * Holds a province-list reply: a status code and message, plus a list of provinces, each pairing a
 * name with a code.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Province list.
 */
public class OrderProvinceBean {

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
     * Has the same two fields as ProvinceResponseDTO and ProvinceBean.ResponseBean.ListBean but
     * shares no type with them, so a change to the reply's keys must be made in each of them.
     */
    public static class ResponseBean {

        private String provinceName;
        private String provinceCode;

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
}
