/*
 * Holds the agent lookup reply for one terminal: a status code and message, then a response with
 * the agent numbers, joinBonus, the fee text and a list of merchant type keys. Every level
 * implements Serializable and has a no-argument constructor, so the whole tree can pass through
 * Java serialisation. Any field added to a nested class must also be serialisable, or writing the
 * object fails.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of pmsagentinfo/findAgentProfitType.action: the agent that owns a POS terminal (looked up
 * by SN), whether it runs the red-packet activity, its fee text and the merchant types it offers.
 */
public class BusinessTypeBean implements Serializable {
    private String code;
    private String msg;
    private ResponseBean response;

    public BusinessTypeBean() {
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

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    public static class ResponseBean implements Serializable {
        /**
         * agentNum, sysAgentNum and joinBonus share their names with fields of
         * BankSubmitRequestDTO, so this reply can fill that request through matching setters.
         */
        private String agentNum;
        private String sysAgentNum;
        private String joinBonus;
        /**
         * Fee text as sent; the bean does not format or parse it.
         */
        private String distincMercFee;
        /**
         * Null or empty when no types are returned. Each entry carries only a key, so any name
         * shown for a type must come from elsewhere.
         */
        private List<ListBean> list;

        public ResponseBean() {
        }

        public String getAgentNum() {
            return agentNum;
        }

        public void setAgentNum(String agentNum) {
            this.agentNum = agentNum;
        }

        public String getSysAgentNum() {
            return sysAgentNum;
        }

        public void setSysAgentNum(String sysAgentNum) {
            this.sysAgentNum = sysAgentNum;
        }

        public String getJoinBonus() {
            return joinBonus;
        }

        public void setJoinBonus(String joinBonus) {
            this.joinBonus = joinBonus;
        }

        public String getDistincMercFee() {
            return distincMercFee;
        }

        public void setDistincMercFee(String distincMercFee) {
            this.distincMercFee = distincMercFee;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One merchant type; key is the type code.
         */
        public static class ListBean implements Serializable {
            private String key;

            public ListBean() {
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }
        }
    }
}
