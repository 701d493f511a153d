package elt.oldb.client.util;

import java.util.regex.Pattern;

public class CiiOldbGlobUtil {
    private CiiOldbGlobUtil() {
        // prevent instance creation
    }

    /**
     * Turns a glob into a regular expression: '*' stands for any characters and '?' for one
     * character, neither of them '/'; every other character stands for itself.
     */
    public static String toRegexPattern(String glob) {
        StringBuilder regex = new StringBuilder();
        int literalStart = 0;
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (c == '*' || c == '?') {
                if (i > literalStart) {
                    regex.append(Pattern.quote(glob.substring(literalStart, i)));
                }
                regex.append(c == '*' ? "[^/]*" : "[^/]");
                literalStart = i + 1;
            }
        }
        if (literalStart < glob.length()) {
            regex.append(Pattern.quote(glob.substring(literalStart)));
        }
        return regex.toString();
    }
}
