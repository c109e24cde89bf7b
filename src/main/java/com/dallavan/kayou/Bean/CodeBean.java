package com.dallavan.kayou.Bean;

/**
 * Reply envelope read only for its result code and message, e.g. {"code":"0000","msg":"..."}.
 */
public class CodeBean {

    private String code;
    private String msg;

    public CodeBean() {
    }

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
