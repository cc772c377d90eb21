package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * StateTransition list parsed from a JSON array of objects, kept in array order.
 */
public final class StateTransitionList extends ArrayList<StateTransition> {

    public StateTransitionList() {

    }

    public StateTransitionList(JSONArray post) {
        super();
        int length = post.length();
        for (int i=0;i<length;i++) {
            JSONObject jsonStory = JsonParser.INSTANCE.getObjectAt(post, i);
            Objects.requireNonNull(jsonStory);
            add(new StateTransition(jsonStory));
        }
    }

    /**
     * Must call super rather than contains. Otherwise contains and containsItem would call each
     * other forever. The same rule holds for the other *Item methods and for count.
     */
    public boolean containsItem(StateTransition item) {
        return super.contains(item);
    }

    public int count() {
        return super.size();
    }

    /**
     * An argument of another type returns false or -1 without ever reaching equals.
     */
    @Override
    public final boolean contains(Object obj) { return (obj instanceof StateTransition) ? containsItem((StateTransition)obj) : false; }

    public int indexOfItem(StateTransition item) {
        return super.indexOf(item);
    }

    @Override
    public final int lastIndexOf(Object obj) { return (obj instanceof StateTransition) ? lastIndexOfItem((StateTransition)obj) : -1; }

    public int lastIndexOfItem(StateTransition item) {
        return super.lastIndexOf(item);
    }

    public boolean removeItem(StateTransition item) {
        return super.remove(item);
    }

    @Override
    public final boolean remove(Object obj) { return (obj instanceof StateTransition) ? removeItem((StateTransition)obj) : false; }

    @Override
    public final int indexOf(Object obj) { return (obj instanceof StateTransition) ? indexOfItem((StateTransition)obj) : -1; }

    @Override
    public final int size() { return count(); }
}
