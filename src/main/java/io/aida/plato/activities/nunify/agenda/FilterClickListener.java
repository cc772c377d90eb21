/*
 * Click handler that clears the selection of the session filter adapter it was built with.
 */
package io.aida.plato.activities.nunify.agenda;

import android.view.View;

final class FilterClickListener implements View.OnClickListener {
    final SessionFilterAdapter adapter;

    FilterClickListener(SessionFilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.clearSelection();
    }
}
