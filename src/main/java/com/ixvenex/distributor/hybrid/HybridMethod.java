/*
 * Maps each constant to its method name string. getHybridMethod scans values() for an exact,
 * case-sensitive match and returns null when none matches, including for null input.
 */
package com.ixvenex.distributor.hybrid;

public enum HybridMethod {
    
    WXLOGIN("callWxLogin"),
    QRCODE("callQRcode"),
    SHARE("callShare"),
    ;
    
    private String method;
    
    HybridMethod(String method) {
        this.method = method;
        
    }
    
    public String getMethod() {
        return method;
    }
    
    public static HybridMethod getHybridMethod(String method) {
        for (HybridMethod hybridMethod : HybridMethod.values()) {
            if (hybridMethod.getMethod().equals(method)) {
                return hybridMethod;
            }
        }
        return null;
    }
}
