/*
 * Shows an exhibitor's users as a vertical list in the given view's exhibitor_people_list
 * RecyclerView. bind() runs once per instance, guarded by bound, and setupList does all the work.
 * It builds a LinearLayoutManager and a UserListAdapter over exhibitor.getUsers() and level. When
 * AppConfig reports event home enabled, the adapter gets a callback that opens the fragment's user
 * dialog for the user passed back; otherwise it gets null.
 */
package io.aida.plato.activities.nunify.exhibitors.detail;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.activities.connects.UserListAdapter;
import io.aida.plato.activities.nunify.exhibitors.ExhibitorFragment;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.models.User;

import java.util.List;

public final class ExhibitorPeopleBinder {

    private boolean bound;
    private final Activity activity;
    private final ExhibitorFragment fragment;
    private final Level level;
    private final View view;
    private final Exhibitor exhibitor;

    /**
     * Only stores references; the list is built on bind().
     */
    public ExhibitorPeopleBinder(Activity activity, ExhibitorFragment fragment, Level level, View view,
            ColorTheme themer, LocalizedStringProvider localiser, Exhibitor exhibitor) {
        this.activity = activity;
        this.fragment = fragment;
        this.level = level;
        this.view = view;
        this.exhibitor = exhibitor;
    }

    private void prepareViews() {

    }

    private void attachListeners() {

    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        // The callback is built only when event home is enabled, and its onSuccess sends the user
        // straight to the fragment's dialog.
        LoadCallback<User> c = AppConfig.INSTANCE.isEventHomeEnabled() ? new LoadCallback<User>() {
            @Override
            public void onSuccess(User data) {
                getFragment().showUserDialog(data);
            }

            @Override
            public void onFailure(List<String> errors) {
            }
        } : null;

        // setHasFixedSize(true) below tells RecyclerView that adapter changes do not resize the
        // list itself, so it can skip relayout of the list container.
        UserListAdapter adapter = new UserListAdapter(activity, exhibitor.getUsers(), level, c, true);
        ((RecyclerView) view.findViewById(ResourceIds.exhibitor_people_list)).setLayoutManager(layoutManager);
        ((RecyclerView) view.findViewById(ResourceIds.exhibitor_people_list)).setHasFixedSize(true);
        ((RecyclerView) view.findViewById(ResourceIds.exhibitor_people_list)).setAdapter(adapter);
    }

    public final ExhibitorFragment getFragment() {
        return fragment;
    }

    public void bind() {

        if (!bound) {
            // Set before setupList runs, so a failure there still leaves later bind() calls as
            // no-ops.
            bound = true;
            prepareViews();
            setupList();
            attachListeners();
        }
    }
}
