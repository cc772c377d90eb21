/*
 * Maps one attendee JSON object to fields. item_id and first_name are required, the other contact
 * fields default to empty strings, and database_id (or -1) is stored as the CachedItem timestamp.
 * getKey returns item_id, and getSortName builds the trimmed full name that AttendeeComparator
 * orders by.
 */
package io.aida.plato.models;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class Attendee extends CachedItem {
    private final String itemId;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;
    private final String designation;
    private final String company;

    public Attendee(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullExpressionValue(json.toString(), "json.toString()");
        String itemId = JsonParser.INSTANCE.getString(json, "item_id");
        // A missing item_id or first_name makes construction fail with an exception.
        Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
        String firstName = JsonParser.INSTANCE.getString(json, "first_name");
        Intrinsics.checkNotNull(firstName);
        this.firstName = firstName;
        this.lastName = JsonParser.INSTANCE.getStringOrDefault(json, "last_name", "");
        this.email = JsonParser.INSTANCE.getStringOrDefault(json, "email", "");
        this.phone = JsonParser.INSTANCE.getStringOrDefault(json, "phone", "");
        this.designation = JsonParser.INSTANCE.getStringOrDefault(json, "designation", "");
        this.company = JsonParser.INSTANCE.getStringOrDefault(json, "company", "");
        // The timestamp comes from database_id, and -1 is used when that key is absent.
        setTimestamp(JsonParser.INSTANCE.getLong(json, "database_id", -1L));
    }

    @Override
    public String getKey() {
        return this.itemId;
    }

    public final String getCompany() {
        return this.company;
    }

    public final String getDesignation() {
        return this.designation;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    /**
     * Name used for ordering and first-letter grouping in AttendeeList. It is the first name, plus
     * a space and the last name when that is not empty, trimmed at both ends. Example: " Ann" and
     * "Lee " give "Ann Lee".
     */
    public final String getSortName() {
        String sortName = this.firstName;
        // An empty last name adds nothing, so no trailing space is appended.
        if (StringUtils.isNotEmpty(this.lastName)) {
            sortName = sortName + " " + this.lastName;
        }
        Intrinsics.checkNotNull(sortName);
        // strips characters up to and including the space from both ends
        int end = sortName.length() - 1;
        int start = 0;
        boolean startFound = false;
        // The first phase moves start past leading characters whose code is 32 or less (space and
        // control characters). Once a non-space is found, the second phase moves end back past
        // trailing ones. Example: "  Ann Lee " gives start 2 and end 8.
        while (start <= end) {
            boolean isSpace = Intrinsics.compare(sortName.charAt(startFound ? end : start), 32) <= 0;
            if (!startFound) {
                if (!isSpace) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!isSpace) {
                    break;
                }
                end--;
            }
        }
        // If every character is a space or control character, start passes end and the result is
        // empty.
        return sortName.subSequence(start, end + 1).toString();
    }

    public final String getPhone() {
        return this.phone;
    }

}
