package io.aida.plato.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.activities.admin.AdminModalActivity;
import io.aida.plato.activities.admin.AdminNotificationsModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.timeline.SendNotificationActivity;
import io.aida.plato.activities.posts.EditPostModalActivity;
import io.aida.plato.activities.timeline.TimelineSearchModalActivity;
import io.aida.plato.components.lists.HashtagClickableSpan;
import io.aida.plato.activities.posts.LikesModalActivity;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** Timeline jobs: read the feed, filter it by group and page to its oldest post (P1), like a post and see its likers (P6), write a post with its #tags offered (P3), comment (P7), hashtag search (P2), edit or delete (P8), announcements (P9, NO2). */
public class TimelineTest extends TimelineAppTest {

    @Test
    public void feedShowsPostsAndALikeReachesTheServer() throws Exception {
        homeSignedIn();
        Activity modal = open(TIMELINE);
        RecyclerView list = modal.findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("Coffee is served in hall B"));
        assertTrue(texts(list).toString(), texts(list).toString().contains("Welcome to the launch week!"));

        row(list, "Coffee is served").findViewById(R.id.like).performClick();
        waitFor(() -> stored(TIMELINE, "timeline_items", "9103").toString().contains("\"liker_ids\":[\"1\"]"));
        assertEquals(1, stored(TIMELINE, "timeline_items", "9103").getAsJsonObject("likes").get("count").getAsInt());

        // the likers line opens who liked it
        row(list, "Coffee is served").findViewById(R.id.likers_text).performClick();
        Intent likers = nextStarted(3000);
        assertEquals(LikesModalActivity.class.getName(), likers.getComponent().getClassName());
        Activity who = launch(likers);
        waitFor(() -> texts(who.getWindow().getDecorView()).toString().contains("Test User"));

        // the group filter keeps the posts of the groups picked
        modal.findViewById(R.id.filter_container).performClick();
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(filter, "Speakers").performClick();
        find(filter, "Apply").performClick();
        waitFor(() -> texts(list).toString().contains("Keynote slides are up") && !texts(list).toString().contains("Coffee is served"));

        // likers the server no longer has: the wait ends with the app's error
        server.store().remove(Store.key(ORG, TIMELINE, "timeline_items"), "9103");
        Activity gone = launch(likers);
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, gone.findViewById(R.id.overlay).getVisibility());
    }

    @Test
    public void sharingAPostHandsOtherAppsItsPhotoThroughTheContentProvider() throws Exception {
        JsonObject photo = new JsonObject();
        photo.addProperty("image_url", server.baseUrl() + "/media/splash_1.png");
        server.store().update(Store.key(ORG, TIMELINE, "timeline_items"), "9103", photo);
        homeSignedIn();
        RecyclerView list = open(TIMELINE).findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("Coffee is served in hall B"));
        waitFor(() -> ((android.widget.ImageView) row(list, "Coffee is served").findViewById(R.id.content_image)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        row(list, "Coffee is served").findViewById(R.id.share).performClick();
        assertEquals("content", nextStarted(3000).<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
    }

    @Test
    public void scrollingToTheEndPagesToTheOldestPost() throws Exception {
        pagesToTheOldestPost(true);
    }

    @Test
    public void withoutTheProfileCardScrollingToTheEndPagesToTheOldestPost() throws Exception {
        pagesToTheOldestPost(false);
    }

    /** 24 posts of the user's own, the feature's profile card on or off: scrolled to the end, each post shows once. */
    private static void pagesToTheOldestPost(boolean profileCard) throws Exception {
        for (JsonElement f : server.store().organisations.get(ORG).getAsJsonArray("features"))
            if (f.getAsJsonObject().get("id").getAsString().equals(TIMELINE)) f.getAsJsonObject().getAsJsonObject("config").addProperty("show_profile_card", profileCard);
        String key = Store.key(ORG, TIMELINE, "timeline_items");
        JsonObject mine = stored(TIMELINE, "timeline_items", "9105");
        server.store().collection(key).clear();
        for (int i = 1; i <= 24; i++) {
            JsonObject post = mine.deepCopy();
            for (String f : new String[]{"time", "updated_time", "updated_at", "created_at"}) post.addProperty(f, String.format("2026-12-10T10:%02d:00.000Z", i));
            for (String f : new String[]{"id", "identity"}) post.addProperty(f, String.valueOf(9200 + i));
            post.addProperty("text", "Post number " + i + ".");
            server.store().insert(key, post, true);
        }
        homeSignedIn();
        RecyclerView list = open(TIMELINE).findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("Post number 24."));
        waitFor(() -> {
            list.scrollBy(0, 100000);
            return texts(list).toString().contains("Post number 1.");
        });
        assertEquals("each post once", profileCard ? 25 : 24, list.getAdapter().getItemCount());
    }

    @Test
    public void aTextPostIsSentAndAnEmptyOneIsRefused() throws Exception {
        homeSignedIn();
        Activity modal = open(TIMELINE);
        modal.findViewById(R.id.post_btn).performClick();
        Intent next = nextStarted(3000);
        assertEquals(NewPostActivity.class.getName(), next.getComponent().getClassName());
        Activity editor = launch(next);
        int before = items("features/" + TIMELINE + "/timeline_items").size();

        editor.findViewById(R.id.post).performClick();
        idle(500);
        assertEquals("nothing sent without a message", before, items("features/" + TIMELINE + "/timeline_items").size());

        // a #tag offered as it is typed, and an @mention picked from the suggestions
        MentionsEditText message = editor.findViewById(R.id.message_text);
        RecyclerView suggestions = editor.findViewById(R.id.suggestions_list);
        message.setText("See you at ");
        message.setSelection(message.length());
        message.getText().insert(message.length(), "#lau");
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE && texts(suggestions).toString().contains("launch"));
        row(suggestions, "#launch").performClick();
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("See you at #launch"));
        message.setSelection(message.length());
        message.getText().insert(message.length(), " @Om");
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE && texts(suggestions).toString().contains("Omar Haddad"));
        row(suggestions, "Omar Haddad").performClick();
        editor.findViewById(R.id.post).performClick();
        waitFor(editor::isFinishing);
        JsonObject post = items("features/" + TIMELINE + "/timeline_items").stream()
                .filter(p -> p.toString().contains("See you at #launch")).findFirst().orElse(null);
        assertNotNull(post);
        assertEquals("1", post.getAsJsonObject("user").get("id").getAsString());
        assertEquals("9002", post.getAsJsonArray("mentions").get(0).getAsJsonObject().get("user_id").getAsString());
    }

    @Test
    public void commentsOfAPostAreShownAndANewOneIsSent() throws Exception {
        homeSignedIn();
        Activity modal = open(TIMELINE);
        RecyclerView list = modal.findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("Keynote slides are up"));
        row(list, "Keynote slides are up").findViewById(R.id.comment).performClick();
        Intent next = nextStarted(3000);
        assertEquals(CommentsModalActivity.class.getName(), next.getComponent().getClassName());
        Activity comments = launch(next);
        View screen = comments.getWindow().getDecorView();
        waitFor(() -> texts(screen).toString().contains("Thanks for sharing"));

        EditText edit = comments.findViewById(R.id.comment_edit);
        edit.setText("Great talk");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> items("features/" + TIMELINE + "/posts/9102/comments").size() == 2);
        waitFor(() -> edit.length() == 0 && texts(screen).toString().contains("Great talk"));
        assertEquals(2, stored(TIMELINE, "timeline_items", "9102").getAsJsonObject("comments").get("count").getAsInt());
    }

    @Test
    public void aHashtagOpensTheTimelineOfThatTag() throws Exception {
        homeSignedIn();
        Activity modal = open(TIMELINE);
        RecyclerView list = modal.findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("Welcome to the launch week!"));
        TextView text = row(list, "Welcome to the launch week!").findViewById(R.id.top_description);
        HashtagClickableSpan[] tags = ((Spanned) text.getText()).getSpans(0, text.length(), HashtagClickableSpan.class);
        assertEquals(1, tags.length);
        tags[0].onClick(text);
        Intent next = nextStarted(3000);
        assertEquals(TimelineSearchModalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("#launch", next.getStringExtra("hashtag"));
        Activity search = launch(next);
        View found = search.getWindow().getDecorView();
        waitFor(() -> texts(found).toString().contains("Keynote slides are up"));
        assertTrue(texts(found).toString().contains("Welcome to the launch week!"));
        assertFalse(texts(found).toString().contains("Coffee is served"));
    }

    @Test
    public void myPostIsEditedThenDeleted() throws Exception {
        homeSignedIn();
        Activity modal = open(TIMELINE);
        RecyclerView list = modal.findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("My own note"));
        row(list, "My own note").performLongClick();
        clickText(modal, "Edit");
        Intent next = nextStarted(3000);
        assertEquals(EditPostModalActivity.class.getName(), next.getComponent().getClassName());
        Activity editor = launch(next);
        EditText input = (EditText) ((ViewGroup) editor.findViewById(R.id.fragment_container)).getChildAt(0);
        input.setText("My own note, edited");
        editor.findViewById(R.id.action).performClick();
        waitFor(() -> stored(TIMELINE, "timeline_items", "9105").get("text").getAsString().equals("My own note, edited"));

        row(list, "My own note").performLongClick();
        clickText(modal, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored(TIMELINE, "timeline_items", "9105") == null);
    }

    @Test
    public void anAnnouncementIsLikedAndAFailedLikeIsUndone() throws Exception {
        homeSignedIn();
        Activity modal = open(TIMELINE);
        RecyclerView list = modal.findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("Doors open at 9"));
        row(list, "Doors open at 9").findViewById(R.id.like).performClick();
        waitFor(() -> stored(TIMELINE, "timeline_items", "9104").toString().contains("\"liker_ids\":[\"1\"]"));

        // the server no longer has the post: the like fails and says so
        server.store().remove(ORG + "/features/" + TIMELINE + "/timeline_items", "9103");
        row(list, "Coffee is served").findViewById(R.id.like).performClick();
        waitFor(() -> "Like failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAdminWritesAndPublishesAnAnnouncement() throws Exception {
        server.store().get(ORG + "/users", "1").addProperty("is_admin", true);
        homeSignedIn();
        Activity modal = open(TIMELINE);
        modal.findViewById(R.id.admin_btn).performClick();
        Activity admin = launch(nextStarted(3000));
        assertEquals(AdminModalActivity.class, admin.getClass());
        row(admin.findViewById(R.id.list), "Notifications").performClick();
        Intent drafts = nextStarted(3000);
        Activity list = launch(drafts);
        assertEquals(AdminNotificationsModalActivity.class, list.getClass());
        list.findViewById(R.id.action).performClick();
        Activity writer = launch(nextStarted(3000));
        assertEquals(SendNotificationActivity.class, writer.getClass());
        ((TextView) writer.findViewById(R.id.message)).setText("Lunch is served in hall C");
        writer.findViewById(R.id.post).performClick();
        waitFor(writer::isFinishing);
        JsonObject draft = items("notifications").get(0);
        assertEquals("Lunch is served in hall C", draft.get("text").getAsString());
        assertFalse(draft.get("is_published").getAsBoolean());

        // back on the admin list, the draft is published from its card
        Activity again = launch(drafts);
        RecyclerView cards = again.findViewById(R.id.list);
        waitFor(() -> texts(cards).toString().contains("Lunch is served in hall C"));
        row(cards, "Lunch is served in hall C").findViewById(R.id.publish_button).performClick();
        waitFor(() -> items("notifications").get(0).get("is_published").getAsBoolean());
        assertNotNull(stored(TIMELINE, "timeline_items", draft.get("id").getAsString()));
    }

    /** Clicks the shown text view with exactly this text (e.g. a bottom sheet's menu row). */
    private static void clickText(Activity activity, String text) throws Exception {
        View[] hit = new View[1];
        waitFor(() -> (hit[0] = find(activity.getWindow().getDecorView(), text)) != null);
        hit[0].performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
