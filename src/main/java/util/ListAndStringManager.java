/*
 * Joins strings with the separator only between them: [a, b] with "," gives "a,b", and an empty
 * list gives an empty string.
 */
package util;

import java.util.List;

public class ListAndStringManager {
    public static String ListToString(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
