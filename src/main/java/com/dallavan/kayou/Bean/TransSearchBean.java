/*
 * Holds a transaction-search reply in two levels: a status code and message at the top, then a
 * block with the total count, the summed amount and the rows. The totals are strings, so any
 * arithmetic or comparison must parse them first.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Reply of posptransinfo/selectTransactionDetails.action: the count and sum of the matching
 * transactions and one row per transaction.
 */
public class TransSearchBean {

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
         * The total as text; parse it before comparing it with list.size().
         */
        private String count;
        /**
         * The sum of the matching amounts, held as text; no unit or format is fixed here.
         */
        private String transamount;
        /**
         * Stays null until set, so callers must check it before iterating.
         */
        private List<ListBean> list;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getTransamount() {
            return transamount;
        }

        public void setTransamount(String transamount) {
            this.transamount = transamount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            /**
             * The upper-case spelling of the first three fields carries into their accessor names
             * (getMERCNAME and so on), so renaming a field means renaming its accessors too;
             * mccValue keeps camel case.
             */
            private String MERCNAME;
            /**
             * The amount of this one transaction as text, separate from the block total
             * transamount.
             */
            private String TRANSAMOUNT;
            private String MERCSYSNO;
            private String mccValue;

            public String getMERCNAME() {
                return MERCNAME;
            }

            public void setMERCNAME(String MERCNAME) {
                this.MERCNAME = MERCNAME;
            }

            public String getTRANSAMOUNT() {
                return TRANSAMOUNT;
            }

            public void setTRANSAMOUNT(String TRANSAMOUNT) {
                this.TRANSAMOUNT = TRANSAMOUNT;
            }

            public String getMERCSYSNO() {
                return MERCSYSNO;
            }

            public void setMERCSYSNO(String MERCSYSNO) {
                this.MERCSYSNO = MERCSYSNO;
            }

            public String getMccValue() {
                return mccValue;
            }

            public void setMccValue(String mccValue) {
                this.mccValue = mccValue;
            }

        }
    }
}
