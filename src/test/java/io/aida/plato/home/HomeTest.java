/*
 * Checks the home screen's tabs and that every seeded feature opens. The first test counts the
 * pager's tabs and moves to the last, "more", tab through the bottom bar. It waits for that tab's
 * grid fragment to inflate, then checks that the grid lists the visible features beyond the first
 * four and that a tap starts FeatureModalActivity for the seed's fifth feature. The second test
 * launches FeatureModalActivity for each seeded feature in turn and collects failures instead of
 * stopping at the first, so one assertion reports them all.
 */
package io.aida.plato.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.StringWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.nunify.navigation.NunifyNavigationActivity;
import io.aida.plato.components.fragments.NonSwipeableTabViewPager;
import io.aida.plato.components.fragments.TabPagerAdapter;
import io.aida.plato.features.FeatureGroupsGridFragment;
import io.aida.plato.models.FeatureList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.IntentBuilder;

/** The start reaches the home screen; its tabs and every seeded feature open from there. */
public class HomeTest extends AppTest {

    @Test
    public void homeHasOneTabPerVisibleFeatureAndMoreOpensTheRest() throws Exception {
        NunifyNavigationActivity home = (NunifyNavigationActivity) home();
        NonSwipeableTabViewPager pager = home.findViewById(R.id.pager);
        TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
        // Four feature tabs plus the "more" tab; index 4, the last, holds the grid of the rest.
        assertEquals("4 features + more", 5, tabs.getCount());
        assertTrue(tabs.getFragment(4) instanceof FeatureGroupsGridFragment);

        // the bottom bar selects the "more" tab
        RecyclerView bottom = home.findViewById(R.id.bottom_view);
        assertEquals(5, bottom.getAdapter().getItemCount());
        // The adapter count above needs no layout, but the click below needs a bound view holder.
        layOut(bottom);
        bottom.findViewHolderForAdapterPosition(4).itemView.performClick();
        // the grid's content is inflated once the fragment has loaded
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && (tabs.getFragment(4).getView() == null || tabs.getFragment(4).getView().findViewById(R.id.list) == null); ) {
            idle(100);
        }
        // The fragment's view appears some time after the tab switch; the loop above polls for up
        // to 5 s until the view and its list exist, and only then is the current tab checked.
        assertEquals(4, pager.getCurrentItem());

        // its grid holds the rest, and an item opens its feature in FeatureModalActivity
        RecyclerView grid = tabs.getFragment(4).requireView().findViewById(R.id.list);
        layOut(grid);
        // Features past the four tabs: with 9 visible seeded features, for example, the grid
        // should show 5.
        assertEquals(visibleSeedFeatures() - 4, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = nextStarted(2000);
        assertEquals(FeatureModalActivity.class.getName(), opened.getComponent().getClassName());
        // The first grid row is expected to open the seed's feature at index 4, the one after the
        // four tab features.
        assertEquals(seedFeatures().getJSONObject(4).getString("id"), opened.getStringExtra("feature_id"));
        // Launching the started intent checks that the feature's screen actually comes up, not
        // only that the intent was built.
        launch(opened);
        idle(1000);
    }

    @Test
    public void everyFeatureOpensItsFragmentFromTheHomeScreen() throws Exception {
        NunifyNavigationActivity home = (NunifyNavigationActivity) home();
        JSONArray features = seedFeatures();
        List<String> failures = new ArrayList<>();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            // An intent of the shape the grid produced above: FeatureModalActivity with the
            // default level and the feature's id.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureModalActivity.class);
            new IntentBuilder(intent).putLevel(AppConfig.INSTANCE.getDefaultLevel()).putString("feature_id", feature.getString("id"));
            try {
                Activity modal = launch(intent);
                idle(1500);
                View content = modal.findViewById(R.id.fragment_container);
                // A modal that finishes at once, or has no fragment container, counts as not
                // shown.
                if (modal.isFinishing() || content == null) failures.add(feature.getString("feature_type") + ": not shown");
            } catch (Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                // Keeps the first 12 lines of the stack trace, each indented on its own line, so
                // the final message stays readable when many features fail.
                failures.add(feature.getString("feature_type") + ": " + trace.toString().lines().limit(12).reduce("", (a, b) -> a + "\n  " + b));
            }
            // Empties the queue of started activities so an intent started by this feature is not
            // picked up while the next one is tried.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        }
        // Lists every failure with a count, e.g. "2 of 30 failed:" followed by each type's reason.
        assertTrue(failures.size() + " of " + features.length() + " failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** The seed's features of a type the menu lists (FeatureList.getFeatureNames). */
    private static int visibleSeedFeatures() throws Exception {
        int n = 0;
        for (int i = 0; i < seedFeatures().length(); i++) {
            // A type missing from FeatureList.getFeatureNames is not listed in the menu, so it is
            // not counted.
            if (FeatureList.getFeatureNames().contains(seedFeatures().getJSONObject(i).getString("feature_type"))) n++;
        }
        return n;
    }

}
