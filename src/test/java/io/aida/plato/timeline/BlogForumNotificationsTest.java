package io.aida.plato.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.forum.ForumPostsModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.NotificationsFeature;

/** Blog (B1, B2), forum (FO1, FO2) and notification (NO1) jobs. */
public class BlogForumNotificationsTest extends TimelineAppTest {

    @Test
    public void blogListOpensAPostAndCountsTheView() throws Exception {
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
        waitFor(() -> stored(BLOGS, "blogs", "9401").get("views").getAsInt() == 4);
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
        assertFalse(texts(screen).toString().contains("Is the wifi open?"));
    }

    @Test
    public void newNotificationsAreUnreadUntilTheListIsOpened() throws Exception {
        homeSignedIn();
        NotificationsFeature status = new NotificationsFeature(org.robolectric.RuntimeEnvironment.getApplication(), NOTIFICATIONS, AppConfig.instance.getDefaultLevel());
        waitFor(() -> status.getFromRepository().isUnread());

        Activity modal = open(NOTIFICATIONS);
        RecyclerView list = modal.findViewById(R.id.list);
        waitFor(() -> texts(list).toString().contains("Ben Okafor mentioned you"));
        assertTrue(texts(list).toString().contains("Asha Rao liked your post"));
        waitFor(() -> !status.getFromRepository().isUnread());
    }
}
