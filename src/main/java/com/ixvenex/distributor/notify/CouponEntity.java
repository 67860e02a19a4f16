/*
 * Serializable bean for one coupon: display texts, a time-limit flag, share and shot URLs, and a
 * list of image entries. The adapter shows its name, money and rule texts on the poster row and
 * encodes its share URL as the QR code.
 */
package com.ixvenex.distributor.notify;

import java.io.Serializable;
import java.util.List;

public class CouponEntity implements Serializable {
    
    /**
     * Exposed as isTimeLimit() and setTimeLimit(), the bean naming for a boolean whose field
     * starts with "is".
     */
    private boolean isTimeLimit;
    private String name;
    /**
     * Money values are kept as strings and shown as given, with no parsing or formatting here.
     */
    private String priceMoney;
    private String denominationMoney;
    private String rule;
    private String slogan;
    private String shareUrl;
    private String shotUrl;
    /**
     * Java serialization of the coupon also writes this list, so the list and its items must be
     * serializable too.
     */
    private List<CouponImageEntity> imageList;
    
    public boolean isTimeLimit() {
        return isTimeLimit;
    }
    
    public void setTimeLimit(boolean timeLimit) {
        isTimeLimit = timeLimit;
    }
    
    public String getShotUrl() {
        return shotUrl;
    }
    
    public void setShotUrl(String shotUrl) {
        this.shotUrl = shotUrl;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getPriceMoney() {
        return priceMoney;
    }
    
    public void setPriceMoney(String priceMoney) {
        this.priceMoney = priceMoney;
    }
    
    public String getDenominationMoney() {
        return denominationMoney;
    }
    
    public void setDenominationMoney(String denominationMoney) {
        this.denominationMoney = denominationMoney;
    }
    
    public String getRule() {
        return rule;
    }
    
    public void setRule(String rule) {
        this.rule = rule;
    }
    
    public String getSlogan() {
        return slogan;
    }
    
    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }
    
    public String getShareUrl() {
        return shareUrl;
    }
    
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    
    public List<CouponImageEntity> getImageList() {
        return imageList;
    }
    
    /**
     * Null-safe count: 0 when no list has been set.
     */
    public int getImageCount() {
        return imageList != null ? imageList.size() : 0;
    }
    
    public void setImageList(List<CouponImageEntity> imageList) {
        this.imageList = imageList;
    }
}
