/*
 * Holds one image upload as three plain strings set through setters, all null until set.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Image upload request: Base64 image, action and file extension.
 */
public class UploadRequestDTO implements Serializable {
    /**
     * The whole image as Base64 text, which runs about a third larger than the raw bytes.
     */
    private String base64;
    private String action;
    private String ext;

    public UploadRequestDTO() {
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
