/*
 * Models one puzzle tile. Its current cell index starts from x and y and is changed only by
 * moveTo, while its target cell comes from realx and realy. Both are row-major indices built with
 * the owning puzzle's width. compareTo orders pieces by current cell, and isInPlace is true once
 * the current index equals the target.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class PuzzlePiece extends JsonModel implements Comparable<PuzzlePiece> {

    private int index;
    private final String imageUrl;
    private final Puzzle puzzle;
    private final int realX;
    private final int realY;
    private final int x;
    private final int y;

    public PuzzlePiece(JSONObject jsonObject, Puzzle puzzle) {
        super(jsonObject.toString());
        this.puzzle = puzzle;

        JsonParser.INSTANCE.getString(jsonObject, "id");

        this.imageUrl = JsonParser.INSTANCE.getString(jsonObject, "image_url");
        this.realX = JsonParser.INSTANCE.getInt(jsonObject, "realx", 0);
        this.realY = JsonParser.INSTANCE.getInt(jsonObject, "realy", 0);
        this.x = JsonParser.INSTANCE.getInt(jsonObject, "x", 0);
        this.y = JsonParser.INSTANCE.getInt(jsonObject, "y", 0);

        // The row-major index of the current cell: with width 4, x=1 and y=2 it is 4*2+1=9.
        // moveTo later moves it.
        this.index = (puzzle.getWidth() * this.y) + this.x;
    }

    /**
     * Compares only the current index, so two pieces that report the same cell compare as equal.
     */
    @Override
    public int compareTo(PuzzlePiece puzzlePiece) {
        int ownIndex = this.index;
        int otherIndex = puzzlePiece.index;
        if (ownIndex == otherIndex) {
            return 0;
        }
        return ownIndex < otherIndex ? -1 : 1;
    }

    public final int getIndex() {
        return this.index;
    }


    public final boolean isInPlace() {
        return this.index == getTargetIndex();
    }

    /**
     * Recomputed on each call from the puzzle width; for example, width 4, realx 3 and realy 1
     * give 4*1+3=7.
     */
    public final int getTargetIndex() {
        return (this.puzzle.getWidth() * this.realY) + this.realX;
    }

    /**
     * The index is stored as given with no range check, and isInPlace and compareTo use it
     * directly.
     */
    public final void moveTo(int index) {
        this.index = index;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }
}
