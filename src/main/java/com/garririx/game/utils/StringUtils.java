/*
 * Small string helpers: color markup for libGDX fonts, minute and progress formatting, and
 * joining.
 */
package com.garririx.game.utils;

import com.badlogic.gdx.graphics.Color;

public class StringUtils {

    public static String mark(String str, Color color){
        // Color.toString yields RRGGBBAA hex; the closing tag switches to white rather than
        // popping the previous color. Tags take effect only when the font has markup enabled.
        return String.format("[#%s]%s[#%s]", color.toString(), str, Color.WHITE.toString());
    }

    public static String mark(String str, String color){
        // The string is parsed and re-emitted, so mark("x", "ff0000") gives
        // "[#ff0000ff]x[#ffffffff]".
        return String.format("[#%s]%s[#%s]", Color.valueOf(color), str, Color.WHITE.toString());
    }

    public static String convertTimeHours(int minute) {
        // Integer division already truncates, so floor changes nothing: 7500 gives hours 125, d 2,
        // h 5, "02:05".
        int hours = (int) Math.floor(minute / 60);
        int d = (int) Math.floor(hours / 60);
        int h = hours - d * 60;
        return (d < 10 ? "0" : "") + d + ":" + (h < 10 ? "0" : "") + h;
    }

    public static String convertToPercent(float delta, float timer) {
        // Gives the remaining share: delta 30 of timer 120 gives 100 - 25 = 75, "75 %".
        return ((int)(100f - ((delta * 100f) / timer))) + " %";
    }

    public static StringBuilder join(CharSequence delimiter, String[] tokens) {
        // throw null raises NullPointerException; an empty tokens array fails on tokens[0].
        if (delimiter == null || tokens == null) {
            throw null;
        } else {
            StringBuilder sb = new StringBuilder(tokens[0]);

            for(int i = 1; i < tokens.length; ++i) {
                sb.append(delimiter);
                sb.append(tokens[i]);
            }

            return sb;
        }
    }
}
