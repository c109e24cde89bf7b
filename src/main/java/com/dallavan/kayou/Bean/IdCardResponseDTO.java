/*
 * Holds one recognition result as four Strings, set as received with no parsing or checks.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Server-side ID card recognition result; "[]" stands for an empty field.
 */
public class IdCardResponseDTO implements Serializable {
    private String id;
    private String cardno;
    private String name;
    /**
     * Since "[]" marks an empty field, test "[]".equals(value) as well as null before using any of
     * these values.
     */
    private String valid_period;

    public IdCardResponseDTO() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValid_period() {
        return valid_period;
    }

    public void setValid_period(String valid_period) {
        this.valid_period = valid_period;
    }
}
