/*
 * Holds one result made of two number strings, an int canDraw, an amount kept as text and a list
 * of IncentiveBean entries. It has no logic beyond storing and returning these references, so
 * whatever fills it decides which fields are set.
 */
package com.dallavan.kayou.Bean;

import java.util.ArrayList;

public class IncentiveResult {

    private String posNum;
    private String posbNum;
    /**
     * A primitive int defaults to 0 when never set, so a reader cannot tell an unset value from an
     * explicit 0.
     */
    private int canDraw;
    private String amount;
    private ArrayList<IncentiveBean> incentiveList;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPosbNum() {
        return posbNum;
    }

    public void setPosbNum(String posbNum) {
        this.posbNum = posbNum;
    }

    public int getCanDraw() {
        return canDraw;
    }

    public void setCanDraw(int canDraw) {
        this.canDraw = canDraw;
    }



    public String getPosNum() {
        return posNum;
    }

    public void setPosNum(String posNum) {
        this.posNum = posNum;
    }

    public ArrayList<IncentiveBean> getIncentiveList() {
        return incentiveList;
    }

    public void setIncentiveList(ArrayList<IncentiveBean> incentiveList) {
        this.incentiveList = incentiveList;
    }
}
