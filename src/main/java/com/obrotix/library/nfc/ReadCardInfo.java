/*
 * Holds the result of one card read, every value a String, exposed through public fields and
 * matching getters and setters. Values are stored as given, with no parsing or checks, so lengths
 * and flags stay text. NfcReadActivity copies each field into an NfcRequestDTO, mapping getTrack3
 * to setTrack3Data and getCardseqNo to setCardSeqNo.
 */
package com.obrotix.library.nfc;

public class ReadCardInfo {
    public String cardNo;
    /**
     * Kept as text beside track2Data; nothing here checks that it matches the data's length.
     */
    public String track2length;
    public String track2Data;
    public String track3length;
    public String track3;

    /**
     * Text flag with no parsing here; NfcReadActivity passes it through unchanged.
     */
    public String needpin;
    public String icdata;
    public String cardseqNo;
    public String expired;

    public String getCardNo() {
        return cardNo;
    }

    public String getCardseqNo() {
        return cardseqNo;
    }

    public String getExpired() {
        return expired;
    }

    public String getIcdata() {
        return icdata;
    }

    public String getNeedpin() {
        return needpin;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public String getTrack2length() {
        return track2length;
    }

    public String getTrack3() {
        return track3;
    }

    public String getTrack3length() {
        return track3length;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardseqNo(String cardseqNo) {
        this.cardseqNo = cardseqNo;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public void setIcdata(String icdata) {
        this.icdata = icdata;
    }

    public void setNeedpin(String needpin) {
        this.needpin = needpin;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    public void setTrack2length(String track2length) {
        this.track2length = track2length;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setTrack3length(String track3length) {
        this.track3length = track3length;
    }

    /**
     * Prints every field as is; a null field appears as the text null, for example cardNo='null'.
     */
    @Override
    public String toString() {
        return "ReadCardInfo{" +
                "cardNo='" + cardNo + '\'' +
                ", track2length='" + track2length + '\'' +
                ", track2Data='" + track2Data + '\'' +
                ", track3length='" + track3length + '\'' +
                ", track3='" + track3 + '\'' +
                ", needpin='" + needpin + '\'' +
                ", icdata='" + icdata + '\'' +
                ", cardseqNo='" + cardseqNo + '\'' +
                ", expired='" + expired + '\'' +
                '}';
    }
}
