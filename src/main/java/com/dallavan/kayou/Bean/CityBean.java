/*
 * Holds a city list reply as nested plain objects: response wraps a ResponseBean, whose list holds
 * ListBean entries of name and code. No field is set until the reply fills it, so getResponse()
 * and getList() may each return null and need a check before iterating.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Reply of tsyscity/findByProvinceOne.action: response.list holds the cities of one province (name and code).
 */
public class CityBean {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    public static class ResponseBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String name;
            /**
             * cityCode is kept as text, so any leading zeros survive exactly as received.
             */
            private String cityCode;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCityCode() {
                return cityCode;
            }

            public void setCityCode(String cityCode) {
                this.cityCode = cityCode;
            }
        }
    }
}
