/*
 * Fills an exhibitor's downloads list the first time load() is called. It sets a linear layout
 * manager and a DocumentAdapter built over the exhibitor's documents on the
 * exhibitor_downloads_list RecyclerView found in the given view. An initialized flag makes later
 * calls do nothing, so repeated loads never rebuild the adapter.
 */
package io.aida.plato.activities.nunify.exhibitors.detail;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.exhibitor.DocumentAdapter;
import io.aida.plato.activities.nunify.exhibitors.ExhibitorFragment;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;

public final class ExhibitorDownloadsSection {

    private final Exhibitor exhibitor;
    private final Activity activity;
    private final View view;
    private final Level level;
    /**
     * Becomes true on the first load() and is never reset, so the list is set up at most once per
     * section object.
     */
    private boolean initialized;

    public ExhibitorDownloadsSection(final Activity activity, ExhibitorFragment fragment,
                                     final Level level, final View view, ColorTheme themer,
                                     LocalizedStringProvider localiser, Exhibitor exhibitor) {
        this.activity = activity;
        this.level = level;
        this.view = view;
        this.exhibitor = exhibitor;
    }

    public void load() {
        if (!initialized) {
            // The flag is set before setup runs, so a repeat call made during setup would also be
            // skipped.
            initialized = true;
            onPreload();
            setupDownloadsList();
            onLoaded();
        }
    }

    private void setupDownloadsList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // The adapter gets the exhibitor's documents as they are at this moment; later changes to
        // the exhibitor are not read again by this section.
        final DocumentAdapter adapter = new DocumentAdapter(activity, this.exhibitor.getDocuments(),
                level);
        ((RecyclerView) this.view.findViewById(ResourceIds.exhibitor_downloads_list)).setLayoutManager(layoutManager);
        ((RecyclerView) this.view.findViewById(ResourceIds.exhibitor_downloads_list)).setHasFixedSize(true);
        ((RecyclerView) this.view.findViewById(ResourceIds.exhibitor_downloads_list)).setAdapter(adapter);
    }

    /**
     * Hook run before the list is set up; its body is empty, as is onLoaded's.
     */
    private void onPreload() {
    }

    private void onLoaded() {
    }


}
