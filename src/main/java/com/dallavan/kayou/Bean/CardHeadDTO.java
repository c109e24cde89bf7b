/*
 * Holds a bank list reply as nested plain objects: the outer object wraps a ResponseBean, which
 * wraps a list of ListBean entries. Each entry pairs a bank name with a sub-bank code. Readers
 * walk getResponse().getList() and check each step for null, since nothing is set until the reply
 * fills it.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Reply of the head-bank lists (findPSBankInfo / findQuickBankInfo): response.list holds the banks (name and code).
 */
public class CardHeadDTO {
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
            private String bankname;
            /**
             * subBankCode is a String, so compare it with equals rather than ==, which compares
             * references.
             */
            private String subBankCode;

            public String getBankname() {
                return bankname;
            }

            public void setBankname(String bankname) {
                this.bankname = bankname;
            }

            public String getSubBankCode() {
                return subBankCode;
            }

            public void setSubBankCode(String subBankCode) {
                this.subBankCode = subBankCode;
            }
        }
    }
}
