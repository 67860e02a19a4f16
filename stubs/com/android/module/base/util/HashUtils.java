// Stand-in for com.android.module.base.util.HashUtils (the app's base module, not served by any registry): stable string hash.
package com.android.module.base.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /** Lower-case hex MD5 of the UTF-8 bytes of key; usable as a file name. */
    public static String hash(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return Md5Utils.toHex(md.digest(String.valueOf(key).getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(String.valueOf(key).hashCode());
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(String.valueOf(key).hashCode());
        }
    }
}
