/*
 * Follows one presentation from the list to its detail, then to its comments and its slides. It
 * checks against the server store at each step: the like is kept under the user's id and raises
 * the stored like count, and the comment raises the comment count and is listed back with the box
 * emptied. Stepping to the last slide posts one finish record. The detail page's view stays in use
 * after the comments activity opens, because its start button is clicked afterwards.
 */
package io.aida.plato.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.presentations.SlidesModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** Jobs PR1-PR3: the presentation list, its detail with likes, the slides. */
public class PresentationsTest extends ContentTest {

    @Test
    public void aPresentationIsLikedAndItsSlidesAreViewedToTheEnd() throws Exception {
        Activity modal = openFeature("Presentations");
        signIn();
        View root = modal.getWindow().getDecorView();
        RecyclerView list = listWith(root, 2);
        text(root, "Onboarding basics");

        rowWith(list, "Onboarding basics").performClick();
        FeatureItemModalActivity detail = follow(FeatureItemModalActivity.class);
        // The detail loads asynchronously; idling before layout lets the like and comment buttons
        // exist.
        idle(1500);
        View page = detail.getWindow().getDecorView();
        layOut(page);
        page.findViewById(R.id.like).performClick();
        // The like is keyed by the user id "1" under the presentation's likes.
        waitFor("the like", () -> server.store().get(ORG + "/presentation/pr1/likes", "1") != null);
        // The stored count must reach 2 after this like.
        assertEquals(2, stored("features/" + feature(20) + "/presentations", "pr1").getAsJsonObject("likes").get("count").getAsInt());

        // a comment, kept on the server and listed back
        page.findViewById(R.id.comment).performClick();
        CommentsModalActivity comments = follow(CommentsModalActivity.class);
        View thread = comments.getWindow().getDecorView();
        waitFor("the comment box", () -> thread.findViewById(R.id.comment_edit) != null);
        EditText box = thread.findViewById(R.id.comment_edit);
        box.setText("Very useful");
        // The DONE editor action is what sends the comment; no send button is pressed.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the comment", () -> stored("features/" + feature(20) + "/presentations", "pr1").getAsJsonObject("comments").get("count").getAsInt() == 1);
        // The emptied box and the comment in the thread together show that the post returned and
        // the list was refreshed.
        waitFor("the comment listed", () -> { layOut(thread); return box.getText().length() == 0 && shows(thread, "Very useful"); });

        // Returns to the detail page, still held in page, to start the slides.
        page.findViewById(R.id.start_container).performClick();
        SlidesModalActivity slides = follow(SlidesModalActivity.class);
        idle(1000);
        View slide = slides.getWindow().getDecorView();
        layOut(slide);
        text(slide, "Welcome");
        // One next step reaches the last slide, "Next steps", which should post the finish record.
        slide.findViewById(R.id.next).performClick();
        idle(500);
        text(slide, "Next steps");
        String finished = ORG + "/features/" + feature(20) + "/presentations/pr1/finish";
        // Exactly one finish record must be stored.
        waitFor("the finish", () -> server.store().has(finished) && server.store().collection(finished).size() == 1);
    }
}
