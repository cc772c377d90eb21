/*
 * Profile model whose only kept content is its album list, parsed from the 'albums' JSON array;
 * the full JSON goes to JsonModel.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class Profile extends JsonModel {
    @NotNull
    private final AlbumList albums;

    @NotNull
    public final AlbumList getAlbums() {
        return albums;
    }

    @Nullable
    public final Gallery findAlbum(final String id) {
        // Linear search that returns the first album whose id equals id, or null when none does. A
        // null id matches an album whose id is also null.
        for (final Gallery album : albums) {
            if (Intrinsics.areEqual(album.getId(), id)) {
                return album;
            }
        }
        return null;
    }

    public Profile(@NotNull final JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser.INSTANCE.getString(jsonObject,"identity");
        albums = new AlbumList(JsonParser.INSTANCE.getArray(jsonObject,"albums"));

    }
}
