package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Request for the rule activities of a merchant type.
 */
public class HuodongDTO implements Serializable {
    private String activityModel;

    public HuodongDTO() {
    }

    public String getActivityModel() {
        return activityModel;
    }

    public void setActivityModel(String activityModel) {
        this.activityModel = activityModel;
    }
}
