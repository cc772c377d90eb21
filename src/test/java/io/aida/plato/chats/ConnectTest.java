/*
 * Drives the Connect feature as the signed-in seed user, through the same views a person would
 * use. First it checks the two group pages and their lists, then a search on the second group, and
 * last it goes from a person's profile to a dial intent and to a one-to-one chat. The polling
 * helpers from Screens (await, row, find, shown) idle the app until stub-server data is bound into
 * the views, so each assertion follows a wait. groupList looks up the list again on every call
 * instead of keeping one.
 */
package io.aida.plato.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import io.aida.plato.activities.chats.ConversationModalActivity;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** The Connect feature (N1, N2, N5) from the home screen, signed in as the seed user. */
public class ConnectTest extends Screens {
    /**
     * Passed as the intent's feature_id, so it picks which seeded feature FeatureModalActivity
     * shows.
     */
    static final String CONNECT = "f0000014-0000-4000-8000-000000000014";

    /**
     * Each test starts here: home screen, seed user "1" signed in, then the feature opened as the
     * more grid opens it.
     */
    static Activity openConnect() throws Exception {
        return openSignedIn(CONNECT);
    }

    /** The people list of the pager's current group. */
    static RecyclerView groupList(Activity connect) {
        ViewPager pager = connect.findViewById(R.id.pager);
        // Lays out the whole window first, so the pager's page views exist and their lists have
        // bound rows before they are inspected.
        layOut(connect.getWindow().getDecorView());
        // Checks every page view the pager holds as a child and returns the first list with items.
        // Pages whose list is still empty are skipped, and null comes back if none has rows yet,
        // which is why callers test for null inside await.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) return list;
        }
        return null;
    }

    @Test
    public void browseGroupsAndSearchPeople() throws Exception {
        Activity connect = openConnect();
        ViewPager pager = connect.findViewById(R.id.pager);
        // The adapter arrives only after the server answers, so the count of two is checked inside
        // the wait rather than read once.
        await("two groups", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("Speakers", pager.getAdapter().getPageTitle(0).toString());
        // groupList is called again for the row lookup because the list found earlier may have
        // changed. The null test keeps row from receiving null.
        await("speakers listed", () -> groupList(connect) != null && row(groupList(connect), "Ben Okafor") != null);
        assertNotNull(row(groupList(connect), "Asha Rao"));
        // A person from the other group must not appear on the speakers page.
        assertNull(row(groupList(connect), "Chen Li"));

        // Delegates is a search-only group: searching asks the server
        pager.setCurrentItem(1);
        // Lets the page change settle before the search component is read.
        idle(500);
        ViewGroup search = connect.findViewById(R.id.search_component);
        // Relies on the search component's layout: its first child is a group holding the text
        // field at index 0 and the clear button at index 1.
        EditText field = (EditText) ((ViewGroup) search.getChildAt(0)).getChildAt(0);
        field.requestFocus();
        idle(500);
        assertEquals("the open search offers its clear button", View.VISIBLE, ((ViewGroup) search.getChildAt(0)).getChildAt(1).getVisibility());
        field.setText("designer");
        // Taken by id rather than through groupList, because groupList returns null for an empty
        // list and the results stay empty until the query comes back.
        RecyclerView results = connect.findViewById(R.id.list);
        await("found", () -> row(results, "Chen Li") != null);
        // Only people matching the query are listed, so a speaker who does not match is absent.
        assertNull(row(results, "Ben Okafor"));
    }

    @Test
    public void profileOpensAndContactsThePerson() throws Exception {
        Activity connect = openConnect();
        await("speakers listed", () -> groupList(connect) != null && row(groupList(connect), "Asha Rao") != null);
        // Tapping the row opens the profile. shown then follows the started activity and idles
        // 1000 ms so its content can lay out.
        row(groupList(connect), "Asha Rao").performClick();
        Activity profile = shown(UserModalActivity.class);
        // Profile details load after the activity opens, so the test waits for one field before
        // checking another.
        await("profile shown", () -> find(profile.getWindow().getDecorView(), "Acme") != null);
        assertNotNull(find(profile.getWindow().getDecorView(), "Product Lead"));

        // call: the dialer with the number
        profile.findViewById(R.id.phone_card).performClick();
        // Waits up to 2000 ms for the next activity intent the app starts.
        Intent dial = nextStarted(2000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The data is a tel: URI carrying the person's seeded number.
        assertEquals("tel:+911234500801", dial.getDataString());

        // message: their one-to-one chat opens
        profile.findViewById(R.id.chat_card).performClick();
        // The chat card starts ConversationModalActivity. Its history comes from the server, so
        // the seeded message is awaited.
        Activity chat = shown(ConversationModalActivity.class);
        await("chat history", () -> find(chat.getWindow().getDecorView(), "Hi, are you at the venue?") != null);
    }
}
