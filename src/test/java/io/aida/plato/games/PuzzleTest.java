/*
 * Drives the Puzzle feature through its screens and checks what the stub server stores. The first
 * test opens the feature's list and taps the first puzzle. It swaps two of that puzzle's four
 * pieces, waits for the win text, then polls the server's store until a result appears under the
 * puzzle's results path. The second test starts a puzzle screen straight from an intent for p2,
 * with a user signed in, and checks only the size of its grid, so the puzzle has to be fetched
 * without its list.
 */
package io.aida.plato.games;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** PZ1: the Puzzle feature lists its puzzles; one is solved by swapping pieces and its result posted. */
public class PuzzleTest extends GameTest {
    private static final String FEATURE = "f0000025-0000-4000-8000-000000000025";

    @Test
    public void listsPuzzlesAndSolvesOneBySwappingPieces() throws Exception {
        Activity feature = openSignedIn("Puzzle");
        RecyclerView list = feature.findViewById(R.id.list);
        // Gives the list a size so view holders exist for the click below.
        layOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        FeatureItemModalActivity puzzle = follow(FeatureItemModalActivity.class);
        idle(1500);
        RecyclerView grid = puzzle.findViewById(R.id.grid);
        layOut(grid);
        // Four pieces, with the win text still hidden before any move.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, puzzle.findViewById(R.id.win_text).getVisibility());
        // Tapping piece 0 and then piece 1 is a single swap; the test expects it to solve the
        // puzzle, so moves is 1 below.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.win_text).getVisibility());
        String key = Store.key(ORG, FEATURE, "puzzles/p1/puzzle_results");
        // The result is posted in the background: this polls every 100 ms, for up to 10 s, until
        // the store has the collection, then reads its first entry.
        for (long end = System.currentTimeMillis() + 10000; !server.store().has(key) && System.currentTimeMillis() < end; ) idle(100);
        JsonObject result = server.store().collection(key).values().iterator().next();
        assertEquals(1, result.get("moves").getAsInt());
    }

    /** A puzzle opened from its link, as a notification opens it, before its list was loaded, is fetched and shown. */
    @Test
    public void aPuzzleOpenedBeforeItsListIsFetchedAndShown() throws Exception {
        signIn("1");
        // createIntent with the feature id and puzzle id p2 stands in for a notification link; no
        // list screen is opened first.
        Activity puzzle = launch(FeatureFragmentFactory.INSTANCE.createIntent(RuntimeEnvironment.getApplication(), AppConfig.INSTANCE.getDefaultLevel(), FEATURE, "p2", null));
        idle(1500);
        RecyclerView grid = puzzle.findViewById(R.id.grid);
        layOut(grid);
        // Nine pieces tells p2 apart from the four-piece p1, showing the right puzzle was fetched.
        assertEquals(9, grid.getAdapter().getItemCount());
    }
}
