/*
 * Serializable pair of a QR code string and a callback string. Both are set by the constructor and
 * can be replaced through setters; neither is checked, so either may be null.
 */
package com.ixvenex.distributor.notify;

import java.io.Serializable;

public class QrCodeResultEntity implements Serializable {
    private String qrCode;
    private String callback;
    
    public QrCodeResultEntity(String qrCode, String callback) {
        this.qrCode = qrCode;
        this.callback = callback;
    }
    
    public String getQrCode() {
        return qrCode;
    }
    
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
    
    public String getCallback() {
        return callback;
    }
    
    public void setCallback(String callback) {
        this.callback = callback;
    }
}
