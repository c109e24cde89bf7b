/*
 * Maps the tutorial list reply into a code, a message and a list of ResponseBean entries. Each
 * entry has a title, subtitle, icon URL and content id. Fields are set only as the reply fills
 * them, so any of them, the list included, may be null.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Tutorial list (sysrole/useTutorial.action):
 * {"code":"0000","msg":"...","response":[{"title":"...","subTitle":"...","iconUrl":"...","contentId":"..."}]}.
 */
public class HelpBean {

    private String code;
    private String msg;
    /**
     * The getter hands out this list itself, not a copy, so edits made by one reader are seen by
     * all.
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

        private String title;
        private String subTitle;
        private String iconUrl;
        /**
         * contentId is text; compare it with equals, not ==.
         */
        private String contentId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }
    }
}
