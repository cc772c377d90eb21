/*
 * Exercises the gallery feature: the album list, the swipeable image pager and its share chooser,
 * a document album's search and PDF hand-off, likes and comments written to the store, the video
 * player activity, and audio playback inside an album. Tests open albums by row position as the
 * seed lays them out: 0 holds pictures, 1 videos, 2 audio and 3 documents. They then follow each
 * activity the app starts. Checks are split between screen state and the stub store, where
 * galleryItem finds an item inside the stored gallery g1. findPager and findPlayer are depth-first
 * searches that return the first view of their type.
 */
package io.aida.plato.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;

import io.aida.plato.activities.galleries.AlbumModalActivity;
import io.aida.plato.activities.galleries.ImagesPagerModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import io.aida.plato.activities.galleries.YouTubeFullScreenPlayerActivity;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** Jobs G1-G4: galleries and albums, album items (a document album searched by title), videos and audio, likes and comments. */
public class GalleryTest extends ContentTest {

    @Test
    public void albumsOpenTheirImagesAndAnImageOpensTheSwipeablePager() throws Exception {
        Activity modal = openFeature("Gallery");
        View root = modal.getWindow().getDecorView();
        // Waiting for four items makes the exact count check that follows meaningful.
        RecyclerView albums = listWith(root, 4);
        assertEquals(4, albums.getAdapter().getItemCount());
        text(root, "Day one photos");

        row(albums, 0).performClick();
        AlbumModalActivity album = follow(AlbumModalActivity.class);
        RecyclerView images = listWith(album.getWindow().getDecorView(), 2);
        assertEquals(2, images.getAdapter().getItemCount());
        // The search component is in the album layout but must not be shown for a picture album.
        assertFalse("no search box on a picture album", album.findViewById(ResourceIds.search_component).isShown());

        // The second image (index 1) is tapped so the pager's starting position can be checked
        // against it.
        row(images, 1).performClick();
        ImagesPagerModalActivity pager = follow(ImagesPagerModalActivity.class);
        ViewPager[] swipe = new ViewPager[1];
        // The assignment inside the lambda keeps the found pager. The wait also needs its adapter,
        // which is set after the pager appears.
        waitFor("the image pager", () -> (swipe[0] = findPager(pager.getWindow().getDecorView())) != null && swipe[0].getAdapter() != null);
        assertEquals("opens on the tapped image", 1, swipe[0].getCurrentItem());
        // Moves back to the first image so the share acts on the image now shown.
        swipe[0].setCurrentItem(0);
        idle(300);

        // the action button shares the image shown through the system's chooser
        pager.findViewById(R.id.action).performClick();
        Intent share = nextStarted(15000);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that intent carries the
        // image type.
        assertEquals("image/*", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // other apps read the image through the app's content provider, not a file path
        assertEquals("content", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
    }

    @Test
    public void aDocumentIsDownloadedAndHandedToAPdfViewer() throws Exception {
        Activity modal = openSignedIn("Gallery");
        RecyclerView albums = listWith(modal.getWindow().getDecorView(), 4);
        // Index 3 is the document album, which has a search box and two items.
        row(albums, 3).performClick();
        AlbumModalActivity album = follow(AlbumModalActivity.class);
        RecyclerView items = listWith(album.getWindow().getDecorView(), 2);
        text(items, "Handbook");
        // The query "hand" narrows the album's two items to one.
        search(album.getWindow().getDecorView(), "hand");
        idle(500);
        assertEquals(1, items.getAdapter().getItemCount());
        // Clearing the box must bring back the whole album of two.
        eraseSearch(album.getWindow().getDecorView());
        idle(500);
        assertEquals("emptied box, whole album", 2, items.getAdapter().getItemCount());
        // Searching again leaves the document at row 0, ready to tap.
        search(album.getWindow().getDecorView(), "hand");
        idle(500);
        row(items, 0).performClick();
        Intent viewer = nextStarted(15000);
        // String.valueOf(viewer) is the failure message, so a wrong intent is printed in full.
        assertEquals(String.valueOf(viewer), Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void aSignedInUserLikesAnImage() throws Exception {
        Activity modal = openSignedIn("Gallery");
        RecyclerView albums = listWith(modal.getWindow().getDecorView(), 4);
        row(albums, 0).performClick();
        AlbumModalActivity album = follow(AlbumModalActivity.class);
        RecyclerView images = listWith(album.getWindow().getDecorView(), 2);
        // The like button sits inside the image row. The store records the like under the item,
        // keyed by the user id 1.
        row(images, 0).findViewById(ResourceIds.like).performClick();
        waitFor("the like", () -> server.store().get(ORG + "/gallery_item/gi1/likes", "1") != null);
        assertEquals(1, galleryItem("gi1").getAsJsonObject("likes").get("count").getAsInt());

        // a comment on it: the album shows the image with its comment count
        row(images, 0).findViewById(ResourceIds.comment).performClick();
        Activity thread = follow(CommentsModalActivity.class);
        idle(1000);
        EditText edit = thread.findViewById(R.id.comment_edit);
        edit.setText("Lovely");
        // The comment is submitted through the keyboard's done action rather than a send button.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The row is fetched again on every pass because it is rebound once the comment count
        // changes.
        waitFor("the comment count", () -> "1".contentEquals(((TextView) row(images, 0).findViewById(ResourceIds.comments_count)).getText()));
        assertEquals(1, galleryItem("gi1").getAsJsonObject("comments").get("count").getAsInt());
    }

    @Test
    public void aVideoOpensTheFullScreenPlayerAndAnAudioItemPlaysInTheAlbum() throws Exception {
        Activity modal = openFeature("Gallery");
        RecyclerView albums = listWith(modal.getWindow().getDecorView(), 4);
        row(albums, 1).performClick();
        AlbumModalActivity videos = follow(AlbumModalActivity.class);
        RecyclerView list = listWith(videos.getWindow().getDecorView(), 2);
        row(list, 0).performClick();
        YouTubeFullScreenPlayerActivity player = follow(YouTubeFullScreenPlayerActivity.class);
        // The tapped video item's id reaches the player activity as the video_id extra.
        assertEquals("yt-keynote", player.getIntent().getStringExtra("video_id"));
        idle(500);
        // The player is hosted as a YouTubePlayerSupportFragment in youtube_layout.
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.youtube_layout) instanceof YouTubePlayerSupportFragment);

        // the device plays the audio through Robolectric's media player
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/episode2.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The media info registered above gives the shadow player a 30000 ms duration and no
        // preparation delay for that URL, so it has data for the source when the row is tapped.
        // The albums list belongs to the gallery activity still open beneath the player.
        row(albums, 2).performClick();
        AlbumModalActivity audio = follow(AlbumModalActivity.class);
        list = listWith(audio.getWindow().getDecorView(), 2);
        // Taps the second audio item, whose title is checked below.
        row(list, 1).performClick();
        idle(500);
        // The player is found by its type, and must be visible and holding the tapped episode.
        JcPlayerView jc = findPlayer(audio.getWindow().getDecorView());
        assertEquals(View.VISIBLE, jc.getVisibility());
        assertEquals("Episode two", jc.getCurrentAudio().getTitle());
    }

    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }

    private static JcPlayerView findPlayer(View v) {
        if (v instanceof JcPlayerView) return (JcPlayerView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                JcPlayerView p = findPlayer(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }

    /**
     * Looks through every album of gallery g1 in feature(5) and returns the stored item whose id
     * matches. It throws AssertionError with the id when none matches.
     */
    private static JsonObject galleryItem(String id) {
        for (var album : stored("features/" + feature(5) + "/galleries", "g1").getAsJsonArray("albums"))
            for (var item : album.getAsJsonObject().getAsJsonArray("gallery_items"))
                if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        throw new AssertionError(id);
    }
}
