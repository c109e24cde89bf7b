/*
 * Holds the bank details found for a card number. It is filled by field name from a reply and read
 * back through getters. Every field is a String and is null when the reply leaves it out.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Bank information found for a card number: issuing bank, its province and city, with their codes.
 */
public class BankInformationResposeDTO implements Serializable {
    /**
     * Place names sit beside provinceCode and cityCode, but each is set on its own, so nothing
     * here keeps a name and its code in step.
     */
    private String province;
    private String city;
    private String cityCode;
    private String bankname;
    /**
     * banknum and subBankCode are separate fields. The class derives neither from the other, nor
     * either from bankname.
     */
    private String banknum;
    private String subBankCode;
    private String provinceCode;

    public BankInformationResposeDTO() {
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBanknum() {
        return banknum;
    }

    public void setBanknum(String banknum) {
        this.banknum = banknum;
    }

    public String getSubBankCode() {
        return subBankCode;
    }

    public void setSubBankCode(String subBankCode) {
        this.subBankCode = subBankCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }
}
