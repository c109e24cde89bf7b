/*
 * Reply wrapper pairing a code and a msg with a nested ResponseBean of fifteen string fields.
 * These include merchant and terminal numbers, batch and sequence numbers, the card number, send
 * date, amount, operator, signature image path, bank fields and a transaction type. Every field is
 * a String, so amounts and dates are held as text and any parsing happens outside this class. Only
 * outMerchant has an initial value; the rest stay null until set.
 */
package com.dallavan.kayou.Bean;

public class SignOrderBean {

    /**
     * Stays null if never set, so callers must check it before reading any nested field.
     */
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
     * Static so it can be built without an outer SignOrderBean instance; it only stores strings
     * and does no formatting.
     */
    public static class ResponseBean {

        private String mercSysNo;
        private String batNo;
        private String seqNo;
        private String mercNum;
        private String cardNo;
        private String senddate;
        /**
         * Held as text, so no rounding or range check applies here; converting it to a number is
         * up to the reader.
         */
        private String transamt;
        private String posNum;
        private String operator;
        private String mercName;
        private String signImagePath;
        private String bnkCd;
        private String bnkNum;
        /**
         * Starts as an empty string rather than null, so getOutMerchant returns "" until a setter
         * stores something else. Passing null to setOutMerchant replaces that default with null.
         */
        private String outMerchant="";

        public String getTransType() {
            return transType;
        }

        public void setTransType(String transType) {
            this.transType = transType;
        }

        /**
         * Declared after its accessors, which does not change behaviour; like the other fields, it
         * stays null until set.
         */
        private String transType;

        public String getBnkCd() {
            return bnkCd;
        }

        public void setBnkCd(String bnkCd) {
            this.bnkCd = bnkCd;
        }

        public String getBnkNum() {
            return bnkNum;
        }

        public void setBnkNum(String bnkNum) {
            this.bnkNum = bnkNum;
        }

        public String getOutMerchant() {
            return outMerchant;
        }

        public void setOutMerchant(String outMerchant) {
            this.outMerchant = outMerchant;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getSignImagePath() {
            return signImagePath;
        }

        public void setSignImagePath(String signImagePath) {
            this.signImagePath = signImagePath;
        }

        public String getMercName() {
            return mercName;
        }

        public void setMercName(String mercName) {
            this.mercName = mercName;
        }

        public String getPosNum() {
            return posNum;
        }

        public void setPosNum(String posNum) {
            this.posNum = posNum;
        }

        public String getBatNo() {
            return batNo;
        }

        public void setBatNo(String batNo) {
            this.batNo = batNo;
        }

        public String getSeqNo() {
            return seqNo;
        }

        public void setSeqNo(String seqNo) {
            this.seqNo = seqNo;
        }

        public String getMercNum() {
            return mercNum;
        }

        public void setMercNum(String mercNum) {
            this.mercNum = mercNum;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getSenddate() {
            return senddate;
        }

        public void setSenddate(String senddate) {
            this.senddate = senddate;
        }

        public String getTransamt() {
            return transamt;
        }

        public void setTransamt(String transamt) {
            this.transamt = transamt;
        }

        public String getMercSysNo() {
            return mercSysNo;
        }

        public void setMercSysNo(String mercSysNo) {
            this.mercSysNo = mercSysNo;
        }
    }
}
