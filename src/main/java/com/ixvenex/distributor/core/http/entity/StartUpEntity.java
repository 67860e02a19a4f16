/*
 * Serializable holder for a single image source string; its getter and setter add no checks, so
 * imgSrc may be null.
 */
package com.ixvenex.distributor.core.http.entity;

import java.io.Serializable;

/**
 * 启动图信息
 */
public class StartUpEntity implements Serializable {
    private String imgSrc;

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }
}
