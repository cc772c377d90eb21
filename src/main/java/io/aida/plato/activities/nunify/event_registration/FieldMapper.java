package io.aida.plato.activities.nunify.event_registration;

import io.aida.plato.models.ProfileField;
import io.aida.plato.models.User;
import io.aida.plato.forms.FormItem;
import io.aida.plato.forms.FormItemList;
import io.aida.plato.util.mapping.FieldMapperBase;

import org.json.JSONObject;

import q.v.j_2;
import q.z.d.Intrinsics;

// Turns a profile field into a form item, prefilled with the user's stored value when a user is known.
public final class FieldMapper extends FieldMapperBase<ProfileField, FormItem> {
    final User user;

    @Override
    public FormItem map(ProfileField input) {
        Intrinsics.e(input, "input");
        String fieldValue;
        // With no user, every field starts empty. Otherwise the stored value is looked up by the
        // field's id, while the form item is keyed by getKey.
        if (this.user != null) {
            fieldValue = this.user.getAdditionalField(input.getId());
        } else {
            fieldValue = "";
        }

        return new FormItem(input.getKey(), input.getName(), input.getDataType(), input.isMandatory(), 0, input.getAdditionalUserFieldOptions(), input.getConfigSecond(), input.getConfigFirst(), fieldValue, new FormItemList(), null, j_2.c(), new JSONObject(), false, 8192, null);
    }

    FieldMapper(User user) {
        super();
        this.user = user;
    }
}
