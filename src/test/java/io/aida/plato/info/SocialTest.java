package io.aida.plato.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import io.aida.plato.components.fragments.ViewPagerAdapter;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** SO1: the social wall's approved posts, and for admins the pending ones, which they can remove. */
public class SocialTest extends InfoAppTest {

    @Test
    public void adminSeesPendingAndApprovedPostsAndRemovesAPendingOne() throws Exception {
        server.store().get(ORG + "/users", "1").addProperty("is_admin", true);
        Activity social = openSignedIn("Social");
        ViewPager pager = social.findViewById(R.id.pager);
        ViewPagerAdapter tabs = (ViewPagerAdapter) pager.getAdapter();
        assertEquals(2, tabs.getCount());

        View pending = tabs.getFragment(0).requireView();
        assertNotNull(waitFor(pending, "Waiting for approval #plato"));
        assertNotNull(withText(pending, "Pending picture #platoevent"));
        assertEquals(null, withText(pending, "Great keynote this morning #plato"));

        pager.setCurrentItem(1);
        View approved = tabs.getFragment(1).requireView();
        assertNotNull(waitFor(approved, "Great keynote this morning #plato"));
        assertNotNull(withText(approved, "Our booth in Hall 1 #platoevent"));
        assertEquals(null, withText(approved, "Waiting for approval #plato"));

        // the pending tweet's remove button
        View card = withText(pending, "Waiting for approval #plato");
        while (!(card.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) card = (View) card.getParent();
        card.findViewById(R.id.delete).performClick();
        String key = Store.key(ORG, featureId("Social"), "social");
        for (long end = System.currentTimeMillis() + 5000; server.store().get(key, "tw-2") != null && System.currentTimeMillis() < end; ) idle(200);
        assertEquals(null, server.store().get(key, "tw-2"));
        assertNotNull(server.store().get(key, "ig-2"));
    }

    @Test
    public void aGuestSeesOnlyTheApprovedPosts() throws Exception {
        Activity social = openFeature("Social");
        ViewPagerAdapter tabs = (ViewPagerAdapter) ((ViewPager) social.findViewById(R.id.pager)).getAdapter();
        assertEquals(1, tabs.getCount());
        View approved = tabs.getFragment(0).requireView();
        assertNotNull(waitFor(approved, "Great keynote this morning #plato"));
        assertEquals(null, withText(approved, "Waiting for approval #plato"));
        assertFalse(((ViewGroup) social.findViewById(R.id.tabs)).getVisibility() == View.VISIBLE);
    }

    private static View waitFor(View root, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle(200)) {
            layOut(root);
            View found = withText(root, text);
            if (found != null) return found;
        }
        return null;
    }
}
