// Stand-in for ad-library's com.uuch.adlibrary.bean.AdInfo (ad-library is not served by any
// registry): one advert of the AdManager popup: its title, image address and link.
package com.uuch.adlibrary.bean;

public class AdInfo {
    private String title;
    private String activityImg;
    private String url;

    public AdInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActivityImg() {
        return activityImg;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
