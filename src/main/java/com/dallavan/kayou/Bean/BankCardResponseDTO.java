/*
 * Holds the reply of a card recognition: the record id and the recognised card number, both as
 * Strings and filled through setters when the reply is read.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Server-side bank card recognition result: record id and card number.
 */
public class BankCardResponseDTO implements Serializable {
    private String id;
    private String cardno;

    public BankCardResponseDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }
}
