package io.aida.plato.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shared abstract parent for RecyclerView holders; adds no behaviour of its own.
 */
public abstract class ViewHolderBase extends RecyclerView.ViewHolder {

    public ViewHolderBase(View itemView) {
        super(itemView);
    }

    /** Styles the row with the theme; holders override it. */
    public void applyTheme() {
    }
}
