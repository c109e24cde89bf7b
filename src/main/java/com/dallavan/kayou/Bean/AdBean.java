/*
 * Holds one decoded advert reply: a status code and message, then a list of adverts, each with a
 * status, title, pop-up image URL and content URL. Every field is a String reached through a
 * getter and setter pair, so a name-based JSON mapper such as Gson can fill it, and any key
 * missing from the reply leaves its field null.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Pop-up adverts (tsysnoticeinfo/advert.action):
 * {"code":"0000","response":[{"status":"1","title":"...","popupImage":"url","contentUrl":"url"}]};
 * only status "1" entries are shown.
 */
public class AdBean {

    private String code;
    private String msg;
    /**
     * Null when the reply has no response key and possibly empty otherwise, so both cases need
     * handling before the status "1" filter.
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

        /**
         * Kept as a String, so a filter on "1" is a text comparison: "1" matches, while "01", " 1"
         * or null do not.
         */
        private String status;
        private String title;
        private String popupImage;
        private String contentUrl;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPopupImage() {
            return popupImage;
        }

        public void setPopupImage(String popupImage) {
            this.popupImage = popupImage;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }
    }
}
