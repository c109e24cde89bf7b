/*
 * Serializable request holder pairing an action string with a bank card number; both are plain
 * text fields that the setters store without any checking.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

public class BankInformationRequestDTO implements Serializable {
  private String action;
  private String bankcardno;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBankcardno() {
        return bankcardno;
    }

    public void setBankcardno(String bankcardno) {
        this.bankcardno = bankcardno;
    }
}
