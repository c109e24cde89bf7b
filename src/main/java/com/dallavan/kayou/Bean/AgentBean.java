/*
 * Models a server reply as plain mutable fields with getters and setters: a code and msg string, a
 * nested response object, and a response1 list whose entries each describe one terminal with its
 * number fields, vendor/model text and QR-code data. Every value is kept as a String, so any flag
 * or number in it must be parsed by the caller.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

public class AgentBean {

    private String code;
    private String msg;
    private ResponseBean response;
    /**
     * The getter hands back this same list instance, so changes made through it are seen by this
     * bean; the field stays null until a setter call stores a list.
     */
    private List<Response1Bean> response1;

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

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    public List<Response1Bean> getResponse1() {
        return response1;
    }

    public void setResponse1(List<Response1Bean> response1) {
        this.response1 = response1;
    }

    /**
     * Declares no fields or methods, so an instance carries no data beyond its own presence.
     */
    public static class ResponseBean {
    }

    public static class Response1Bean {

        private String posBnum;
        private String posNum;
        private String posVendorNamePosModel;
        /**
         * Held as text like every other field here, not as a boolean.
         */
        private String isQrCode;
        private String staticQrcode;
        private String usesDesc;

        public String getIsQrCode() {
            return isQrCode;
        }

        public void setIsQrCode(String isQrCode) {
            this.isQrCode = isQrCode;
        }

        public String getStaticQrcode() {
            return staticQrcode;
        }

        public void setStaticQrcode(String staticQrcode) {
            this.staticQrcode = staticQrcode;
        }

        public String getUsesDesc() {
            return usesDesc;
        }

        public void setUsesDesc(String usesDesc) {
            this.usesDesc = usesDesc;
        }

        public String getPosBnum() {
            return posBnum;
        }

        public void setPosBnum(String posBnum) {
            this.posBnum = posBnum;
        }

        public String getPosNum() {
            return posNum;
        }

        public void setPosNum(String posNum) {
            this.posNum = posNum;
        }

        public String getPosVendorNamePosModel() {
            return posVendorNamePosModel;
        }

        public void setPosVendorNamePosModel(String posVendorNamePosModel) {
            this.posVendorNamePosModel = posVendorNamePosModel;
        }
    }
}
