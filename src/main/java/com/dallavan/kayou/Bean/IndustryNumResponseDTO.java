/*
 * Serializable holder of four string fields (id, jylb, jzflfd and mcccode), read and written
 * through plain accessors with no validation or conversion.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

public class IndustryNumResponseDTO implements Serializable {

    private String id;
    private String jylb;
    private String jzflfd;

    public String getJzflfd() {
        return jzflfd;
    }

    public void setJzflfd(String jzflfd) {
        this.jzflfd = jzflfd;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJylb() {
        return jylb;
    }

    public void setJylb(String jylb) {
        this.jylb = jylb;
    }

    public String getMcccode() {
        return mcccode;
    }

    public void setMcccode(String mcccode) {
        this.mcccode = mcccode;
    }

    /**
     * Declared after its accessors; where a field sits in the class has no effect on its getter or
     * setter.
     */
    private String mcccode;


}
