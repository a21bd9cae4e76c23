/*
 * Regex checks for signed whole and decimal numbers; null is never a number.
 */
package util;

import java.util.regex.Pattern;

public class JudgeNum {
    private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");
    /**
     * Accepts "1.", ".5" and "+3", but not a lone "." or exponents such as "1e3".
     */
    private static final Pattern DOUBLE = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");

    public static boolean isInteger(String str) {
        return str != null && INTEGER.matcher(str).matches();
    }

    public static boolean isDouble(String str) {
        return str != null && DOUBLE.matcher(str).matches();
    }
}
