/*
 * Predicate over profile fields that keeps a field when its data type is negative, or when the
 * given user's additional value for that field id has text.
 */
package io.aida.plato.models;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.functional.Predicate;

public final class FieldUserFilter extends Predicate<ProfileField> {
    final User user;

    FieldUserFilter(User user) {
        this.user = user;
    }

    @Override
    public boolean accept(ProfileField input) {
        // Example: a field with data type -1 is kept even if the user has no value; one with data
        // type 2 is kept only when the user's value has text.
        return input.getDataType() < 0 ||
                StringUtils.hasText(user.getAdditionalField(input.getId()));
    }
}
