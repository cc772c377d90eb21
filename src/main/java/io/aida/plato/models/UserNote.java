/*
 * Note kept about a user and parsed from JSON: the user, optional note text, a tag list and an
 * integer category defaulting to 1, cached under the user's id. The three category values are
 * reachable through static getters and again through the CONSTANTS holder, whose getters and HOT,
 * WARM and COLD fields read the same private constants.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class UserNote extends CachedItem {

    private static final int CATEGORY_ONE = 1;

    @NotNull
    public static final CategoryConstants CONSTANTS;

    private static final int CATEGORY_THREE = 3;

    private static final int CATEGORY_TWO = 2;
    @NotNull
    private final User user;
    @Nullable
    private final String notes;


    @NotNull
    private final BannerList tags;
    private final int category;

    public static final int getCategoryOne() {
        return UserNote.CATEGORY_ONE;
    }

    public static final int getCategoryTwo() {
        return UserNote.CATEGORY_TWO;
    }

    public static final int getCategoryThree() {
        return UserNote.CATEGORY_THREE;
    }

    @NotNull
    @Override
    public String getKey() {
        // Keyed by the user id, so two notes about the same user share one cache key.
        return this.user.getId();
    }

    @NotNull
    public final User getUser() {
        return this.user;
    }

    @Nullable
    public final String getNotes() {
        return this.notes;
    }

    @NotNull
    public final BannerList getTags() {
        return this.tags;
    }

    public final int getCategory() {
        return this.category;
    }

    public UserNote(@NotNull final JSONObject jsonObject) {
        super(jsonObject.toString());
        // An empty JSONObject is the fallback for 'user', so a missing user object still yields a
        // User rather than a null field.
        this.user = new User(JsonParser.INSTANCE.getObjectOrDefault(jsonObject,"user", new JSONObject()));
        this.notes = JsonParser.INSTANCE.getString(jsonObject,"notes");
        this.tags = new BannerList(JsonParser.INSTANCE.getArray(jsonObject,"tags"));
        // A missing 'category' defaults to 1, the same value as HOT.
        this.category = JsonParser.INSTANCE.getInt(jsonObject,"category", 1);

    }

    static {
        CONSTANTS = new CategoryConstants();
    }

    public static final class CategoryConstants {
        private CategoryConstants() {}

        public final int getCategoryOne() {
            return UserNote.getCategoryOne();
        }

        public final int getCategoryTwo() {
            return UserNote.getCategoryTwo();
        }

        public final int getCategoryThree() {
            return UserNote.getCategoryThree();
        }

        // The contact categories as the add-contact screen names them.
        public final int HOT = CATEGORY_ONE;

        /**
         * WARM is 2 and COLD is 3, the same values that getCategoryTwo and getCategoryThree
         * return.
         */
        public final int WARM = CATEGORY_TWO;

        public final int COLD = CATEGORY_THREE;

    }
}
