/*
 * Resets the agenda filter adapter's selection on click; SessionFilterFragment attaches it to its
 * floating filter button.
 */
package io.aida.plato.activities.agenda;

import android.view.View;

public final class FilterClickListener implements View.OnClickListener {
    final AgendaFilterAdapter adapter;

    FilterClickListener(AgendaFilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        this.adapter.clearSelection();
    }
}
