package util;

public class StringLength {
    // A CJK (non-ASCII) character counts 2, any other counts 1.
    public static long CalculateStringLength(String str) {
        long length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += str.charAt(i) > 0x7f ? 2 : 1;
        }
        return length;
    }
}
