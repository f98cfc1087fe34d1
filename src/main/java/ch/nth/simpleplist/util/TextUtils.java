/*
 * String helpers: a null-or-empty test and a joiner.
 */
package ch.nth.simpleplist.util;

import java.util.List;

public class TextUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String concatStringsWithSeparator(List<String> strings, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            // The separator goes only between items: ["a","b"] with "," gives "a,b", and an empty
            // list gives "".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(string);
        }
        return builder.toString();
    }
}
