/*
 * Shows the organisation's locations as a plain list headed by None and stores the tapped choice.
 * onCreate resolves the organisation from its id extra. initViews fills two parallel lists, ids
 * and titles, and binds the titles. initData stores the id at the tapped position through
 * CurrentUser and closes the screen.
 */
package io.aida.plato.activities.ticket_master;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.NamedLocation;
import io.aida.plato.models.PlatoApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the staff pick the location where guests are checked in, or "None". The choice is stored
 * for the organisation's own level, where the tickets and settings screens read it.
 */
public final class TMSelectLocationActivity extends TicketMasterBaseActivity {
    private PlatoApp organisation;
    private ListView listView;
    /**
     * locationIds and titles are parallel, and a list position indexes both; index 0 is always
     * None.
     */
    private final List<String> locationIds = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organisation = TMBaseActivity.findOrganisation(this, getLevel(), getExtras().getString("organisation_id"));
        listView = new ListView(this);
        setContentView(listView);
        setTitle("Select location");
    }

    /**
     * Built from the default platform id and the organisation's own domain and id rather than from
     * getLevel, so the choice is saved against the organisation's level.
     */
    private Level organisationLevel() {
        return Level.factory.create(AppConfig.INSTANCE.getDefaultLevel().getPlatformId(), organisation.getDomainId(), organisation.getId());
    }

    @Override
    public void initViews() {
        // Clearing first keeps entries from being duplicated if initViews runs again.
        locationIds.clear();
        titles.clear();
        // The empty id stands for no location, as on the tickets screen.
        locationIds.add("");
        titles.add("None");
        for (NamedLocation location : organisation.getLocations()) {
            locationIds.add(location.getId());
            titles.add(location.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String locationId = locationIds.get(position);
                CurrentUser currentUser = CurrentUser.INSTANCE;
                // The empty id is stored as null, so choosing None clears the selected location.
                currentUser.setSelectedLocationId(TMSelectLocationActivity.this, organisationLevel(), locationId.isEmpty() ? null : locationId);
                finish();
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        // The background is themed after the base refresh has run.
        listView.setBackgroundColor(getThemer().cardColorValue());
    }
}
