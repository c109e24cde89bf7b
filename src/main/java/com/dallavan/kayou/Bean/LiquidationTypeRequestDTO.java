/*
 * Serializable request holder with three string fields (agentNum, type and feeType). Each has a
 * plain getter and setter and stays null until set.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

public class LiquidationTypeRequestDTO implements Serializable {

    private String agentNum;
    private String type;
    private String feeType;

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getAgentNum() {
        return agentNum;
    }

    public void setAgentNum(String agentNum) {
        this.agentNum = agentNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
