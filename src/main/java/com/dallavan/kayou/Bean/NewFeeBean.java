/*
 * Reply wrapper pairing a code and a msg string with a nested ResponseBean of fee-related values.
 * The wrapper and the nested bean only store references, so a reply without a response part leaves
 * that field null. Reading any fee value therefore needs a null check on getResponse first.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

public class NewFeeBean {

    private ResponseBean response;
    private String code;
    private String msg;

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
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

    /**
     * Static nested bean holding three single strings and three string lists. Because it is
     * static, it can be created without an outer NewFeeBean instance, which lets a reflective
     * mapper instantiate it on its own.
     */
    public static class ResponseBean {

        /**
         * A mapper that binds by field name needs these exact spellings, including the upper-case
         * T and the underscore in profit_radio.
         */
        private String T0MinFee;
        private String profit_radio;
        private String T0Fee;
        /**
         * Each list stays null, not empty, when never set, so check for null before iterating.
         */
        private List<String> debitCardFixed;
        private List<String> creditCardFee;
        private List<String> debitCardFee;

        public String getT0Fee() {
            return T0Fee;
        }

        public void setT0Fee(String T0Fee) {
            this.T0Fee = T0Fee;
        }

        public List<String> getDebitCardFixed() {
            return debitCardFixed;
        }

        public void setDebitCardFixed(List<String> debitCardFixed) {
            this.debitCardFixed = debitCardFixed;
        }

        public List<String> getDebitCardFee() {
            return debitCardFee;
        }

        public void setDebitCardFee(List<String> debitCardFee) {
            this.debitCardFee = debitCardFee;
        }

        public String getT0MinFee() {
            return T0MinFee;
        }

        public void setT0MinFee(String T0MinFee) {
            this.T0MinFee = T0MinFee;
        }

        public String getProfit_radio() {
            return profit_radio;
        }

        public void setProfit_radio(String profit_radio) {
            this.profit_radio = profit_radio;
        }

        public List<String> getCreditCardFee() {
            return creditCardFee;
        }

        public void setCreditCardFee(List<String> creditCardFee) {
            this.creditCardFee = creditCardFee;
        }
    }
}
