/*
 * Maps one card's transaction detail reply in three levels: DataBean carries the count and total,
 * plus a list of ConDetailBackBean groups, each with a type, a text sum and its own list of
 * ListsBean transactions. Code and msg sit beside data. Every list and nested object may be null
 * when the reply leaves it out, so check each level before iterating.
 */
package com.dallavan.kayou.Bean;

import java.util.List;

/**
 * Reply of pmsmerchantcreditcard/ConDetail.action: totals and the grouped transactions of one card.
 */
public class CreditCardDetailDTO {
    private String code;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * countMon is the number of transactions, traySum their total amount.
     */
    public static class DataBean {
        /**
         * Primitive, so a reply without countMon leaves it at 0 rather than null; an absent count
         * cannot be told apart from a real count of 0.
         */
        private int countMon;
        /**
         * A double, so binary rounding can show: 0.1 + 0.2 gives 0.30000000000000004. Round or
         * format it before display. When absent it reads 0.0.
         */
        private double traySum;
        private List<ConDetailBackBean> conDetailBack;

        public int getCountMon() {
            return countMon;
        }

        public void setCountMon(int countMon) {
            this.countMon = countMon;
        }

        public double getTraySum() {
            return traySum;
        }

        public void setTraySum(double traySum) {
            this.traySum = traySum;
        }

        public List<ConDetailBackBean> getConDetailBack() {
            return conDetailBack;
        }

        public void setConDetailBack(List<ConDetailBackBean> conDetailBack) {
            this.conDetailBack = conDetailBack;
        }

        /**
         * One group of transactions with its type and the sum of its amounts.
         */
        public static class ConDetailBackBean {
            private String type;
            /**
             * moneySum is text, unlike the double traySum; parse it before comparing a group's sum
             * with the total.
             */
            private String moneySum;
            private List<ListsBean> lists;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMoneySum() {
                return moneySum;
            }

            public void setMoneySum(String moneySum) {
                this.moneySum = moneySum;
            }

            public List<ListsBean> getLists() {
                return lists;
            }

            public void setLists(List<ListsBean> lists) {
                this.lists = lists;
            }

            /**
             * One transaction of a group: where, how much and when.
             */
            public static class ListsBean {
                private String merchantName;
                private String transMoney;
                /**
                 * transTime is kept as unparsed text, so sorting these strings orders them by time
                 * only when every entry uses one fixed-width format.
                 */
                private String transTime;

                public String getMerchantName() {
                    return merchantName;
                }

                public void setMerchantName(String merchantName) {
                    this.merchantName = merchantName;
                }

                public String getTransMoney() {
                    return transMoney;
                }

                public void setTransMoney(String transMoney) {
                    this.transMoney = transMoney;
                }

                public String getTransTime() {
                    return transTime;
                }

                public void setTransTime(String transTime) {
                    this.transTime = transTime;
                }
            }
        }
    }
}
