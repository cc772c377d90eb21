/*
 * Builds an ordered list of Document models, either from a JSON array, keeping the array's order,
 * or by wrapping an existing collection.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;

public final class ChoiceCollection extends ComparableArrayList<Document> {


    public ChoiceCollection(JSONArray post) {
        super();

        int len = post.length();

        for (int i = 0; i < len; i ++) {
            // A null result from getObject at any index throws NullPointerException, so
            // construction fails rather than leaving gaps.
            add(new Document(Objects.requireNonNull(JsonParser.INSTANCE.getObject(post, i))));
        }
    }

    public ChoiceCollection(Collection<Document> collection) {
        super(collection);
    }

    @Override
    public ComparableArrayList<Document> copyEmpty() {
        return new ChoiceCollection(this);
    }
}
