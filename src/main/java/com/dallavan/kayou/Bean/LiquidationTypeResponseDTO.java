package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * One choice offered in a picker dialog; key is the text shown and returned.
 */
public class LiquidationTypeResponseDTO implements Serializable {
    private String key;

    public LiquidationTypeResponseDTO() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
