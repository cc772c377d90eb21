/*
 * Shows a month-by-month list of the user's calendar, merging meeting slots, slot requests and
 * calendar events into one sticky-header RecyclerView. Opening the content calls loadCalendar,
 * which runs behind a login check, updates the month header and starts three independent loads.
 * Each load stores its result in a field and rebuilds the list through setUpRecycler. That rebuild
 * merges all three fields and keeps only items in the selected month. The previous and next arrows
 * move selectedDate by one month and repeat the load and rebuild, and views are looked up through
 * a per-view cache that is cleared when the view is destroyed.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.CalendarEvent;
import io.aida.plato.models.CalendarEvents;
import io.aida.plato.models.MeetingList;
import io.aida.plato.models.AppointmentList;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ItemListBuilder;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.SlotRepository;
import io.aida.plato.repository2.SlotRequestRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.NiceDateUtil;
import io.aida.plato.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

public final class MyCalendarFragment extends StarterFragment {

    /**
     * Maps a view id to the View found under the current root; it is created lazily and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;

    private SlotRepository slotsService;
    private SlotRequestRepository slotRequestsService;
    private ItemListBuilder calendarEventsService;

    private LinearLayoutManager layoutManager;

    private RecyclerView.ItemDecoration itemDecoration;

    private CalendarEventsAdapter adapter;

    /**
     * Always the first day of a month, because it starts at day 1 and only moves by whole months;
     * getMonthStart relies on this to get the month's start.
     */
    private LocalDate selectedDate = LocalDate.now().withDayOfMonth(1);

    /**
     * Starts empty, like events and slotRequests, so setUpRecycler can merge all three even before
     * any load has returned.
     */
    private MeetingList slots = new MeetingList();

    private CalendarEvents<CalendarEvent> events = new CalendarEvents<>();

    private AppointmentList slotRequests = new AppointmentList();

    // Upper bound of the slot requests query: last second of the selected month
    private long getMonthEnd() {
        // Sets the time first and then jumps to the last day, e.g. a 30-day month yields day 30 at
        // 23:59:59 in the device's time zone, converted to epoch seconds.
        return selectedDate.atTime(23, 59, 59).withDayOfMonth(selectedDate.lengthOfMonth()).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private void loadCalendar() {
        // The action runs only when LoginGuard lets it through, so none of the three loads below
        // start otherwise.
        LoginGuard.requireLogin(getActivity(), getLevel(), new Action() {
            @Override
            public final void perform() {
                TextView monthText = (TextView) MyCalendarFragment.this.findCachedView(ResourceIds.month_text);
                monthText.setText(NiceDateUtil.toMonthYear(selectedDate));
                User user = MyCalendarFragment.this.getUserService().getCurrentUser();
                Button button;
                // The create-slot button is shown only when the user has a group flag and the
                // level's calendar settings enable slot creation; every other case hides it.
                if (user.hasAnyGroupFlag()) {
                    Level level = MyCalendarFragment.this.getLevel();
                    FragmentActivity activity = MyCalendarFragment.this.requireActivity();
                    if (level.getFeatures(activity).getSettings().getCalendar().isSlotCreationEnabled()) {
                        Button createSlot = (Button) MyCalendarFragment.this.findCachedView(ResourceIds.create_slot);
                        createSlot.setVisibility(View.VISIBLE);
                    } else {
                        button = (Button) MyCalendarFragment.this.findCachedView(ResourceIds.create_slot);
                        button.setVisibility(View.GONE);
                    }
                } else {
                    button = (Button) MyCalendarFragment.this.findCachedView(ResourceIds.create_slot);
                    button.setVisibility(View.GONE);
                }

                slotsService.listSlots(new LoadCallback<MeetingList>() {
                    @Override
                    public void onFailure(List<String> errorMessage) {
                        ToastUtils.showInfoToast(MyCalendarFragment.this.getActivity(), "Failed to load slots");
                    }

                    @Override
                    public void onSuccess(MeetingList data) {
                        // Skips the rebuild when the returned list equals what is already shown,
                        // avoiding a needless reset of the list. Unlike slot requests, this call
                        // is not tied to a month.
                        if (!Objects.equals(data, slots)) {
                            slots = data;
                            setUpRecycler();
                        }
                    }
                });

                // Captures the month at request time so a late response for a month the user has
                // already left is dropped instead of overwriting the current one.
                final LocalDate requestedMonth = selectedDate;
                slotRequestsService.getSlotRequestsBetween(getMonthStart(), getMonthEnd(), new LoadCallback<AppointmentList>() {
                    @Override
                    public void onFailure(List<String> errorMessage) {
                        ToastUtils.showInfoToast(MyCalendarFragment.this.getActivity(), "Failed to load slot requests");
                    }

                    @Override
                    public void onSuccess(AppointmentList data) {
                        if (requestedMonth.equals(selectedDate) && !Objects.equals(data, slotRequests)) {
                            slotRequests = data;
                            setUpRecycler();
                        }
                    }
                });

                // Events are replaced and redrawn on every success, without an equality check; a
                // failure is silently ignored and keeps the previous events.
                calendarEventsService.loadItems(new LoadCallback<CalendarEvents<CalendarEvent>>() {
                    @Override
                    public void onSuccess(CalendarEvents<CalendarEvent> data) {
                        events = data;
                        setUpRecycler();
                    }

                    @Override
                    public void onFailure(List<String> errorMessage) {}
                });
            }
        });
    }

    /**
     * Rebuilds the whole list from scratch each time one of the three loads completes or the month
     * changes.
     */
    private void setUpRecycler() {
        FragmentActivity context = getActivity();
        // Callbacks can arrive after the fragment is detached or its view is destroyed; without
        // this guard, requireActivity and the view lookups below would fail.
        if (context == null || getView() == null) {
            return;
        }
        layoutManager = new LinearLayoutManager(context);
        RecyclerView.ItemDecoration decoration = itemDecoration;
        // The old sticky-header decoration is removed first; otherwise each rebuild would stack
        // another decoration on the list.
        if (decoration != null) {
            ((RecyclerView) findCachedView(ResourceIds.list)).removeItemDecoration(decoration);
        }
        ((RecyclerView) findCachedView(ResourceIds.list)).removeAllViews();
        CalendarEvents slotItems = new CalendarEvents<>(slots);
        CalendarEvents requestItems = new CalendarEvents<>(slotRequests);
        // Concatenates slots, then slot requests, then events into one list. Order within a month
        // comes from this concatenation unless the adapter or filterByMonth reorders it.
        List allItems = kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.plus(slotItems, requestItems), events);
        CalendarEvents allItemList = new CalendarEvents<>(allItems);
        FragmentActivity activity = requireActivity();
        String monthYear = NiceDateUtil.toMonthYear(selectedDate);
        // Filters by the same month-year string shown in the header, so only items matching the
        // selected month reach the adapter.
        CalendarEvents monthItems = allItemList.filterByMonth(monthYear);
        Level level = getLevel();
        adapter = new CalendarEventsAdapter(activity, monthItems, level, null);
        RecyclerView list = (RecyclerView) findCachedView(ResourceIds.list);
        list.setLayoutManager(layoutManager);
        ((RecyclerView) findCachedView(ResourceIds.list)).setHasFixedSize(true);
        RecyclerView adapterList = (RecyclerView) findCachedView(ResourceIds.list);
        adapterList.setAdapter(wrapAdapter(adapter));
        // The decoration is built from the new adapter so its headers match the freshly filtered
        // items.
        itemDecoration = new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter);
        RecyclerView decoratedList = (RecyclerView) findCachedView(ResourceIds.list);
        decoratedList.addItemDecoration(itemDecoration);
        RecyclerView.Adapter listAdapter = adapter;
        listAdapter.notifyDataSetChanged();
    }

    // Lower bound of the slot requests query: start of the selected date's day
    private long getMonthStart() {
        return selectedDate.atStartOfDay().atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    @Override
    protected void initViews2() {
        fadeOutProgress();
    }

    @Override
    public void onContentShown() {
        loadCalendar();
    }

    @Override
    public void refresh(ComponentEvent event) {
        onContentShown();
    }

    @Override
    public void initData() {
        ((ImageView) findCachedView(ResourceIds.prev_month)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // selectedDate stays on day 1 after the shift. setUpRecycler runs right away so
                // the list shows the new month from the data already held. loadCalendar then
                // refreshes that data in the background.
                selectedDate = selectedDate.minusMonths(1L);
                loadCalendar();
                setUpRecycler();
            }
        });
        ((ImageView) findCachedView(ResourceIds.next_month)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectedDate = selectedDate.plusMonths(1L);
                loadCalendar();
                setUpRecycler();
            }
        });
        ((Button) findCachedView(ResourceIds.create_slot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the new-slot screen for the current user, carrying the level and a
                // "for_me" flag through IntentBuilder. Nothing starts if the fragment is no longer
                // attached to an activity.
                Intent intent = new Intent(MyCalendarFragment.this.getContext(), NewSlotModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(MyCalendarFragment.this.getLevel());
                builder.putExtra("for_me", true);
                builder.build();
                Activity activity = MyCalendarFragment.this.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Applies theme colours to the containers, the create-slot button and the month text, and
        // sets the button label from the localiser.
        ColorTheme themer = getThemer();
        RelativeLayout container = (RelativeLayout) findCachedView(ResourceIds.container);
        themer.styleGradientCard(container);
        getThemer().styleButtonsPlain(kotlin.collections.CollectionsKt.listOf((Button) findCachedView(ResourceIds.create_slot)));
        ColorTheme cardThemer = getThemer();
        RelativeLayout monthContainer = (RelativeLayout) findCachedView(ResourceIds.month_container);
        cardThemer.applyPrimaryCard(monthContainer);
        ((TextView) findCachedView(ResourceIds.month_text)).setTextColor(getThemer().accentColor());
        Button createSlot = (Button) findCachedView(ResourceIds.create_slot);
        createSlot.setText(getLocaliser().getString("new_slot.action"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws if the fragment is not yet attached. All three repositories are
        // built from the same activity and level and are used only later, from loadCalendar.
        FragmentActivity slotsActivity = requireActivity();
        Level slotsLevel = getLevel();
        slotsService = new SlotRepository(slotsActivity, slotsLevel);
        FragmentActivity requestsActivity = requireActivity();
        Level requestsLevel = getLevel();
        slotRequestsService = new SlotRequestRepository(requestsActivity, requestsLevel);
        FragmentActivity eventsActivity = requireActivity();
        Level eventsLevel = getLevel();
        calendarEventsService = new ItemListBuilder(eventsActivity, eventsLevel);
        getArguments();
    }

    /**
     * Looks a view up once and then serves it from viewCache. It returns null without caching when
     * the fragment has no root view. A null lookup result is stored but not treated as a hit, so
     * the next call searches again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void initViews() {}

    @Override
    public void clearCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache after the view hierarchy is torn down so a recreated view never
        // receives Views from the destroyed one.
        clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.my_calendar;
    }
}
