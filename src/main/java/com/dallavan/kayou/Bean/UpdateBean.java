/*
 * Holds the latest-release reply in three nested levels: code and message, then a response
 * wrapping an app block with the version code and name, the content text, the flag and the
 * download address. Every object field stays null until set, so reaching the app block needs a
 * null check at each level.
 */
package com.dallavan.kayou.Bean;

/**
 * Latest app release (appstore/info.action):
 * {"code":"0000","response":{"app":{"versionCode":24,"versionName":"...","content":"...","flag":"0","url":"...apk"}}};
 * flag "0" lets the user put the update off.
 */
public class UpdateBean {

    private String code;
    private String msg;
    private ResponseBean response;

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

    public static class ResponseBean {

        /**
         * Stays null until set; check it before reading any version field.
         */
        private AppBean app;

        public AppBean getApp() {
            return app;
        }

        public void setApp(AppBean app) {
            this.app = app;
        }

        public static class AppBean {

            /**
             * Held as an int, unlike the other fields, so it compares numerically with an
             * installed version code; when it is not set it stays 0.
             */
            private int versionCode;
            private String versionName;
            private String content;
            /**
             * Held as a String, so compare it with "0" using equals, not ==.
             */
            private String flag;
            /**
             * The download address of the package, as in the reply shown above.
             */
            private String url;

            public int getVersionCode() {
                return versionCode;
            }

            public void setVersionCode(int versionCode) {
                this.versionCode = versionCode;
            }

            public String getVersionName() {
                return versionName;
            }

            public void setVersionName(String versionName) {
                this.versionName = versionName;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getFlag() {
                return flag;
            }

            public void setFlag(String flag) {
                this.flag = flag;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
