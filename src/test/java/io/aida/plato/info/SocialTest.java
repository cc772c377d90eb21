/*
 * Checks the social wall's tabs for an admin and for a guest, and the admin's delete button on
 * both kinds of post. The admin flag is set on the stored user before signing in, and the pager's
 * adapter then yields one fragment per tab, whose list is read by scrolling row by row. After each
 * button press the test polls the stub store until the post is removed or its update time changes,
 * then checks the list or the stored fields.
 */
package io.aida.plato.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import io.aida.plato.components.fragments.ViewPagerAdapter;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/**
 * SO1: the social wall's approved posts, and for admins the pending ones. An admin's button on a
 * pending post removes it; on an approved post it publishes it again.
 */
public class SocialTest extends InfoAppTest {

    @Test
    public void adminSeesPendingAndApprovedPostsRemovesAPendingOneAndPublishesAnApprovedOne() throws Exception {
        // Must be set before the sign-in so the fetched session user is an admin.
        server.store().get(ORG + "/users", "1").addProperty("is_admin", true);
        Activity social = openSignedIn("Social");
        ViewPagerAdapter tabs = (ViewPagerAdapter) ((ViewPager) social.findViewById(R.id.pager)).getAdapter();
        // Tab 0 holds the pending posts and tab 1 the approved ones.
        assertEquals(2, tabs.getCount());
        View pending = tabs.getFragment(0).requireView(), approved = tabs.getFragment(1).requireView();
        assertPosts(pending, "Pending picture #platoevent", "Waiting for approval #plato");
        assertPosts(approved, "Our booth in Hall 1 #platoevent", "Great keynote this morning #plato");

        // Store key of the feature's social posts, where the buttons' effects land.
        String key = Store.key(ORG, featureId("Social"), "social");
        row(pending, "Waiting for approval #plato").findViewById(R.id.delete).performClick();
        // Polls every 200 ms for up to 5 s until the post is gone from the store.
        for (long end = System.currentTimeMillis() + 5000; server.store().get(key, "tw-2") != null && System.currentTimeMillis() < end; ) idle(200);
        assertNull(server.store().get(key, "tw-2"));
        assertPosts(pending, "Pending picture #platoevent");

        // The old update time is kept so that the republish can be detected by its change.
        String before = server.store().get(key, "tw-1").get("updated_at").getAsString();
        row(approved, "Great keynote this morning #plato").findViewById(R.id.delete).performClick();
        for (long end = System.currentTimeMillis() + 5000; before.equals(server.store().get(key, "tw-1").get("updated_at").getAsString()) && System.currentTimeMillis() < end; ) idle(200);
        assertNotEquals(before, server.store().get(key, "tw-1").get("updated_at").getAsString());
        // The republished post is marked as published.
        assertTrue(server.store().get(key, "tw-1").get("is_published").getAsBoolean());
    }

    @Test
    public void aGuestSeesOnlyTheApprovedPosts() throws Exception {
        Activity social = openFeature("Social");
        ViewPagerAdapter tabs = (ViewPagerAdapter) ((ViewPager) social.findViewById(R.id.pager)).getAdapter();
        assertEquals(1, tabs.getCount());
        // With a single tab, the tab strip is not shown.
        assertNotEquals(View.VISIBLE, social.findViewById(R.id.tabs).getVisibility());
        assertPosts(tabs.getFragment(0).requireView(), "Our booth in Hall 1 #platoevent", "Great keynote this morning #plato");
    }

    /**
     * The posts' texts of a tab's list, read row by row as a user scrolls it (a picture can make a
     * row taller than the screen), once they are the expected ones (within 10 s).
     */
    private static void assertPosts(View page, String... expected) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        // idle(200) runs after each pass, so the list is rebuilt until it equals the expected
        // texts in order or 10 s pass; the last pass is then asserted.
        for (long end = System.currentTimeMillis() + 10000; !out.equals(List.of(expected)) && System.currentTimeMillis() < end; idle(200)) {
            out.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                View row = scrollTo(page, i);
                // Only texts containing "#plato" are collected, so the row's other texts are
                // skipped.
                if (row != null) for (String text : texts(row)) if (text.contains("#plato")) out.add(text);
            }
        }
        assertEquals(List.of(expected), out);
    }

    /** The list's row showing the text, scrolled into view. */
    private static View row(View page, String text) {
        RecyclerView list = page.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = scrollTo(page, i);
            // First row whose views include the text; rows that are not laid out are skipped.
            if (row != null && withText(row, text) != null) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The row at the position once the list is scrolled to it, or null if it is not laid out. */
    private static View scrollTo(View page, int position) {
        RecyclerView list = page.findViewById(R.id.list);
        // Scrolling and then laying out makes the list bind the holder for that position.
        list.scrollToPosition(position);
        layOut(page);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Hidden views and all their children are skipped, as are empty texts.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
