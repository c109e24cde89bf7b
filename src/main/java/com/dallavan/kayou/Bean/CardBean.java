package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * One group of a card's transaction records: its type and the sum of its amounts.
 */
public class CardBean implements Serializable {
    private String type;
    private String moneySum;

    public CardBean() {
    }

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
}
