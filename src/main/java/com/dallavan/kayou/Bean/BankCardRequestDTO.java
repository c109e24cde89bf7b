/*
 * Carries the four values of a bank card check, namely ID number, name, phone and card number,
 * plus an action string naming the request. It is a Serializable bean with a no-argument
 * constructor, so it can be built empty and filled through setters before being serialised.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Four-element bank card check (bankcard_four): ID number, name, phone and card number.
 */
public class BankCardRequestDTO implements Serializable {
    /**
     * No default is set, so action stays null until the caller sets it.
     */
    private String action;
    private String idcardno;
    private String name;
    private String phone;
    private String bankcardno;

    public BankCardRequestDTO() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIdcardno() {
        return idcardno;
    }

    public void setIdcardno(String idcardno) {
        this.idcardno = idcardno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBankcardno() {
        return bankcardno;
    }

    public void setBankcardno(String bankcardno) {
        this.bankcardno = bankcardno;
    }
}
