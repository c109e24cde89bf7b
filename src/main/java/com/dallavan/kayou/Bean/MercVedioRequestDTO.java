/*
 * Serializable request holder carrying a merchant number, a from string, a video certification
 * value and four string fields whose names end in _base, each with a plain getter and setter.
 * Fields are declared between their accessors, which does not change behaviour. Nothing here
 * checks, trims or converts the stored strings, so callers must supply every value in the form the
 * receiver expects.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

public class MercVedioRequestDTO implements Serializable {

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    private String from;
    private String bat_base;

    public String getBat_base() {
        return bat_base;
    }

    public void setBat_base(String bat_base) {
        this.bat_base = bat_base;
    }

    private String mercNum;

    public String getMercNum() {
        return mercNum;
    }

    public void setMercNum(String mercNum) {
        this.mercNum = mercNum;
    }

    public String getVideoCertification() {
        return videoCertification;
    }

    public void setVideoCertification(String videoCertification) {
        this.videoCertification = videoCertification;
    }

    private String videoCertification;


    public String getFrsfz_base() {
        return frsfz_base;
    }

    public void setFrsfz_base(String frsfz_base) {
        this.frsfz_base = frsfz_base;
    }

    private String frsfz_base;


    public String getFace_base() {
        return face_base;
    }

    public void setFace_base(String face_base) {
        this.face_base = face_base;
    }

    private String face_base;


    public String getShot_base() {
        return shot_base;
    }

    public void setShot_base(String shot_base) {
        this.shot_base = shot_base;
    }

    private String shot_base;

}
