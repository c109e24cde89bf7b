package com.dallavan.kayou.Bean;

/**
 * Plain status reply: code "0000" on success, otherwise msg tells why.
 */
public class BunissShowBean {

    private String code;
    private String msg;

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
}
