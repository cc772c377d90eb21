/*
 * Drives the signed-in app under Robolectric against the stub server through the blog, forum and
 * notification screens, then checks both what the screens show and what the server's store holds
 * afterwards. Each test starts with homeSignedIn, opens a feature modal with open, and follows
 * each click that starts a screen by reading the started Intent with nextStarted and launching it,
 * so the click must come before that call. Server writes happen on the server's own threads, so
 * every check on the store polls fresh copies from stored or items inside waitFor instead of
 * asserting once.
 */
package io.aida.plato.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.blog.PostNewBlogActivity;
import io.aida.plato.activities.forum.ForumCommentsModalActivity;
import io.aida.plato.activities.forum.ForumPostsModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.components.fcm.AppMessagingService;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.NotificationsFeature;

/** Blog (B1, B2, B3, B4), forum (FO1, FO2, FO3, FO4) and notification (NO1, NO3) jobs. */
public class BlogForumNotificationsTest extends TimelineAppTest {

    @Test
    public void blogListOpensAPostAndCountsTheView() throws Exception {
        // Gives blog 9401 a one-entry "cover" array pointing at the stub server's media, so the
        // post screen has a real image to load and later to share.
        JsonObject cover = new JsonObject();
        cover.add("cover", new com.google.gson.JsonArray());
        cover.getAsJsonArray("cover").add(server.baseUrl() + "/media/splash_1.png");
        server.store().update(stubs.server.Store.key(ORG, BLOGS, "blogs"), "9401", cover);
        // The store is changed before signing in so the blog list fetched after it already carries
        // the cover.
        homeSignedIn();
        Activity modal = open(BLOGS);
        RecyclerView list = modal.findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("How we planned the summit"));
        assertTrue(texts(list).toString().contains("Speakers we are excited about"));

        row(list, "How we planned the summit").performClick();
        Intent next = nextStarted(3000);
        assertEquals(FeatureItemModalActivity.class.getName(), next.getComponent().getClassName());
        Activity post = launch(next);
        View screen = post.getWindow().getDecorView();
        waitFor(() -> texts(screen).toString().contains("How we planned the summit"));
        // The post's server-side view count only changes when the opened screen reports the visit;
        // polling until it equals 4 proves that request reached the store.
        waitFor(() -> stored(BLOGS, "blogs", "9401").get("views").getAsInt() == 4);

        // sharing hands other apps the cover through the app's content provider
        waitFor(() -> ((android.widget.ImageView) post.findViewById(R.id.image)).getDrawable() != null);
        post.findViewById(R.id.share).performClick();
        // A "content" scheme on the shared stream means the picture goes out as a content Uri, not
        // a raw file path.
        assertEquals("content", nextStarted(3000).<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());

        // B3: like it, then comment on it
        post.findViewById(R.id.like).performClick();
        // Matching the serialized JSON text requires liker_ids to hold exactly the signed-in
        // user's id "1" and nothing else.
        waitFor(() -> stored(BLOGS, "blogs", "9401").toString().contains("\"liker_ids\":[\"1\"]"));
        post.findViewById(R.id.comment).performClick();
        Intent comments = nextStarted(3000);
        assertEquals(CommentsModalActivity.class.getName(), comments.getComponent().getClassName());
        Activity thread = launch(comments);
        // Gives the comments screen time to load its thread before the field is typed into.
        idle(1000);
        EditText edit = thread.findViewById(R.id.comment_edit);
        edit.setText("Nice read");
        // The keyboard's done action is what sends the comment; no send button is pressed.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> items("features/" + BLOGS + "/blogs/9401/comments").size() == 1);
        // An emptied field plus the text shown in the thread proves the screen handled the
        // server's reply, not only that the request was made.
        waitFor(() -> edit.length() == 0 && texts(thread.getWindow().getDecorView()).toString().contains("Nice read"));
    }

    @Test
    public void aBlogPostIsWrittenAndABlankTitleRefused() throws Exception {
        // Enables post creation on the third feature of the seeded organisation before sign-in, so
        // the blog modal shows its new_blog button.
        server.store().organisations.get(ORG).getAsJsonArray("features").get(2).getAsJsonObject().getAsJsonObject("config").addProperty("allow_create_post", true);
        homeSignedIn();
        Activity modal = open(BLOGS);
        modal.findViewById(R.id.new_blog).performClick();
        Intent next = nextStarted(3000);
        assertEquals(PostNewBlogActivity.class.getName(), next.getComponent().getClassName());
        Activity editor = launch(next);
        // a blank title is refused before anything is sent
        editor.findViewById(R.id.action).performClick();
        idle(500);
        // The collection still holding its 2 seeded blogs proves the blank title was rejected on
        // the device with no request sent.
        assertEquals(2, items("features/" + BLOGS + "/blogs").size());

        ((EditText) editor.findViewById(R.id.blog_title)).setText("Notes from day one");
        ((EditText) editor.findViewById(R.id.blog_content)).setText("Full rooms all day.");
        editor.findViewById(R.id.action).performClick();
        // The editor finishing itself marks a successful post.
        waitFor(editor::isFinishing);
        JsonObject blog = items("features/" + BLOGS + "/blogs").stream()
                .filter(b -> b.get("title").getAsString().equals("Notes from day one")).findFirst().get();
        // The first creator's id "1" is the seed user signed in by homeSignedIn.
        assertEquals("1", blog.getAsJsonArray("creators").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("Full rooms all day.", blog.get("content").getAsString());
    }

    @Test
    public void forumCategoriesOpenTheirPosts() throws Exception {
        homeSignedIn();
        Activity modal = open(FORUM);
        RecyclerView list = modal.findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("Travel"));
        assertTrue(texts(list).toString().contains("General"));

        row(list, "Travel").performClick();
        Intent next = nextStarted(3000);
        assertEquals(ForumPostsModalActivity.class.getName(), next.getComponent().getClassName());
        Activity posts = launch(next);
        View screen = posts.getWindow().getDecorView();
        waitFor(() -> texts(screen).toString().contains("Where do we park?"));
        assertTrue(texts(screen).toString().contains("Any shuttle from the airport?"));
        // A post from another category must not appear, so the list shows only the chosen
        // category's posts.
        assertFalse(texts(screen).toString().contains("Is the wifi open?"));

        // FO2: a new post in the category
        posts.findViewById(R.id.post_btn).performClick();
        Activity editor = launch(nextStarted(3000));
        ((EditText) editor.findViewById(R.id.title_text)).setText("Late arrival");
        ((EditText) editor.findViewById(R.id.message_text)).setText("Is there parking after 10pm?");
        editor.findViewById(R.id.post).performClick();
        waitFor(editor::isFinishing);
        assertTrue(items("features/" + FORUM + "/posts").stream().anyMatch(p -> p.get("title").getAsString().equals("Late arrival")
                && p.get("category").getAsString().equals("9512")));

        // FO3: vote a post up
        RecyclerView postList = posts.findViewById(R.id.list);
        row(postList, "Where do we park?").findViewById(R.id.upvote).performClick();
        waitFor(() -> stored(FORUM, "posts", "9601").toString().contains("\"up_voter_ids\":[\"1\"]"));

        // FO4: its comment thread, with an @mention picked from the suggestions
        row(postList, "Where do we park?").findViewById(R.id.comment).performClick();
        Intent comments = nextStarted(3000);
        assertEquals(ForumCommentsModalActivity.class.getName(), comments.getComponent().getClassName());
        Activity thread = launch(comments);
        idle(1000);
        MentionsEditText edit = thread.findViewById(R.id.comment_edit);
        // Typing "Ask ", placing the cursor after it at 4 and inserting "@Pr" there reproduces
        // keystrokes, so the mentions field sees a query being typed at the cursor.
        edit.setText("Ask ");
        edit.setSelection(4);
        edit.getText().insert(4, "@Pr");
        RecyclerView suggestions = thread.findViewById(R.id.suggestions_list);
        // Suggestions arrive asynchronously; the list has no adapter until the first result is
        // bound.
        waitFor(() -> suggestions.getAdapter() != null && texts(suggestions).toString().contains("Priya Nair"));
        row(suggestions, "Priya Nair").performClick();
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> items("features/" + FORUM + "/posts/9601/comments").size() == 1);
        JsonObject comment = items("features/" + FORUM + "/posts/9601/comments").get(0);
        assertTrue(comment.toString(), comment.get("text").getAsString().contains("Priya"));
        // Picking a suggestion must attach a structured mention carrying the chosen user's id, not
        // just put the name into the text.
        assertEquals("9001", comment.getAsJsonArray("mentions").get(0).getAsJsonObject().get("user_id").getAsString());
    }

    @Test
    public void newNotificationsAreUnreadUntilTheListIsOpened() throws Exception {
        homeSignedIn();
        // A separate NotificationsFeature with the same feature id and level reads the stored
        // unread state directly, independent of the screens.
        NotificationsFeature status = new NotificationsFeature(org.robolectric.RuntimeEnvironment.getApplication(), NOTIFICATIONS, AppConfig.INSTANCE.getDefaultLevel());
        waitFor(() -> status.getFromRepository().isUnread());

        Activity modal = open(NOTIFICATIONS);
        RecyclerView list = modal.findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("Omar Haddad mentioned you"));
        assertTrue(texts(list).toString().contains("Priya Nair liked your post"));
        // Opening the list is what clears the unread state.
        waitFor(() -> !status.getFromRepository().isUnread());
    }

    @Test
    public void aPushShowsANotificationThatOpensItsTarget() throws Exception {
        homeSignedIn();
        // The messaging service is created through Robolectric and handed a message directly, as a
        // push delivery would; link_url names the notifications feature.
        AppMessagingService service = Robolectric.setupService(AppMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("id", "9801").addData("title", "Schedule change")
                .addData("text", "The keynote moves to 10:00").addData("link_url", "fplato://" + NOTIFICATIONS).build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Other notifications may already be posted, so the one from this push is found by its
        // title.
        Notification shown = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Schedule change".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().orElse(null);
        assertNotNull(shown);
        assertEquals("The keynote moves to 10:00", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // tapping it opens the feature the link names, above the home screen
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        Intent target = stack[stack.length - 1];
        assertEquals(FeatureModalActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(NOTIFICATIONS, target.getStringExtra("feature_id"));
        Activity opened = launch(target);
        waitFor(() -> texts(opened.getWindow().getDecorView()).toString().contains("Omar Haddad mentioned you"));
    }
}
