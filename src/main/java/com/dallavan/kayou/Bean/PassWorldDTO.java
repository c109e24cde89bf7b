/*
 * Plain holder of a merchant number and two strings, oPassWord and nPassWord. The accessors keep
 * the lower-case letter after get exactly as the field names are written.
 */
package com.dallavan.kayou.Bean;

public class PassWorldDTO {
    private String mercNum;

    public String getMercNum() {
        return mercNum;
    }

    public void setMercNum(String mercNum) {
        this.mercNum = mercNum;
    }

    public String getoPassWord() {
        return oPassWord;
    }

    public void setoPassWord(String oPassWord) {
        this.oPassWord = oPassWord;
    }

    public String getnPassWord() {
        return nPassWord;
    }

    public void setnPassWord(String nPassWord) {
        this.nPassWord = nPassWord;
    }

    private String oPassWord;
    private String nPassWord;
}
