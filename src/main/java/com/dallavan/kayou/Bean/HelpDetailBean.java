package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Pages of one tutorial (sysrole/tutorialDetails.action):
 * {"code":"0000","msg":"...","response":[...]}; the screen adds one image view per entry.
 */
public class HelpDetailBean {

    private String code;
    private String msg;
    private List<Object> response;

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

    public List<Object> getResponse() {
        return response;
    }

    public void setResponse(List<Object> response) {
        this.response = response;
    }
}
