/*
 * Every has-text test here goes through isEmpty, so all of them agree: null and text that trims to
 * nothing count as empty, anything else counts as text. The email pattern and the list helpers are
 * separate from that rule.
 */
package io.aida.plato.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/** Null-safe string tests. "Has text" means not null and not blank (whitespace only). */
public final class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        // String.trim strips characters up to the space character at both ends, so "  \t" is empty
        // while " a " is not.
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(CharSequence value) {
        return isEmpty(value);
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return isEmpty(value);
    }

    public static boolean isNotBlank(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean hasText(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean hasValue(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean isPresent(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean isValid(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean notNullOrEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean isValidEmail(CharSequence value) {
        return value != null && EMAIL.matcher(value.toString().trim()).matches();
    }

    /** The items' strings separated by the separator. */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        // No items give ""; a null item is appended as "null". For [1, 2, 3] and ", " the result
        // is "1, 2, 3".
        for (Object item : items) {
            if (!first) {
                builder.append(separator);
            }
            first = false;
            builder.append(item);
        }
        return builder.toString();
    }

    /** An unmodifiable list of the items, in order (the schema groups of TableSchemas). */
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        // Arrays.asList is a view over the varargs array, so if a caller passes an array and later
        // changes it, the list shows the change.
        return Collections.unmodifiableList(Arrays.asList(items));
    }

    public static <T> List<T> singletonListOf(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }
}
