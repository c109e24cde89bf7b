/*
 * Holds an industry-code list reply: a status code and message string, plus a list of entries that
 * each pair an MCC display name with its code.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Industry (MCC) list reply.
 */
public class MccBean {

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
     * One industry entry, in which mccCode is the code paired with the name in mccName.
     */
    public static class ResponseBean {

        private String mccName;
        private String mccCode;

        public String getMccName() {
            return mccName;
        }

        public void setMccName(String mccName) {
            this.mccName = mccName;
        }

        public String getMccCode() {
            return mccCode;
        }

        public void setMccCode(String mccCode) {
            this.mccCode = mccCode;
        }
    }
}
