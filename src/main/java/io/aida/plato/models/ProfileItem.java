/*
 * Lets the profile sit in lists of ScheduleItem, using one fixed name as both its id and subtitle
 * and the current time as its date. All ProfileItem instances count as the same item: equals
 * accepts any ProfileItem, and hashCode comes from the shared name, so equal objects share a hash.
 */
package io.aida.plato.models;

import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.Date;

/**
 * An item representing the user profile.
 */
public final class ProfileItem implements ScheduleItem {
    private static final String NAME = "Profile";

    @Override
    public int compareTo(ScheduleItem other) {
        // Sorts newest first and returns 0 on equal dates; e.g. this item dated now against an
        // item from yesterday gives -1 (now is not before yesterday), so the profile comes first.
        return getUpdatedAt().equals(other.getUpdatedAt()) ? 0 : (getUpdatedAt().before(other.getUpdatedAt()) ? 1 : -1);
    }

 @Override
 public   boolean equals(Object other) {
        if(this == other){
            return true;
        }
        // Any two ProfileItem instances are equal, which matches hashCode being taken from the
        // shared name.
        if((other instanceof ProfileItem)){
            return true;
        }
        return false;
    }

    @Override public String getId() {
        return NAME;
    }

    @Override
    public String getSubtitle() {
        return NAME;
    }

    @Override
    public int hashCode() {
        return NAME.hashCode();

    }

    @Override
    public Date getCreatedAt2() {
        return getUpdatedAt();
    }

    @Override
    public Integer getCommentCount() {
        return R.drawable.profile_default;
    }

    @Override
    public String getTitle2() {
        return "";
    }

    @Override
    public Date getUpdatedAt() {
        // Builds a new Date for the current time on each call, so the profile ranks at or above
        // items dated in the past.
        return new Date();
    }

    @Override public String getImageUrl() {
        return null;
    }

    @Override public String getAuthorName() {
        return "";
    }

    @Override public String getBody() {
        return null;
    }


   /**
    * Exposes the fixed name through getName.
    */
   public static final class Companion {

   public final String getName() {
            return NAME;
        }

        private Companion() {
        }
    }
    public static final Companion COMPANION = new Companion();

    // The names the screens and event handlers read this type name under.
    public static final String TYPE = NAME;

    public static final String typeName = NAME;
}
