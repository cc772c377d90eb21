package io.aida.plato.models;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import java.util.Collection;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/**
 * Both constructors sort by WorkExperience's natural order, so every instance starts sorted.
 */
public final class WorkExperienceList extends ComparableArrayList<WorkExperience> {
    public WorkExperienceList(Collection<WorkExperience> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
        Collections.sort(this);
    }

    /**
     * Built through the collection constructor, so the copy holds every element and is sorted
     * again.
     */
    @Override
    public ComparableArrayList<WorkExperience> copyEmpty() {
        return new WorkExperienceList(this);
    }

    public WorkExperienceList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new WorkExperience(object));
        }
        Collections.sort(this);
    }

}
