package com.dallavan.kayou.Bean;

/**
 * One month of a continuous-activity incentive. flag: 0 not met, 1 met, 2 in progress,
 * 3 not started; incentiveMoney is the monthly card-trade amount to reach.
 */
public class IncentiveBean {

    private String month;
    private int flag;
    private String incentiveMoney;

    public IncentiveBean() {
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getIncentiveMoney() {
        return incentiveMoney;
    }

    public void setIncentiveMoney(String incentiveMoney) {
        this.incentiveMoney = incentiveMoney;
    }
}
