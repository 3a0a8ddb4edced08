/*
 * Validates player names against one precompiled pattern.
 */
package com.garririx.game.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameUtils {

    private static final Pattern pattern;

    static {
        pattern = Pattern.compile("[A-Za-z0-9_]{3,9}");
    }

    public static boolean validateName(final String name) {
        Matcher matcher = pattern.matcher(name);
        // matches() requires the whole string to fit: "abc_1" passes, "ab" and "user-1" fail, and
        // a null name throws NullPointerException.
        return matcher.matches();
    }
}
