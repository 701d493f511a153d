/*
 * Splits a string on a one-character or multi-character delimiter by plain scanning, without
 * regular expressions. Empty fields between or before delimiters are held in a counter and written
 * out only when a later non-empty field follows. Trailing empty fields are therefore dropped, and
 * an empty input gives an empty array.
 */
package elt.oldb.client.util;

import java.util.ArrayList;

public class CiiOldbStringUtil {
    private CiiOldbStringUtil() {
        // prevent instance creation
    }

    /**
     * Example: "a,,b," gives ["a", "", "b"], and ",a" gives ["", "a"], while "," or "a,," lose
     * their trailing empties.
     */
    public static String[] split(String input, char delimiter) {
        ArrayList<String> output = new ArrayList<>();

        // Accept empty strings as substrings as a special case
        int nEmpty = 0;

        int length = input.length();
        int i = 0;
        int j;
        while (i < length) {
            for (j = i; j < length && input.charAt(j) != delimiter; j++) {
                ;
            }
            // Reaching the end means the rest of the input is the last field, so pending empties
            // go out before it.
            if (j == length) {
                // Trailing
                while (nEmpty > 0) {
                    output.add("");
                    nEmpty--;
                }
                output.add(input.substring(i));
                break;
            }
            if (i == j) {
                // Empty element
                nEmpty++;
                i++;
                continue;
            }
            // Non-empty element
            while (nEmpty > 0) {
                output.add("");
                nEmpty--;
            }
            output.add(input.substring(i, j));
            // Continue after the delimiter
            i = j + 1;
        }

        return output.toArray(new String[output.size()]);
    }

    /**
     * An empty delimiter returns an empty array for any input, and a one-character delimiter is
     * handed to the char version.
     */
    public static String[] split(String input, String delimiter) {
        int delimiterLength = delimiter.length();
        if (delimiterLength == 0) {
            return new String[] {};
        } else if (delimiterLength == 1) {
            char delCh = delimiter.charAt(0);
            return split(input, delCh);
        }

        ArrayList<String> substrings = new ArrayList<String>();
        // Accept empty strings as substrings as a special case
        int nEmpty = 0;
        int i = 0;
        int j;
        while (i < input.length()) {
            // Matches are found left to right without overlap, e.g. "a::b" split on "::" gives
            // ["a", "b"].
            j = input.indexOf(delimiter, i);
            if (j == -1) {
                // Trailing
                while (nEmpty > 0) {
                    substrings.add("");
                    nEmpty--;
                }
                substrings.add(input.substring(i));
                break;
            }
            if (i == j) {
                // Empty element
                nEmpty++;
                // Skips the whole delimiter, not one character, so an empty field is counted once
                // per delimiter.
                i = i + delimiterLength;
                continue;
            }
            // Non-empty element
            while (nEmpty > 0) {
                substrings.add("");
                nEmpty--;
            }
            substrings.add(input.substring(i, j));
            // Continue after the delimiter
            i = j + delimiterLength;
        }
        return substrings.toArray(new String[substrings.size()]);
    }
}
