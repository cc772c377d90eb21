/*
 * Serves as the mapping function that the registration fragment passes to CollectionFilter.mapAll
 * to turn the organisation's profile fields into form items.
 */
package io.aida.plato.activities.nunify.event_registration;

import io.aida.plato.models.ProfileField;
import io.aida.plato.models.User;
import io.aida.plato.forms.FormItem;
import io.aida.plato.forms.FormItemList;
import io.aida.plato.util.functional.FieldMapperBase;

import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

// Turns a profile field into a form item, prefilled with the user's stored value when a user is known.
public final class FieldMapper extends FieldMapperBase<ProfileField, FormItem> {
    final User user;

    @Override
    public FormItem map(ProfileField input) {
        Intrinsics.checkNotNullParameter(input, "input");
        String fieldValue;
        if (this.user != null) {
            // The stored value is looked up by the profile field's id, while the form item is
            // keyed by the field's additional field key.
            fieldValue = this.user.getAdditionalField(input.getId());
        } else {
            fieldValue = "";
        }

        // Every item starts with no nested items, empty lists and an empty JSON object.
        return new FormItem(input.getAdditionalFieldKey(), input.getName(), input.getDataType(), input.isMandatory(), 0, input.getAdditionalUserFieldOptions(), input.getConfigSecond(), input.getConfigFirst(), fieldValue, new FormItemList(), null, CollectionsKt.emptyList(), new JSONObject(), false, 8192, null);
    }

    FieldMapper(User user) {
        super();
        this.user = user;
    }
}
