/*
 * Serializable model for one image on the share page, carrying its type, selection flag, URL,
 * scale type and a back-reference to the coupon it belongs to.
 */
package com.ixvenex.distributor.notify;

import java.io.Serializable;

/**
 * 分享页的一张图片：type 1 海报，2 商品图片
 */
public class CouponImageEntity implements Serializable {

    private int type;
    private boolean select;
    private String url;
    private int scaleType;
    /**
     * 所属优惠券，由 CouponAdapter 绑定时设置；transient 避免与 CouponEntity.imageList 循环引用时 Gson 序列化死循环
     */
    private transient CouponEntity allEntity;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Because allEntity is transient, Java serialization also drops it, so on a deserialized copy
     * this returns null until setAllEntity is called again.
     */
    public CouponEntity getAllEntity() {
        return allEntity;
    }

    public void setAllEntity(CouponEntity allEntity) {
        this.allEntity = allEntity;
    }
}
