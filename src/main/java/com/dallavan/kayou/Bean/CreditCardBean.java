/*
 * Maps the bound-card list reply: a result code and message at top level and a list of
 * ResponseBean cards under response. Callers check code before trusting response, which is null
 * when the reply carries no list. Every card field is a String kept as received.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Reply of the quick-bind card list (decoded responseData): code "0000" on success, with the
 * merchant's bound cards in response.
 */
public class CreditCardBean {

    /**
     * code is text; compare it with equals, as in "0000".equals(getCode()), which also returns
     * false rather than throwing when code is null.
     */
    private String code;
    private String msg;
    /**
     * The list is returned as stored, not copied, so a change one caller makes to it is seen by
     * every other holder of this object.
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
     * One bound card. cardNum is still Des3-encoded as it arrives.
     */
    public static class ResponseBean {

        /**
         * Nothing here decodes cardNum, so decode it before masking or showing it.
         */
        private String cardNum;
        private String cardName;
        private String cardPhone;
        private String creditDay;
        private String orderDate;
        private String creditCvv;
        private String bankName;
        /**
         * transMoney is text; parse it before adding amounts, since joining the strings "10" and
         * "5" with + gives "105", not 15.
         */
        private String transMoney;

        public String getCardNum() {
            return cardNum;
        }

        public void setCardNum(String cardNum) {
            this.cardNum = cardNum;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public String getCardPhone() {
            return cardPhone;
        }

        public void setCardPhone(String cardPhone) {
            this.cardPhone = cardPhone;
        }

        public String getCreditDay() {
            return creditDay;
        }

        public void setCreditDay(String creditDay) {
            this.creditDay = creditDay;
        }

        public String getOrderDate() {
            return orderDate;
        }

        public void setOrderDate(String orderDate) {
            this.orderDate = orderDate;
        }

        public String getCreditCvv() {
            return creditCvv;
        }

        public void setCreditCvv(String creditCvv) {
            this.creditCvv = creditCvv;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getTransMoney() {
            return transMoney;
        }

        public void setTransMoney(String transMoney) {
            this.transMoney = transMoney;
        }
    }
}
