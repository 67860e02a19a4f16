/*
 * Marker for methods and types; with SOURCE retention the compiler discards it, so runtime
 * reflection never sees it.
 */
package com.ixvenex.distributor.hybrid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface HybridBridge {
}
