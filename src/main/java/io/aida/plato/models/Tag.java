/*
 * Represents a hashtag parsed from JSON for the mention and suggestion library. Its text,
 * defaulting when the key is absent, serves as suggestion id source, primary text and display text
 * in every mode. Parceling writes the stored JSON as one string; the Parcel constructor reads that
 * string back, parses it and reruns the JSON constructor, so write and read must stay in step.
 */
package io.aida.plato.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Tag extends JsonModel implements Suggestible, Mentionable {
    public static final Creator CREATOR = new Creator();
    private final String tag;

    /**
     * Asks for FULL_DELETE, so the mention is deleted as a whole.
     */
    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return Mentionable.MentionDeleteStyle.FULL_DELETE;
    }

    public Tag(JSONObject jsonObject) {
        super(jsonObject.toString());

        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");

        this.tag = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "tag", "");
        JsonParser.INSTANCE.getInt(jsonObject, "count", 0);
        JsonParser.INSTANCE.getInt(jsonObject, "priority", 0);
    }

    @Override
    // com.linkedin.android.spyglass.suggestions.interfaces.Suggestible
    public int getSuggestibleId() {
        // Tags with the same text share a suggestion id.
        return this.tag.hashCode();
    }

    @Override
    // com.linkedin.android.spyglass.suggestions.interfaces.Suggestible
    public String getSuggestiblePrimaryText() {
        return this.tag;
    }

    @Override
    // com.linkedin.android.spyglass.mentions.Mentionable
    public String getTextForDisplayMode(MentionDisplayMode mentionDisplayMode) {
        Intrinsics.checkNotNullParameter(mentionDisplayMode, "mode");
        return this.tag;
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNull(parcel);
        // The only value written; readJson reads exactly one string back.
        parcel.writeString(getJson());
    }

    public Tag(Parcel parcel) {
        this(readJson(parcel));
    }

    private static JSONObject readJson(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");

        String readString = parcel.readString();
        // A null string makes checkNotNull throw before parsing.
        Intrinsics.checkNotNull(readString);
        Intrinsics.checkNotNullExpressionValue(readString, "parcel.readString()!!");
        return JsonParser.INSTANCE.parseObject(readString);
    }

    public static final class Creator implements Parcelable.Creator<Tag> {
        private Creator() {
        }

        @Override
        public Tag createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new Tag(parcel);
        }

        @Override
        public Tag[] newArray(int i) {
            // Required by Parcelable.Creator to build typed arrays; entries start null.
            return new Tag[i];
        }
    }
}
