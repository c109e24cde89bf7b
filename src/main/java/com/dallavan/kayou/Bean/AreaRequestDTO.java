/*
 * Serializable request holder carrying one area code string through a plain getter and setter.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

public class AreaRequestDTO implements Serializable {
   private String areaCodeS;

    public String getAreaCodeS() {
        return areaCodeS;
    }

    public void setAreaCodeS(String areaCodeS) {
        this.areaCodeS = areaCodeS;
    }

}
