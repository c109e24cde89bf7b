/*
 * Wraps the card-registration reply in one DataBean under data, which stays null when the reply
 * carries no data, so callers check getData() before reading it. Every DataBean field is a String
 * stored as received, with no decoding or validation.
 */
package com.dallavan.kayou.Bean;

/**
 * Reply of pmsmerchantcreditcard/isRegister.action.
 */
public class CreditBandBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The registered card: review status (0-3), holder, card number and phone (Des3), bank, validity and rejection reason.
     */
    public static class DataBean {
        /**
         * status holds the review state as text, so test it with equals, as in
         * "2".equals(getStatus()); == compares references and can fail even when the text matches,
         * and putting the constant first keeps a null status from throwing.
         */
        private String status;
        private String username;
        /**
         * cardNo and mobile are held still encoded; nothing here decodes them, so decode before
         * showing or comparing them.
         */
        private String cardNo;
        private String mobile;
        private String bankName;
        private String validity;
        private String rejectionMsg;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }

        public String getRejectionMsg() {
            return rejectionMsg;
        }

        public void setRejectionMsg(String rejectionMsg) {
            this.rejectionMsg = rejectionMsg;
        }
    }
}
