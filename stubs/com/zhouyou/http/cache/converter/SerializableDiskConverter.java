// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): its disk converter.
package com.zhouyou.http.cache.converter;

/**
 * The cache's disk converter, which turned cached replies into objects and back.
 * This client keeps no cache (the app sets CacheMode.NO_CACHE), so the converter is only handed to
 * EasyHttp and never used.
 */
public class SerializableDiskConverter {
}
