/*
 * Models a ranked gallery parsed from JSON: a title, a kind, cover strings, a nested GalleryList
 * of items, an id and a position, with the position serving as its rank. getGalleryFrom and
 * getGalleryIndex look at the nested items relative to one given item.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Gallery extends io.aida.plato.models.RankedModel<io.aida.plato.models.Gallery> {

    private final String title;
    private final int kind;
    private final StringList cover;
    private final GalleryList gallery;
    private final String id;
    private final int position;

    public Gallery(@NotNull JSONObject json) {
        super(json.toString());

        title = JsonParser.INSTANCE.getString(json, "title");
        kind = JsonParser.INSTANCE.getInt(json, "kind", 0);
        cover = new StringList(JsonParser.INSTANCE.getArray(json, "cover"));
        gallery = new GalleryList(JsonParser.INSTANCE.getArray(json, "gallery_items"));
        // The id is required: a null from getString makes the constructor throw.
        id = Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "id"));
        // With 0 passed as the default, a gallery without a position ranks 0.
        position = JsonParser.INSTANCE.getInt(json, "position", 0);
    }

    public final StringList getCover() {
        return cover;
    }

    public final GalleryList getGallery() {
        return gallery;
    }

    @NotNull
    public final io.aida.plato.models.GalleryList getGalleryFrom(@NotNull io.aida.plato.models.GalleryItem galleryItem) {
        io.aida.plato.models.GalleryList toRet = new GalleryList();
        for (io.aida.plato.models.GalleryItem tmp : gallery) {
            // Keeps items ranked at or above the given one, in gallery order; for example, items
            // ranked 1, 3 and 5 with a given rank of 3 give the items ranked 3 and 5.
            if (tmp.rank() >= galleryItem.rank()) {
                toRet.add(tmp);
            }
        }
        return toRet;
    }

    public final int getKind() {
        return kind;
    }

    @Override
    public int rank() {
        return position;
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final int getGalleryIndex(@NotNull io.aida.plato.models.GalleryItem galleryItem) {
        return gallery.indexOfId(galleryItem);
    }


}
