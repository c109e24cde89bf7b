/*
 * Models the optimised-fee reply on three levels: an outer code and message, a response holding
 * two lists, and the two entry types. Both entry types carry the option number, name, logo URL and
 * two fee rates. The full-list entry adds the daily quota figures and a grey-out flag. Every value
 * is text, so any sum or comparison on quotas or rates needs parsing first, and none of these
 * beans computes them.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Reply of the optimised-fee list (decoded responseData). Amounts and rates are decimal strings.
 */
public class BusinessFeeBean {

    private String code;
    private String msg;
    /**
     * Null if the reply lacks the key. getResponse().getOptimizationFeeList() would then throw a
     * NullPointerException, so the response needs a null check first.
     */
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

    /**
     * optimizationFeeLSelected holds the merchant's current choice (at most one in practice);
     * optimizationFeeList holds every option with its daily quota.
     */
    public static class ResponseBean {

        /**
         * May be null or empty when nothing is chosen. selectNum is the field both entry types
         * carry, so it is the one that can link the selected entry to its row in the full list.
         */
        private List<OptimizationFeeLSelectedBean> optimizationFeeLSelected;
        /**
         * Kept in the order received; the bean does not sort by fee or quota.
         */
        private List<OptimizationFeeListBean> optimizationFeeList;

        public List<OptimizationFeeLSelectedBean> getOptimizationFeeLSelected() {
            return optimizationFeeLSelected;
        }

        public void setOptimizationFeeLSelected(List<OptimizationFeeLSelectedBean> optimizationFeeLSelected) {
            this.optimizationFeeLSelected = optimizationFeeLSelected;
        }

        public List<OptimizationFeeListBean> getOptimizationFeeList() {
            return optimizationFeeList;
        }

        public void setOptimizationFeeList(List<OptimizationFeeListBean> optimizationFeeList) {
            this.optimizationFeeList = optimizationFeeList;
        }

        public static class OptimizationFeeLSelectedBean {

            /**
             * Has the same five fields as the first five of OptimizationFeeListBean, but it is a
             * separate class, so one cannot be passed where the other is expected and copying
             * between them goes field by field.
             */
            private String selectNum;
            private String selectName;
            private String logoUrl;
            /**
             * Rates are kept as the text sent, so "0.55" stays "0.55" with no rounding. Any
             * display scaling or comparison must parse it, and a null rate fails that parse.
             */
            private String t0DebitCardFee;
            private String t0CreditCardFee;

            public String getSelectNum() {
                return selectNum;
            }

            public void setSelectNum(String selectNum) {
                this.selectNum = selectNum;
            }

            public String getSelectName() {
                return selectName;
            }

            public void setSelectName(String selectName) {
                this.selectName = selectName;
            }

            public String getLogoUrl() {
                return logoUrl;
            }

            public void setLogoUrl(String logoUrl) {
                this.logoUrl = logoUrl;
            }

            public String getT0DebitCardFee() {
                return t0DebitCardFee;
            }

            public void setT0DebitCardFee(String t0DebitCardFee) {
                this.t0DebitCardFee = t0DebitCardFee;
            }

            public String getT0CreditCardFee() {
                return t0CreditCardFee;
            }

            public void setT0CreditCardFee(String t0CreditCardFee) {
                this.t0CreditCardFee = t0CreditCardFee;
            }
        }

        /**
         * sysDaySum is the daily quota; sysDayFinishSum plus realityDayFinishSum is what is used of it.
         * imageFlage "1" greys the row out.
         */
        public static class OptimizationFeeListBean {

            private String selectNum;
            private String selectName;
            private String logoUrl;
            private String t0DebitCardFee;
            private String t0CreditCardFee;
            /**
             * What remains of the quota is sysDaySum minus (sysDayFinishSum +
             * realityDayFinishSum). For example, with 10000, 6000 and 2500, that is 10000 − 8500 =
             * 1500. All three are text and must be parsed before the sum.
             */
            private String sysDaySum;
            private String sysDayFinishSum;
            /**
             * A null or empty value here has no numeric meaning, so any sum over the three quota
             * fields has to handle it before parsing.
             */
            private String realityDayFinishSum;
            /**
             * Spelled imageFlage to match the JSON key. Only "1" greys the row out, so null or "0"
             * leaves it as normal.
             */
            private String imageFlage;

            public String getSelectNum() {
                return selectNum;
            }

            public void setSelectNum(String selectNum) {
                this.selectNum = selectNum;
            }

            public String getSelectName() {
                return selectName;
            }

            public void setSelectName(String selectName) {
                this.selectName = selectName;
            }

            public String getLogoUrl() {
                return logoUrl;
            }

            public void setLogoUrl(String logoUrl) {
                this.logoUrl = logoUrl;
            }

            public String getT0DebitCardFee() {
                return t0DebitCardFee;
            }

            public void setT0DebitCardFee(String t0DebitCardFee) {
                this.t0DebitCardFee = t0DebitCardFee;
            }

            public String getT0CreditCardFee() {
                return t0CreditCardFee;
            }

            public void setT0CreditCardFee(String t0CreditCardFee) {
                this.t0CreditCardFee = t0CreditCardFee;
            }

            public String getSysDaySum() {
                return sysDaySum;
            }

            public void setSysDaySum(String sysDaySum) {
                this.sysDaySum = sysDaySum;
            }

            public String getSysDayFinishSum() {
                return sysDayFinishSum;
            }

            public void setSysDayFinishSum(String sysDayFinishSum) {
                this.sysDayFinishSum = sysDayFinishSum;
            }

            public String getRealityDayFinishSum() {
                return realityDayFinishSum;
            }

            public void setRealityDayFinishSum(String realityDayFinishSum) {
                this.realityDayFinishSum = realityDayFinishSum;
            }

            public String getImageFlage() {
                return imageFlage;
            }

            public void setImageFlage(String imageFlage) {
                this.imageFlage = imageFlage;
            }
        }
    }
}
