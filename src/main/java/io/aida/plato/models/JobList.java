/*
 * Ordered list of Job models that can start empty, copy an existing collection, or be built from a
 * JSON array with one Job per element in array order.
 */
package io.aida.plato.models;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import io.aida.plato.components.lists.ComparableArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class JobList extends ComparableArrayList<Job> {
    @Override
    public JobList copyEmpty() {
        return new JobList(this);
    }

    public JobList() {

    }

    public JobList(Collection<? extends Job> collection) {
        super(collection);
    }

    public JobList(JSONArray post) {
        int i = 0;
        int length = post.length();

        for(; i < length; ++i) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            // If getObjectAt yields null for an index, this throws NullPointerException, so one
            // bad element aborts the whole list instead of being skipped.
            Intrinsics.checkNotNull(object);

            Job job = new Job(object);
            this.add(job);
        }
    }
}
