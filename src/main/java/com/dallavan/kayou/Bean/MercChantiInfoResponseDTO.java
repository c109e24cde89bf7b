/*
 * Serializable holder of four string values for a merchant: corporation name, phone, crpIdNo and a
 * video certification value. The accessors only store and return references, so each field stays
 * null until its setter is called.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

public class MercChantiInfoResponseDTO implements Serializable {


    private String corporationName;
    private String phone;
    private String crpIdNo;


    public String getVideoCertification() {
        return videoCertification;
    }

    public void setVideoCertification(String videoCertification) {
        this.videoCertification = videoCertification;
    }

    private String videoCertification;

    public String getCorporationName() {
        return corporationName;
    }

    public void setCorporationName(String corporationName) {
        this.corporationName = corporationName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCrpIdNo() {
        return crpIdNo;
    }

    public void setCrpIdNo(String crpIdNo) {
        this.crpIdNo = crpIdNo;
    }
}
