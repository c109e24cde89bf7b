/*
 * Wraps one SearchDefaultBean under searchDefault, holding the followed pool's business name,
 * province and city names, trade count and total volume. searchDefault stays null until set, so
 * readers check it before reaching into its fields.
 */
package com.dallavan.kayou.Bean;

/**
 * The resource pool the merchant follows, with its trade count and volume.
 */
public class FocusBean {

    private SearchDefaultBean searchDefault;

    public SearchDefaultBean getSearchDefault() {
        return searchDefault;
    }

    public void setSearchDefault(SearchDefaultBean searchDefault) {
        this.searchDefault = searchDefault;
    }

    public static class SearchDefaultBean {

        private String businessName;
        private String provinceName;
        private String cityName;
        /**
         * countNumber and totalTransactionVolume are text; parse them before any sum or
         * comparison, since "100" + "5" joins to "1005".
         */
        private String countNumber;
        private String totalTransactionVolume;

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getCountNumber() {
            return countNumber;
        }

        public void setCountNumber(String countNumber) {
            this.countNumber = countNumber;
        }

        public String getTotalTransactionVolume() {
            return totalTransactionVolume;
        }

        public void setTotalTransactionVolume(String totalTransactionVolume) {
            this.totalTransactionVolume = totalTransactionVolume;
        }
    }
}
