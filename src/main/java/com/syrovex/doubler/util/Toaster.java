/*
 * Defines an empty class with no fields or methods.
 */
package com.syrovex.doubler.util;

public class Toaster {
}
