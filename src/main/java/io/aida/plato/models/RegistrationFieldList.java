package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registration fields in JSON order, with filters that each return a new list and leave this one
 * untouched.
 */
public final class RegistrationFieldList extends ArrayList<RegistrationField> {
    public final boolean containsElement(RegistrationField registrationField) {
        return super.contains(registrationField);
    }

    public final boolean removeElement(RegistrationField registrationField) {
        return super.remove(registrationField);
    }

    /**
     * Keeps enabled fields, except image, home location, about and location ids. Order is
     * preserved.
     */
    public final RegistrationFieldList filterActive() {
        RegistrationFieldList filteredProfile = new RegistrationFieldList();

        for(RegistrationField field : this) {
            if(field.isImage() || field.isHomeLocation() || field.isAbout() || field.isLocationIds() || !field.getRegistrationConfig().isEnabled())
                continue;
            filteredProfile.add(field);
        }

        return filteredProfile;
    }

    /**
     * Same as filterActive, but it also drops first name, last name and date of birth.
     */
    public final RegistrationFieldList filterVisible() {
        RegistrationFieldList filteredProfile = new RegistrationFieldList();

        for(RegistrationField field : this) {
            if(field.isImage() || field.isFirstName() || field.isLastName() ||
                    field.isDateOfBirth() || field.isHomeLocation() || field.isAbout() ||
                    field.isLocationIds() || !field.getRegistrationConfig().isEnabled())
                continue;
            filteredProfile.add(field);
        }

        return filteredProfile;
    }

    /**
     * Keeps only fields that are both mandatory and visible; the enabled flag is not checked here.
     */
    public final RegistrationFieldList filterHighlighted() {
        RegistrationFieldList filteredProfile = new RegistrationFieldList();

        for(RegistrationField field : this) {
            if(field.isMandatory() && field.isVisible())
                filteredProfile.add(field);
        }

        return filteredProfile;
    }

    public final int indexOfElement(RegistrationField registrationField) {
        return super.indexOf(registrationField);
    }

    public final int lastIndexOfElement(RegistrationField registrationField) {
        return super.lastIndexOf(registrationField);
    }

    public final int count() {
        return super.size();
    }

    public RegistrationFieldList () {
    }

    public RegistrationFieldList(JSONArray post) {
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            JSONObject item = jsonParser.getObjectAt(post, i);
            kotlin.jvm.internal.Intrinsics.checkNotNull(item);
            add(new RegistrationField(item));
        }
    }

    /**
     * Anything that is not a RegistrationField, null included, gives false without reaching
     * ArrayList, even if the list holds a null.
     */
    @Override
    public final boolean contains(Object obj) {
        return obj instanceof RegistrationField ? containsElement((RegistrationField) obj) : false;
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof RegistrationField ? indexOfElement((RegistrationField) obj) : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof RegistrationField ? lastIndexOfElement((RegistrationField) obj) : -1;
    }

    @Override
    public final boolean remove(Object obj) {
        return obj instanceof RegistrationField ? removeElement((RegistrationField) obj) : false;
    }

    /**
     * count() calls super.size(), so this does not recurse; routing count() through size() would
     * loop forever.
     */
    @Override
    public final int size() {
        return count();
    }
}
