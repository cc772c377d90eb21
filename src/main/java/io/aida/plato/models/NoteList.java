/*
 * List of notes built from a JSON array, with typed overloads for contains, indexOf, lastIndexOf
 * and remove. The final Object overrides send Note arguments to the typed overloads and answer
 * false or -1 for anything else, null included. size goes through count, which calls the inherited
 * size.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class NoteList extends ArrayList<Note> {

    /**
     * Empty list for callers that add notes themselves.
     */
    public NoteList() {
    }

    public NoteList(JSONArray notes) {
        for (int i = 0; i < notes.length(); i++) {
            // Every array entry must be an object; a null from the parser throws and aborts the
            // whole list.
            JSONObject noteObject = Objects.requireNonNull(JsonParser.getObjectAt(notes, i));
            Note note = new Note(noteObject);
            add(note);
        }
    }

    public boolean contains(Note element) {
        return super.contains(element);
    }

    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object element) {
        // A non-Note argument, null included, fails instanceof and gives false without searching.
        if (element instanceof Note) {
            return contains((Note) element);
        }
        return false;
    }

    public int indexOf(Note element) {
        return super.indexOf(element);
    }

    public int lastIndexOf(Note element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final int indexOf(Object element) {
        // Returns -1 for any non-Note argument without scanning the list.
        if (element instanceof Note) {
            return indexOf((Note) element);
        }
        return -1;
    }

    public boolean remove(Note element) {
        return super.remove(element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        // Returns -1 for any non-Note argument without scanning the list.
        if (element instanceof Note) {
            return lastIndexOf((Note) element);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object element) {
        // Non-Note arguments give false and leave the list unchanged.
        if (element instanceof Note) {
            return remove((Note) element);
        } else return false;
    }

    @Override
    public final int size() {
        return count();
    }



}
