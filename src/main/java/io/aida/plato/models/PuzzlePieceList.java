package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Puzzle pieces parsed from JSON and sorted once at construction. Later adds keep insertion order.
 */
public final class PuzzlePieceList extends ArrayList<PuzzlePiece> {

    public boolean containsItem(PuzzlePiece piece) {
        return super.contains(piece);
    }

    public int baseSize() {
        return super.size();
    }

    public int baseIndexOf(PuzzlePiece piece) {
        return super.indexOf(piece);
    }

    /**
     * True when every piece is in place. An empty list also returns true.
     */
    public final boolean isSolved() {
        Iterator<PuzzlePiece> it = iterator();
        while (it.hasNext()) {
            if (!it.next().isInPlace()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean contains(Object obj) {
        // Arguments of any other type return false without reaching the base list.
        return (obj instanceof PuzzlePiece) && containsItem((PuzzlePiece) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof PuzzlePiece) {
            return baseIndexOf((PuzzlePiece) obj);
        }
        return -1;
    }

    public int baseLastIndexOf(PuzzlePiece piece) {
        return super.lastIndexOf(piece);
    }

    public boolean baseRemove(PuzzlePiece piece) {
        return super.remove(piece);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof PuzzlePiece) {
            return baseLastIndexOf((PuzzlePiece) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof PuzzlePiece) {
            return baseRemove((PuzzlePiece) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return baseSize();
    }

    /**
     * Every element must parse to an object, otherwise checkNotNull throws. All pieces share the
     * given puzzle.
     */
    public PuzzlePieceList(JSONArray post, Puzzle puzzle) {
        Intrinsics.checkNotNullParameter(post, "post");
        Intrinsics.checkNotNullParameter(puzzle, "puzzle");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new PuzzlePiece(object, puzzle));
        }
        // Sorts after all pieces are added, using PuzzlePiece's natural order.
        Collections.sort(this);
    }
}
