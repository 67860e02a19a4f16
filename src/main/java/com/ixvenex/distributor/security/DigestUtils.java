/*
 * Hashes UTF-8 text with a named MessageDigest algorithm and offers an MD5 digest encoded as
 * URL-safe Base64 without padding or line breaks.
 */
package com.ixvenex.distributor.security;

import android.util.Base64;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;

public class DigestUtils {

  @Retention(RetentionPolicy.SOURCE)
  public @interface SourceMarker {}

  public static final String MD5 = "MD5";

  public static final String SHA1 = "SHA-1";

  public static final String SHA256 = "SHA-256";

  public static byte[] digest(String source, @SourceMarker String shaName) {
    try {
      MessageDigest digest = MessageDigest.getInstance(shaName);
      digest.update(source.getBytes("UTF-8"));
      return digest.digest();
    } catch (Exception e) {
      // Any failure, such as an unknown algorithm name, is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  public static String md5Base64(String source) {
    // The 16-byte MD5 digest encodes to 24 Base64 characters, and dropping the padding leaves 22.
    return new String(Base64.encode(digest(source, MD5), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
  }
}
