// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): its cache modes.
package com.zhouyou.http.cache.model;

public enum CacheMode {
    /** Always ask the network, keep nothing: the only mode the app uses, and the only one this client has. */
    NO_CACHE
}
