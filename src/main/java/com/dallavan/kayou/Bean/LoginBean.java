/*
 * Maps the login reply: code and msg at top level, then a list of ResponseBean entries, each
 * pairing a merchant name with its number. One phone number may map to several merchants, so the
 * list can hold more than one entry. It is null when the reply has no response.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Reply of merController/loginUser.action: the merchants the phone number may log in as,
 * {"code":"0000","msg":"...","response":[{"mercName":"...","mercNum":"..."}]}.
 */
public class LoginBean {

    private String code;
    private String msg;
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

        private String mercName;
        /**
         * mercNum is text; keep it unchanged, leading zeros included, and compare it with equals.
         */
        private String mercNum;

        public String getMercName() {
            return mercName;
        }

        public void setMercName(String mercName) {
            this.mercName = mercName;
        }

        public String getMercNum() {
            return mercNum;
        }

        public void setMercNum(String mercNum) {
            this.mercNum = mercNum;
        }
    }
}
