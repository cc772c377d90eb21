/*
 * Parses each object of a JSON array into a Company, or wraps an existing collection, inside a
 * ComparableArrayList; neither constructor sorts, so companies keep their input order.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;

public final class CompanyList extends ComparableArrayList<Company> {

    public CompanyList(Collection<Company> collection) {
        super(collection);
    }

    @Override
    public ComparableArrayList<Company> copyEmpty() {
        return new CompanyList(this);
    }

    public CompanyList(JSONArray array) {
        super();
        int length = array.length();
        for (int i=0;i<length;i++) {
            JSONObject jsonObject = JsonParser.INSTANCE.getObjectAt(array, i);
            // A null element throws NullPointerException and stops the whole list.
            Objects.requireNonNull(jsonObject);
            add(new Company(jsonObject));
        }
    }
}
