/*
 * Shared helpers build a contact payload as two parallel texts: an encoded string of
 * "prefix:value" entries, each closed by a terminator, and a display string with one trimmed value
 * per line. Blank values are dropped through trim, and the abstract encode is left to subclasses.
 */
package com.mivaro.snmessenger.selfInfor.createqrcode;

import java.util.Collection;
import java.util.HashSet;

abstract class ContactEncoder {

    static void doAppend(StringBuilder newContents, StringBuilder newDisplayContents,
                                 String prefix, String value, Formatter formatter, char terminator) {
        String trimmed = trim(value);
        if (trimmed != null) {
            newContents.append(prefix).append(':').append(formatter.format(trimmed)).append(terminator);
            newDisplayContents.append(trimmed).append('\n');
        }
    }

    /**
     * Appends at most max distinct trimmed values, skipping duplicates and blanks; a max of zero
     * or less never matches the count, so all unique values go in. Example with max 2 and ["
     * a","a","b"]: "a" is added, the repeated "a" is skipped, "b" is added and the loop stops. A
     * null displayFormatter shows the raw trimmed value.
     */
    static void doAppendUpToUnique(StringBuilder newContents,
                                           StringBuilder newDisplayContents,
                                           String prefix,
                                           Iterable<String> values,
                                           int max,
                                           Formatter displayFormatter,
                                           Formatter quoter,
                                           char terminator) {

        if (values != null) {
            Collection<String> uniques = new HashSet<String>(2);
            int count = 0;
            for (String value : values) {
                String trimmed = trim(value);
                if (trimmed != null && !uniques.contains(trimmed)) {
                    newContents.append(prefix).append(':').append(quoter.format(trimmed)).append(terminator);
                    newDisplayContents.append(displayFormatter == null ? trimmed : displayFormatter.format(trimmed)).append('\n');
                    count++;
                    if (count == max) {
                        break;
                    }
                    uniques.add(trimmed);
                }
            }
        }
    }

    /**
     * Returns null for null or whitespace-only input, so callers can skip the value with one
     * check.
     */
    static String trim(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    abstract String[] encode(Iterable<String> names,
                                    String organization,
                                    Iterable<String> phones,
                                    Iterable<String> emails,
                                    Iterable<String> urls,
                                    String note,
                                    String address);

}
