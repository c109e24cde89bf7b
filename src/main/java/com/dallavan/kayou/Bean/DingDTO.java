/*
 * Maps the cash-back activity reply: top-level code and msg and a list of ResponseBean records,
 * each one activity entry tied to a merchant and a terminal. Every record field is a String as
 * received, so numeric and status values need parsing or equals comparisons. Any field may be null
 * when the reply omits it.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Reply of merController/findActivitySubByMercNum.action: the merchant's cash-back activity
 * records. standardStatus: 0 can withdraw, 1 under review, 2 paid, 4 zero cash-back, other not met.
 */
public class DingDTO {

    private String code;
    private String msg;
    /**
     * Null when the reply has no response key; check it before iterating. The getter returns the
     * stored list itself, not a copy.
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

        private String thowStatus;
        /**
         * transamt and money are text; parse them before arithmetic or ordering, since
         * "9".compareTo("10") is positive and would rank 9 above 10.
         */
        private String transamt;
        private String eventName;
        private String childEventName;
        /**
         * The start and end times are kept as received text, with no parsing, so compare them as
         * dates only after parsing both.
         */
        private String startCreateTime;
        private String endCreateTime;
        private String activeTarget;
        /**
         * Match the status codes with the constant first, for example
         * "0".equals(getStandardStatus()), so a null status returns false instead of throwing.
         */
        private String standardStatus;
        private String posNum;
        private String mercNum;
        private String eventRecordNum;
        private String eventNum;
        private String money;

        public String getThowStatus() {
            return thowStatus;
        }

        public void setThowStatus(String thowStatus) {
            this.thowStatus = thowStatus;
        }

        public String getTransamt() {
            return transamt;
        }

        public void setTransamt(String transamt) {
            this.transamt = transamt;
        }

        public String getEventName() {
            return eventName;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public String getChildEventName() {
            return childEventName;
        }

        public void setChildEventName(String childEventName) {
            this.childEventName = childEventName;
        }

        public String getStartCreateTime() {
            return startCreateTime;
        }

        public void setStartCreateTime(String startCreateTime) {
            this.startCreateTime = startCreateTime;
        }

        public String getEndCreateTime() {
            return endCreateTime;
        }

        public void setEndCreateTime(String endCreateTime) {
            this.endCreateTime = endCreateTime;
        }

        public String getActiveTarget() {
            return activeTarget;
        }

        public void setActiveTarget(String activeTarget) {
            this.activeTarget = activeTarget;
        }

        public String getStandardStatus() {
            return standardStatus;
        }

        public void setStandardStatus(String standardStatus) {
            this.standardStatus = standardStatus;
        }

        public String getPosNum() {
            return posNum;
        }

        public void setPosNum(String posNum) {
            this.posNum = posNum;
        }

        public String getMercNum() {
            return mercNum;
        }

        public void setMercNum(String mercNum) {
            this.mercNum = mercNum;
        }

        public String getEventRecordNum() {
            return eventRecordNum;
        }

        public void setEventRecordNum(String eventRecordNum) {
            this.eventRecordNum = eventRecordNum;
        }

        public String getEventNum() {
            return eventNum;
        }

        public void setEventNum(String eventNum) {
            this.eventNum = eventNum;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

    }
}
