/*
 * One bean serves two parts of a reply, each banner entry and the share card. A given instance may
 * therefore have only its image and page fields set, or only its share fields, with the rest left
 * null. The two flags are Strings, so only their exact text counts.
 */
package com.dallavan.kayou.Bean;

/**
 * A home banner, and also the share card (merController/getBanner.action, data.banner[] and
 * data.shareInfo): image, the page it shares and whether it may be shared ("1") or shown ("1").
 */
public class BannerDTO {

    private String imageUrl;
    private String webUrl;
    private String shareTitle;
    private String shareInfo;
    /**
     * shareFlag and showShare are separate flags, and neither implies the other. Only the exact
     * string "1" counts, so "01", " 1" or null do not.
     */
    private String shareFlag;
    private String showShare;

    public BannerDTO() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(String shareFlag) {
        this.shareFlag = shareFlag;
    }

    public String getShowShare() {
        return showShare;
    }

    public void setShowShare(String showShare) {
        this.showShare = showShare;
    }
}
