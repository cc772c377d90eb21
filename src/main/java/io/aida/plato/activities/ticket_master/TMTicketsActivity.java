/*
 * Shows the ticket list for one organisation and its selected location. It also has a search bar
 * and buttons that open settings, the organiser scanner and ticket creation. Each onResume runs
 * refreshData, which re-reads the organisation, resolves the stored location, loads tickets
 * through fetchTickets and starts fetchTicketsFromServer. A successful server load chains into
 * fetchTicketLogsFor, whose success starts runLogSync and calls fetchTickets again. fetchTickets
 * rebuilds the list through setupRecyclerView only when the tickets or logs differ from those
 * held, and onCreate must set the organisation and both services before any of this runs.
 */
package io.aida.plato.activities.ticket_master;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.asyncjob.AsyncJob;
import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.AttendanceLogList;
import io.aida.plato.models.NamedLocation;
import io.aida.plato.models.AttendeeTicketList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository2.AuthorManager;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationFeature;
import io.aida.plato.repository2.TicketRepository;
import io.aida.plato.repository2.TicketSync;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import kotlin.collections.CollectionsKt;

public final class TMTicketsActivity extends TicketMasterBaseActivity {
    /**
     * Null until the first list build; the search callbacks check for that, and each rebuild
     * replaces it with a new adapter.
     */
    private TicketsAdapter adapter;
    /**
     * Created on first use by findCachedView; maps a view id to the view found for it.
     */
    private HashMap viewCache;
    /**
     * Replaced, not mutated, by fetchTickets when a loaded list differs from it; setupRecyclerView
     * then sorts this same object in place by full name.
     */
    private AttendeeTicketList tickets = new AttendeeTicketList();
    /**
     * Attendance logs for the selected location, replaced by fetchTickets when the loaded logs
     * differ.
     */
    private AttendanceLogList ticketLogs = new AttendanceLogList();
    private SearchController searchBar;
    /**
     * Set by selectOrganisation; every reader throws UninitializedPropertyAccessException while it
     * is still null.
     */
    private PlatoApp organisation;
    /**
     * Id of the location shown in selected_location, or "" when none is stored or the stored one
     * is not among the organisation's locations; it goes to the log query, the adapter and the
     * scan and create screens.
     */
    private String selectedLocationId = "";
    /**
     * Created in onCreate from the selected organisation; readers throw if it is still null.
     */
    private TicketRepository ticketsService;
    private TicketSync ticketLogsService;
    /**
     * Replaced by a new instance on each selectOrganisation call.
     */
    private OrganisationFeature subOrganisationsService;
    /**
     * True while fetchTicketsFromServer has a request outstanding; further calls in that time
     * return without starting another.
     */
    private boolean ticketsFetching;
    /**
     * True while fetchTicketLogsFor has a request outstanding, with the same effect on repeated
     * calls.
     */
    private boolean ticketLogsFetching;

    /**
     * The static accessors below let the anonymous callbacks reach private members; this one
     * throws UninitializedPropertyAccessException if called before onCreate created the service.
     */
    public static final TicketSync access$getTicketLogsService$p(TMTicketsActivity $this) {
        TicketSync ticketSync = $this.ticketLogsService;
        if (ticketSync != null) {
            return ticketSync;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
        throw null;
    }

    public static final AttendeeTicketList access$getTickets$p(TMTicketsActivity $this) {
        return $this.tickets;
    }

    public static final void access$refreshTickets(TMTicketsActivity $this) {
        $this.fetchTickets();
    }

    public static final void access$fetchTicketLogs(TMTicketsActivity $this, Level session) {
        $this.fetchTicketLogsFor(session);
    }

    public static final void access$setTicketsFetching$p(TMTicketsActivity $this, boolean z) {
        $this.ticketsFetching = z;
    }

    public static final void access$setTicketLogs$p(TMTicketsActivity $this, AttendanceLogList attendanceLogList) {
        $this.ticketLogs = attendanceLogList;
    }

    public static final void access$setTickets$p(TMTicketsActivity $this, AttendeeTicketList locationList6) {
        $this.tickets = locationList6;
    }

    public static final void access$setTicketLogsFetching$p(TMTicketsActivity $this, boolean z) {
        $this.ticketLogsFetching = z;
    }

    public static final void access$startLogSync(TMTicketsActivity $this) {
        $this.runLogSync();
    }

    /**
     * Builds a new adapter from the current tickets, logs, organisation and location, and installs
     * it on the list view wrapped by the inherited wrapAdapter. Called through access$refreshList
     * whenever fetchTickets sees changed data.
     */
    private final void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        AttendeeTicketList $this$run = this.tickets;
        // Only lists of two or more are passed with the name comparator, and every element must be
        // an AttendeeTicket.
        if ($this$run.size() > 1) {
            CollectionsKt.sortWith($this$run, new TicketOrderComparator<>());
        }
        Level session = getLevel();
        AttendeeTicketList locationList6 = this.tickets;
        AttendanceLogList attendanceLogList = this.ticketLogs;
        PlatoApp platoApp = this.organisation;
        if (platoApp == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
        this.adapter = new TicketsAdapter(this, session, locationList6, attendanceLogList, platoApp, this.selectedLocationId);
        RecyclerView list = (RecyclerView) findCachedView(ResourceIds.list);
        Intrinsics.checkNotNull(list);
        list.setLayoutManager(layoutManager);
        RecyclerView list2 = (RecyclerView) findCachedView(ResourceIds.list);
        Intrinsics.checkNotNull(list2);
        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size.
        list2.setHasFixedSize(true);
        RecyclerView list3 = (RecyclerView) findCachedView(ResourceIds.list);
        Intrinsics.checkNotNull(list3);
        TicketsAdapter ticketsAdapter = this.adapter;
        Intrinsics.checkNotNull(ticketsAdapter);
        list3.setAdapter(wrapAdapter(ticketsAdapter));
    }

    /**
     * Loads tickets through loadTickets, then the selected location's logs, and rebuilds the list
     * at most once for both. An empty ticket response leaves the list and logs untouched and skips
     * the log request; failures of either request are ignored. Example: with 0 tickets held and 3
     * returned, recalc becomes true, so the list is rebuilt even if the logs are unchanged.
     */
    private final void fetchTickets() {
        TicketRepository ticketRepository = this.ticketsService;
        if (ticketRepository != null) {
            ticketRepository.loadTickets(new LoadCallback<AttendeeTicketList>() {
                @Override
                public void onSuccess(AttendeeTicketList response) {
                    Intrinsics.checkNotNullParameter(response, "data");
                    if (!response.isEmpty()) {
                        // set when the tickets or their logs changed, so the list is rebuilt once
                        Ref.BooleanRef recalc = new Ref.BooleanRef();
                        // A holder object is needed because the inner log callback changes this
                        // value, and Java lets an anonymous class change a captured local only
                        // through a mutable object.
                        recalc.element = false;
                        // Equality, not identity, decides; an equal list that is a new object is
                        // not stored.
                        if (!Intrinsics.areEqual(TMTicketsActivity.access$getTickets$p(TMTicketsActivity.this), response)) {
                            TMTicketsActivity.access$setTickets$p(TMTicketsActivity.this, response);
                            recalc.element = true;
                        }
                        // Requested even when the tickets are unchanged, so new logs alone can
                        // still trigger a rebuild.
                        TMTicketsActivity.access$getTicketLogsService$p(TMTicketsActivity.this).fetchLogsForLocation(TMTicketsActivity.this.selectedLocationId, new LoadCallback<AttendanceLogList>() {
                            @Override
                            public void onSuccess(AttendanceLogList response) {
                                Intrinsics.checkNotNullParameter(response, "data");
                                if (!Intrinsics.areEqual(TMTicketsActivity.access$getTicketLogs$p(TMTicketsActivity.this), response)) {
                                    TMTicketsActivity.access$setTicketLogs$p(TMTicketsActivity.this, response);
                                    recalc.element = true;
                                }
                                if (recalc.element) {
                                    TMTicketsActivity.access$refreshList(TMTicketsActivity.this);
                                }
                            }

                            @Override
                            public void onFailure(List<String> list) {
                            }
                        });
                    }
                }

                @Override
                public void onFailure(List<String> list) {
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicketsService");
            throw null;
        }
    }

    /**
     * Requests published tickets for the level built from the default platform id and the
     * organisation's domain and id, using the query CurrentUser derives for that level. Success
     * clears ticketsFetching, chains into fetchTicketLogsFor with the same level and toasts the
     * count when any came back. Failure clears the flag and hides the indicator.
     */
    private final void fetchTicketsFromServer() {
        Level.Factory factory = Level.factory;
        String platformId = AppConfig.INSTANCE.getDefaultLevel().getPlatformId();
        PlatoApp platoApp = this.organisation;
        if (platoApp != null) {
            String domainId = platoApp.getDomainId();
            PlatoApp platoApp2 = this.organisation;
            if (platoApp2 != null) {
                Level session = factory.create(platformId, domainId, platoApp2.getId());
                // Example: two quick onResume calls issue a single request, because the second
                // sees the flag still set.
                if (!this.ticketsFetching) {
                    this.ticketsFetching = true;
                    MaterialProgressBar data_fetch_indicator = (MaterialProgressBar) findCachedView(ResourceIds.data_fetch_indicator);
                    Intrinsics.checkNotNullExpressionValue(data_fetch_indicator, "data_fetch_indicator");
                    // Shown here and hidden when the log fetch that follows ends, or when this request fails.
                    data_fetch_indicator.setVisibility(View.VISIBLE);
                    TicketRepository ticketRepository = this.ticketsService;
                    if (ticketRepository != null) {
                        ticketRepository.loadPublishedTickets(CurrentUser.INSTANCE.getTicketsQuery(this, session), new LoadCallback<AttendeeTicketList>() {
                            @Override
                            public void onSuccess(AttendeeTicketList response) {
                                Intrinsics.checkNotNullParameter(response, "data");
                                TMTicketsActivity.access$setTicketsFetching$p(TMTicketsActivity.this, false);
                                // The tickets just loaded are not put in the list here; the list
                                // picks them up when the log fetch succeeds and calls
                                // fetchTickets.
                                TMTicketsActivity.access$fetchTicketLogs(TMTicketsActivity.this, session);
                                if (!response.isEmpty()) {
                                    // Example toast: "3 new tickets loaded".
                                    ToastUtils.show(TMTicketsActivity.this, String.valueOf(response.size()) + " new tickets loaded");
                                }
                            }

                            @Override
                            public void onFailure(List<String> list) {
                                TMTicketsActivity.access$setTicketsFetching$p(TMTicketsActivity.this, false);
                                MaterialProgressBar data_fetch_indicator = (MaterialProgressBar) TMTicketsActivity.this.findCachedView(ResourceIds.data_fetch_indicator);
                                Intrinsics.checkNotNullExpressionValue(data_fetch_indicator, "data_fetch_indicator");
                                data_fetch_indicator.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("tmTicketsService");
                        throw null;
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("organisation");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
    }

    /**
     * Downloads attendance logs for the given level and this device, guarded by
     * ticketLogsFetching. Success hides the progress bar, clears the flag, starts runLogSync to
     * upload local logs and reloads the list through fetchTickets. Failure only hides the bar and
     * clears the flag. If a log request is already running, the call returns at once and leaves
     * the bar as it is.
     */
    private final void fetchTicketLogsFor(Level session) {
        if (!this.ticketLogsFetching) {
            this.ticketLogsFetching = true;
            TicketSync ticketSync = this.ticketLogsService;
            if (ticketSync != null) {
                // A null level throws NullPointerException before any request is made.
                Intrinsics.checkNotNull(session);
                ticketSync.fetchTicketLogs(CurrentUser.INSTANCE.getTicketLogsQuery(this, session), CurrentUser.INSTANCE.getDeviceId(this), new LoadCallback<AttendanceLogList>() {
                    @Override
                    public void onSuccess(AttendanceLogList response) {
                        Intrinsics.checkNotNullParameter(response, "data");
                        MaterialProgressBar data_fetch_indicator = (MaterialProgressBar) TMTicketsActivity.this.findCachedView(ResourceIds.data_fetch_indicator);
                        Intrinsics.checkNotNullExpressionValue(data_fetch_indicator, "data_fetch_indicator");
                        data_fetch_indicator.setVisibility(View.INVISIBLE);
                        TMTicketsActivity.access$setTicketLogsFetching$p(TMTicketsActivity.this, false);
                        TMTicketsActivity.access$startLogSync(TMTicketsActivity.this);
                        TMTicketsActivity.access$refreshTickets(TMTicketsActivity.this);
                        // Example toast: "5 new ticket logs loaded".
                        if (!response.isEmpty()) {
                            ToastUtils.show(TMTicketsActivity.this, String.valueOf(response.size()) + " new ticket logs loaded");
                        }
                    }

                    @Override
                    public void onFailure(List<String> list) {
                        MaterialProgressBar data_fetch_indicator = (MaterialProgressBar) TMTicketsActivity.this.findCachedView(ResourceIds.data_fetch_indicator);
                        Intrinsics.checkNotNullExpressionValue(data_fetch_indicator, "data_fetch_indicator");
                        data_fetch_indicator.setVisibility(View.INVISIBLE);
                        TMTicketsActivity.access$setTicketLogsFetching$p(TMTicketsActivity.this, false);
                    }
                });
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
                throw null;
            }
        }
    }

    /**
     * The order matters. selectOrganisation re-reads the organisation from the sub-organisation
     * list, and updateSelectedLocation needs that organisation's locations. fetchTickets then uses
     * the resulting location id for its log request, and the server fetch runs last.
     */
    private final void refreshData() {
        PlatoApp platoApp = this.organisation;
        if (platoApp != null) {
            selectOrganisation(platoApp.getId());
            updateSelectedLocation();
            fetchTickets();
            fetchTicketsFromServer();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("organisation");
        throw null;
    }

    /**
     * Builds a fresh OrganisationFeature under the level's parent and stores the first
     * sub-organisation whose id equals the given one. areEqual treats two nulls as equal, so a
     * null id matches a sub-organisation with a null id. With no match, checkNotNull throws
     * NullPointerException and organisation keeps its old value.
     */
    private final void selectOrganisation(String organisationId) {
        this.subOrganisationsService = new OrganisationFeature(this, getLevel().getParentId(), getLevel());
        OrganisationFeature organisationFeature = this.subOrganisationsService;
        if (organisationFeature != null) {
            PlatoApp match = null;
            // Linear scan that stops at the first matching id.
            Iterator<PlatoApp> it = organisationFeature.getSubOrganisations().iterator();
            while (true) {
                if (it.hasNext()) {
                    PlatoApp element = it.next();
                    if (Intrinsics.areEqual(element.getId(), organisationId)) {
                        match = element;
                        break;
                    }
                } else {
                    break;
                }
            }
            PlatoApp selected = match;
            Intrinsics.checkNotNull(selected);
            this.organisation = selected;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
        throw null;
    }

    /**
     * Builds the same level as fetchTicketsFromServer and reads the location id CurrentUser has
     * stored for it. It then looks that id up among the organisation's locations. A found location
     * sets selectedLocationId and shows its title. A null stored id, or one not found, sets "" and
     * shows "None".
     */
    private final void updateSelectedLocation() {
        CurrentUser currentUser = CurrentUser.INSTANCE;
        Level.Factory factory = Level.factory;
        String platformId = AppConfig.INSTANCE.getDefaultLevel().getPlatformId();
        PlatoApp platoApp = this.organisation;
        if (platoApp != null) {
            String domainId = platoApp.getDomainId();
            PlatoApp platoApp2 = this.organisation;
            if (platoApp2 != null) {
                Level level = factory.create(platformId, domainId, platoApp2.getId());
                String locationId = currentUser.getSelectedLocationId(this, level);
                if (locationId != null) {
                    PlatoApp platoApp3 = this.organisation;
                    if (platoApp3 != null) {
                        NamedLocation location = platoApp3.getLocations().findById(locationId);
                        if (location != null) {
                            String id = location.getId();
                            // A found location whose id is null throws NullPointerException here.
                            Intrinsics.checkNotNull(id);
                            this.selectedLocationId = id;
                            TextView selected_location = (TextView) findCachedView(ResourceIds.selected_location);
                            Intrinsics.checkNotNullExpressionValue(selected_location, "selected_location");
                            selected_location.setText(location.getTitle());
                            return;
                        }
                        this.selectedLocationId = "";
                        TextView selected_location2 = (TextView) findCachedView(ResourceIds.selected_location);
                        Intrinsics.checkNotNullExpressionValue(selected_location2, "selected_location");
                        selected_location2.setText("None");
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("organisation");
                    throw null;
                }
                this.selectedLocationId = "";
                TextView selected_location3 = (TextView) findCachedView(ResourceIds.selected_location);
                Intrinsics.checkNotNullExpressionValue(selected_location3, "selected_location");
                selected_location3.setText("None");
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("organisation");
        throw null;
    }

    // uploads unsynced ticket logs in the background and reloads the tickets when any were sent
    private final void runLogSync() {
        // The upload count returned by doAsync is what onResult receives; nothing runs until
        // create().start() at the end.
        AsyncJob.AsyncJobBuilder task = new AsyncJob.AsyncJobBuilder<>();
        task.doInBackground(new AsyncJob.AsyncAction<Integer>() {
            @Override
            public final Integer doAsync() {
                return TMTicketsActivity.access$getTicketLogsService$p(TMTicketsActivity.this).uploadUnsynced();
            }
        });
        task.doWhenFinished(new AsyncJob.AsyncResultAction<Object>() {
            @Override
            public final void onResult(Object result) {
                // Example: a null or 0 result does nothing, while 2 reloads the tickets and toasts
                // "2 Ticket Logs synced".
                if (result != null && ((Integer) result).intValue() > 0) {
                    TMTicketsActivity.access$refreshTickets(TMTicketsActivity.this);
                    ToastUtils.show(TMTicketsActivity.this, result + " Ticket Logs synced");
                }
            }
        });
        task.create().start();
    }

    /**
     * Wires the search bar and the three header actions. Runs once from the base class's
     * onPostCreate, before the first onResume.
     */
    @Override
    public void initData() {
        this.searchBar = new SearchController();
        SearchController $this$run = this.searchBar;
        Intrinsics.checkNotNull($this$run);
        $this$run.attach(this, (RelativeLayout) findCachedView(ResourceIds.container), getThemer(), false, null, new SearchListener() {
            @Override
            protected void onClear() {
                // Until the first list build there is no adapter, so a query cleared or typed
                // before then is not applied.
                if (TMTicketsActivity.this.adapter != null) {
                    TicketsAdapter ticketsAdapter = TMTicketsActivity.this.adapter;
                    Intrinsics.checkNotNull(ticketsAdapter);
                    ticketsAdapter.filter("");
                }
            }

            @Override
            protected void onSearch(String s) {
                Intrinsics.checkNotNullParameter(s, "s");
                if (TMTicketsActivity.this.adapter != null) {
                    TicketsAdapter ticketsAdapter = TMTicketsActivity.this.adapter;
                    Intrinsics.checkNotNull(ticketsAdapter);
                    ticketsAdapter.filter(s);
                }
            }

            @Override
            protected void onOpen() {
            }
        });
        ((ImageView) findCachedView(ResourceIds.settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TicketMasterBaseActivity activity = TMTicketsActivity.this;
                Intent intent = new Intent(activity, TMSettingsActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putLevel(TMTicketsActivity.access$getSession$p(TMTicketsActivity.this));
                builder.putString("organisation_id", TMTicketsActivity.access$getOrganisation$p(TMTicketsActivity.this).getId());
                builder.build();
                // Request code 1018 is the one onActivityResult checks to close this screen when
                // settings returns RESULT_OK.
                TMTicketsActivity.this.startActivityForResult(intent, 1018);
            }
        });
        ((ImageButton) findCachedView(ResourceIds.scan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TicketMasterBaseActivity activity = TMTicketsActivity.this;
                Intent intent = new Intent(activity, TMOrganiserScanActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putLevel(TMTicketsActivity.access$getSession$p(TMTicketsActivity.this));
                builder.putString("organisation_id", TMTicketsActivity.access$getOrganisation$p(TMTicketsActivity.this).getId());
                // The scan and create screens receive the current location id, which is "" when no
                // location is selected.
                builder.putString("location_id", TMTicketsActivity.this.selectedLocationId);
                builder.build();
                TMTicketsActivity.this.startActivity(intent);
            }
        });
        ((TextView) findCachedView(ResourceIds.new_attendee)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TicketMasterBaseActivity activity = TMTicketsActivity.this;
                Intent intent = new Intent(activity, TMCreateTicketActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putLevel(TMTicketsActivity.access$getSession$p(TMTicketsActivity.this));
                builder.putString("organisation_id", TMTicketsActivity.access$getOrganisation$p(TMTicketsActivity.this).getId());
                builder.putString("location_id", TMTicketsActivity.this.selectedLocationId);
                builder.build();
                // Request code 1017 gets no special handling in onActivityResult; returning here
                // still reloads through onResume.
                TMTicketsActivity.this.startActivityForResult(intent, 1017);
            }
        });
    }

    /**
     * Applies theme colours to the header texts, settings icon, new-attendee text, progress bar
     * and scan button, after the base class has set the status bar colour. It reads organisation,
     * so it relies on onCreate having selected it.
     */
    @Override
    public void refresh() {
        super.refresh();
        ColorTheme themer = getThemer();
        RelativeLayout big_container = (RelativeLayout) findCachedView(ResourceIds.big_container);
        Intrinsics.checkNotNullExpressionValue(big_container, "big_container");
        themer.applyTheme(big_container, new ArrayList(), CollectionsKt.listOf((TextView) findCachedView(ResourceIds.event_name), (TextView) findCachedView(ResourceIds.selected_location)));
        ((ImageView) findCachedView(ResourceIds.settings)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.modal_settings, getThemer().accentColor()));
        ((TextView) findCachedView(ResourceIds.new_attendee)).setTextColor(getThemer().accentColor());
        MaterialProgressBar data_fetch_indicator = (MaterialProgressBar) findCachedView(ResourceIds.data_fetch_indicator);
        Intrinsics.checkNotNullExpressionValue(data_fetch_indicator, "data_fetch_indicator");
        // The progress bar uses the accent colour at half alpha.
        data_fetch_indicator.setIndeterminateTintList(ColorStateList.valueOf(ImageUtils.withAlpha(getThemer().accentColor(), 0.5f)));
        TextView event_name = (TextView) findCachedView(ResourceIds.event_name);
        Intrinsics.checkNotNullExpressionValue(event_name, "event_name");
        PlatoApp platoApp = this.organisation;
        if (platoApp != null) {
            event_name.setText(platoApp.getName());
            getThemer().styleButtons(CollectionsKt.listOf((ImageButton) findCachedView(ResourceIds.scan)));
            ((ImageButton) findCachedView(ResourceIds.scan)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.qr_selected, getThemer().secondaryColor()));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("organisation");
        throw null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, or any other request code, keeps this screen
        // open.
        if (requestCode == 1018 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Reads organisation_id from the launching intent, selects that organisation and creates the
     * ticket and log services for it. Missing extras or an unknown id throw, so the screen cannot
     * start without a matching organisation_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_tickets);
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        setExtras(intent.getExtras());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        String organisationId = extras.getString("organisation_id");
        Level session = getLevel();
        new AuthorManager(this, session);
        // Must run before the services are built, since both take the selected organisation.
        selectOrganisation(organisationId);
        PlatoApp platoApp = this.organisation;
        if (platoApp != null) {
            this.ticketsService = new TicketRepository(platoApp, this, getLevel());
            PlatoApp platoApp2 = this.organisation;
            if (platoApp2 != null) {
                this.ticketLogsService = new TicketSync(platoApp2, this, getLevel());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("organisation");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
    }

    @Override
    protected void onResume() {
        // Every resume reloads, including the first one after onCreate and each return from the
        // settings, scan or create screens.
        super.onResume();
        refreshData();
    }

    @Override
    public void initViews() {
    }

    // caches view lookups by id
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null lookup is stored too, but get returns null for it again, so a missing id is
        // searched with findViewById on every call.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * Rebuilds the whole list; fetchTickets uses it when its data changed.
     */
    public static final void access$refreshList(TMTicketsActivity $this) {
        $this.setupRecyclerView();
    }

    public static final TicketsAdapter access$getAdapter$p(TMTicketsActivity $this) {
        return $this.adapter;
    }

    /**
     * Returns the inherited level, passed as the session to the screens this one launches.
     */
    public static final Level access$getSession$p(TMTicketsActivity $this) {
        return $this.getLevel();
    }

    public static final PlatoApp access$getOrganisation$p(TMTicketsActivity $this) {
        PlatoApp platoApp = $this.organisation;
        if (platoApp != null) {
            return platoApp;
        }
        Intrinsics.throwUninitializedPropertyAccessException("organisation");
        throw null;
    }

    public static final String access$getSelectedLocationId$p(TMTicketsActivity $this) {
        return $this.selectedLocationId;
    }

    public static final AttendanceLogList access$getTicketLogs$p(TMTicketsActivity $this) {
        return $this.ticketLogs;
    }
}
