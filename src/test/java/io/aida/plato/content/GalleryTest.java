package io.aida.plato.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;

import io.aida.plato.activities.galleries.AlbumModalActivity;
import io.aida.plato.activities.galleries.ImagesPagerModalActivity;
import io.aida.plato.ids.ResourceIds;

/** Jobs G1-G4: galleries and albums, album items, videos and audio, likes. */
public class GalleryTest extends ContentTest {

    @Test
    public void albumsOpenTheirImagesAndAnImageOpensTheSwipeablePager() throws Exception {
        Activity modal = openFeature("Gallery");
        View root = modal.getWindow().getDecorView();
        RecyclerView albums = listWith(root, 4);
        assertEquals(4, albums.getAdapter().getItemCount());
        text(root, "Day one photos");

        row(albums, 0).performClick();
        AlbumModalActivity album = follow(AlbumModalActivity.class);
        RecyclerView images = listWith(album.getWindow().getDecorView(), 2);
        assertEquals(2, images.getAdapter().getItemCount());

        row(images, 1).performClick();
        ImagesPagerModalActivity pager = follow(ImagesPagerModalActivity.class);
        idle(1000);
        layOut(pager.getWindow().getDecorView());
        assertTrue(shows(pager.getWindow().getDecorView(), "Keynote") || pager.getTitle().toString().contains("Day one"));
    }

    @Test
    public void aDocumentIsDownloadedAndHandedToAPdfViewer() throws Exception {
        Activity modal = openFeature("Gallery");
        RecyclerView albums = listWith(modal.getWindow().getDecorView(), 4);
        row(albums, 3).performClick();
        AlbumModalActivity album = follow(AlbumModalActivity.class);
        RecyclerView items = listWith(album.getWindow().getDecorView(), 2);
        text(items, "Handbook");
        row(items, 0).performClick();
        Intent viewer = nextStarted(15000);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void aSignedInUserLikesAnImage() throws Exception {
        Activity modal = openFeature("Gallery");
        signIn();
        RecyclerView albums = listWith(modal.getWindow().getDecorView(), 4);
        row(albums, 0).performClick();
        AlbumModalActivity album = follow(AlbumModalActivity.class);
        RecyclerView images = listWith(album.getWindow().getDecorView(), 2);
        row(images, 0).findViewById(ResourceIds.like).performClick();
        JsonObject[] liked = new JsonObject[1];
        waitFor("the like", () -> server.store().get(ORG + "/gallery_item/gi1/likes", "1") != null);
        assertEquals(1, galleryItem("gi1").getAsJsonObject("likes").get("count").getAsInt());
    }

    private static JsonObject galleryItem(String id) {
        for (var album : stored("features/" + feature(5) + "/galleries", "g1").getAsJsonArray("albums"))
            for (var item : album.getAsJsonObject().getAsJsonArray("gallery_items"))
                if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        throw new AssertionError(id);
    }
}
