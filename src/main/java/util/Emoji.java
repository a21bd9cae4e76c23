/*
 * Filters a string one UTF-16 unit at a time; null gives null.
 */
package util;

public class Emoji {
    // Removes emoji: surrogate pairs and the symbol/dingbat ranges.
    public static String deteleEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // Dropping surrogates removes every character above U+FFFF, emoji or not.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27bf) || c == 0xfe0f || c == 0x200d) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
