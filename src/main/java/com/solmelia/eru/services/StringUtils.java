/*
 * Prepends a single character to a string using a StringBuilder.
 */
package com.solmelia.eru.services;

public abstract class StringUtils {
    public static String concat(char c, String str) {
        return new StringBuilder().append(c).append(str).toString();
    }
}
