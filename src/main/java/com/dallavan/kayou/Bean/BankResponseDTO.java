/*
 * Serializable holder for one bank entry: its name, a sub-bank code and an image string. The
 * setters store values as given, so null or empty strings pass through unchanged.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

public class BankResponseDTO implements Serializable {
    private String bankname;
    private String subBankCode;
    private String image;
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
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

}
