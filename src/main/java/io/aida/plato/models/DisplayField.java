/*
 * Pairs an optional registration field with an optional profile field, so that one piece of user
 * information can be labelled and resolved. A set registration field of a recognised kind decides
 * the result. The profile field is used only when the registration field is absent or matches none
 * of the checked kinds.
 */
package io.aida.plato.models;

public final class DisplayField {

    private final RegistrationField primary;

    private final ProfileField fallback;

    public DisplayField(RegistrationField primary, ProfileField fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    /**
     * With neither field set, the label is an empty string rather than null.
     */
    public final String getText() {
        if (primary != null) { return primary.getDisplayLabel(); }
        else if (fallback != null) { return fallback.getName(); }
        else { return ""; }
    }

    // Reads the user's value for the registration field, falling back to the profile field.
    public final String resolveText(User currentUser) {
        // A recognised kind ends the search even when the user's value is null: it returns an
        // empty string and never consults the profile field.
        if (primary != null) {
            if (primary.isExternalId()) { return currentUser.getExternalId() != null ? currentUser.getExternalId() : ""; }
            else if (primary.isFirstName()) { return currentUser.getFirstName() != null ? currentUser.getFirstName() : ""; }
            else if (primary.isLastName()) { return currentUser.getLastName() != null ? currentUser.getLastName() : ""; }
            else if (primary.isPhone()) { return currentUser.getPhone() != null ? currentUser.getPhone() : ""; }
            else if (primary.isEmail()) { return currentUser.getEmail() != null ? currentUser.getEmail() : ""; }
            else if (primary.isDesignation()) { return currentUser.getDesignation() != null ? currentUser.getDesignation() : ""; }
            else if (primary.isCompany()) { return currentUser.getCompany() != null ? currentUser.getCompany() : ""; }
            else if (primary.isAbout()) { return currentUser.getAbout() != null ? currentUser.getAbout() : ""; }
        }
        if (fallback != null) { return fallback.getDisplayValue(currentUser); }
        return "";
    }
}
