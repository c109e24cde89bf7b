package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Request to clear the scanned images of a join record: record id and action (idcard.scan or bankcard.scan).
 */
public class ClearImagesRequestDTO implements Serializable {
    private String id;
    private String action;

    public ClearImagesRequestDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
