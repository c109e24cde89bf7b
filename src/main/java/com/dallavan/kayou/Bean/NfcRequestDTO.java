/*
 * Carries every field of one NFC card payment as a plain String, so each one can go out as a
 * request parameter without conversion. The card and track fields come from reading the card, and
 * amount, PIN, merchant and coordinates are added for the payment. Being Serializable, the whole
 * object can be stored or passed as one value.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * One NFC card payment: the card data read by NfcReadActivity plus amount, PIN, merchant and
 * location. NfcPayActivity sends every non-empty field under its own name as a posptransinfo/nfc.action
 * parameter, so this class declares no other fields (no serialVersionUID).
 */
public class NfcRequestDTO implements Serializable {

    private String cardNo;
    /**
     * Kept as text beside track2Data; nothing here checks that it matches the length of that data.
     */
    private String track2Length;
    private String track2Data;
    private String track3Length;
    private String track3Data;
    /**
     * A text flag, not a boolean; any non-empty value is sent, so it goes out as a parameter
     * whatever it says.
     */
    private String needPin;
    /**
     * Chip data read from the card, held as one string.
     */
    private String icdata;
    private String cardSeqNo;
    private String expired;
    /**
     * The amount as text; this class enforces no format or unit, so the caller decides how it is
     * written.
     */
    private String transamt;
    /**
     * Left null when no PIN is entered, and under the send-when-non-empty rule it is then omitted
     * from the request.
     */
    private String cardPin;
    private String mercNum;
    /**
     * Coordinates are held as text; both stay null when no location is set and are then left out
     * of the request.
     */
    private String latitude;
    private String longitude;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTrack2Length() {
        return track2Length;
    }

    public void setTrack2Length(String track2Length) {
        this.track2Length = track2Length;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    public String getTrack3Length() {
        return track3Length;
    }

    public void setTrack3Length(String track3Length) {
        this.track3Length = track3Length;
    }

    public String getTrack3Data() {
        return track3Data;
    }

    public void setTrack3Data(String track3Data) {
        this.track3Data = track3Data;
    }

    public String getNeedPin() {
        return needPin;
    }

    public void setNeedPin(String needPin) {
        this.needPin = needPin;
    }

    public String getIcdata() {
        return icdata;
    }

    public void setIcdata(String icdata) {
        this.icdata = icdata;
    }

    public String getCardSeqNo() {
        return cardSeqNo;
    }

    public void setCardSeqNo(String cardSeqNo) {
        this.cardSeqNo = cardSeqNo;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getTransamt() {
        return transamt;
    }

    public void setTransamt(String transamt) {
        this.transamt = transamt;
    }

    public String getCardPin() {
        return cardPin;
    }

    public void setCardPin(String cardPin) {
        this.cardPin = cardPin;
    }

    public String getMercNum() {
        return mercNum;
    }

    public void setMercNum(String mercNum) {
        this.mercNum = mercNum;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

}
