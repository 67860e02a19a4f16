/*
 * Serializable bean for one share payload (title, description, image URL and link), so it can
 * travel as a Serializable extra; it only stores values, with no checks, so each field stays null
 * until set.
 */
package com.ixvenex.distributor.core.http.entity;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareEntity implements Serializable {
    private String title;
    private String shareDesc;
    private String shareImgUrl;
    private String shareLink;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
