/*
 * Checks the leaderboard screens after turning on the team, monthly and points flags in the served
 * feature config. It covers the teams board, one team's members on the all-time and monthly tabs,
 * and a name search on the monthly tab. Each tab's list is read from its fragment in the
 * TabPagerAdapter as "name points" strings.
 */
package io.aida.plato.games;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import io.aida.plato.activities.leaderboards.LeaderboardModalActivity;
import io.aida.plato.components.fragments.TabPagerAdapter;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** LB1: the teams board, a team's members all-time and monthly, and the search over a board. */
public class LeaderboardTest extends GameTest {

    @Test
    public void teamsThenATeamsMembersAllTimeAndMonthlyWithSearch() throws Exception {
        // Edits the served organisation's config in place before sign-in, so the app loads these
        // flags with the organisation.
        JsonObject config = feature("Leaderboard").getAsJsonObject("config");
        for (String flag : new String[]{"use_teams", "filter_by_teams", "show_monthly_rankings", "show_points"}) config.addProperty(flag, true);

        Activity board = openSignedIn("Leaderboard");
        // Row 0 is the overall total, 410 = 210 + 200. Row 1, Otters, is clicked next.
        assertEquals(List.of("Overall 410", "Otters 210", "Falcons 200"), rows(list(board, 0)));
        list(board, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        LeaderboardModalActivity team = follow(LeaderboardModalActivity.class);
        idle(1500);
        assertEquals(List.of("Ben Cole 150", "Chen Wu 60"), rows(list(team, 0)));
        ((ViewPager) team.findViewById(R.id.pager)).setCurrentItem(1);
        // Tab 1 ranks the same two members by monthly points.
        idle(1500);
        assertEquals(List.of("Chen Wu 70", "Ben Cole 10"), rows(list(team, 1)));

        // The search field is inside the monthly fragment's view; "ben" keeps only Ben Cole.
        search(pager(team).getFragment(1).requireView(), "ben");
        idle(1000);
        assertEquals(List.of("Ben Cole 10"), rows(list(team, 1)));
    }

    private JsonObject feature(String type) {
        for (var f : server.store().organisations.get(ORG).getAsJsonArray("features"))
            if (f.getAsJsonObject().get("feature_type").getAsString().equals(type)) return f.getAsJsonObject();
        throw new AssertionError(type);
    }

    private static TabPagerAdapter pager(Activity activity) {
        return (TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
    }

    /** The list of the tab's board, laid out. */
    private static RecyclerView list(Activity activity, int tab) throws Exception {
        RecyclerView list = pager(activity).getFragment(tab).requireView().findViewById(R.id.list);
        // Waits up to 10 s for the adapter to exist and hold rows. If the time runs out, it lays
        // the list out anyway and leaves the row checks to fail.
        for (long end = System.currentTimeMillis() + 10000; (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end; ) idle(100);
        layOut(list);
        return list;
    }

    /** Each row as "name points". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Relies on layout having bound every row; a row that is not laid out gives a null
            // holder.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.points)).getText());
        }
        return rows;
    }
}
