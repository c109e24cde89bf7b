/*
 * Holds the province list one level deeper than the other list replies: the provinces sit under
 * response.list rather than directly under response, and no code or message is kept.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Reply of tsysprovince/findByList.action: response.list holds the provinces (name and code).
 */
public class ProvinceBean {
    /**
     * Stays null until set, so reaching the provinces needs a null check at each level, first
     * response and then list.
     */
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

        /**
         * One province, with the same name and code fields as ProvinceResponseDTO.
         */
        public static class ListBean {
            private String provinceName;
            private String provinceCode;

            public String getProvinceName() {
                return provinceName;
            }

            public void setProvinceName(String provinceName) {
                this.provinceName = provinceName;
            }

            public String getProvinceCode() {
                return provinceCode;
            }

            public void setProvinceCode(String provinceCode) {
                this.provinceCode = provinceCode;
            }
        }
    }
}
