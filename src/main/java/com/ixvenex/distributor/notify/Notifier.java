/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvenex.distributor.notify;

public class Notifier {
}
