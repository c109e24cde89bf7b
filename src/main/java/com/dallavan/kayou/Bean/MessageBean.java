/*
 * Holds a notice-list reply as plain getters and setters: a status code and message at the top,
 * then a list of notices, each with a title, content and creation date.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Notices (tsysnoticeinfo/today.action and selectlist.action):
 * {"code":"0000","msg":"...","response":[{"title":"...","content":"...","creationdate":...}]}.
 */
public class MessageBean {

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
     * One notice row; title and content are plain strings taken as delivered.
     */
    public static class ResponseBean {

        private String title;
        private String content;
        /** Shown as sent (a date string or a number). */
        private Object creationdate;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Returns the raw value, which may be a number rather than a String, so callers that need
         * text should go through String.valueOf instead of casting.
         */
        public Object getCreationdate() {
            return creationdate;
        }

        public void setCreationdate(Object creationdate) {
            this.creationdate = creationdate;
        }
    }
}
