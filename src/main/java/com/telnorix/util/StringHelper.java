package com.telnorix.util;

import java.util.StringTokenizer;

public class StringHelper {
    /**
     * Splits the text at any of the delimiter characters; empty tokens are
     * skipped. Never returns null.
     */
    public static String[] split(String text, String delimiters) {
        if (text == null) {
            return new String[0];
        }
        StringTokenizer st = new StringTokenizer(text, delimiters);
        // countTokens gives the exact size. split("a,,b", ",") gives {"a", "b"}, and "" gives an
        // empty array.
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = st.nextToken();
        }
        return tokens;
    }

    /** Splits the text at white space. */
    public static String[] split(String text) {
        return split(text, " \t\n\r\f");
    }

    /**
     * join({"a", "b"}, ", ") gives "a, b". Null parts give "", and a null element is written as
     * "null".
     */
    public static String join(String[] parts, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; parts != null && i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
