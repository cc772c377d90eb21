/*
 * Shows the free meeting slots of one user, a month at a time, and lets the viewer ask for a slot
 * or dial that user's assistant. onCreate reads the user and an optional requestor from the
 * arguments. onContentShown fetches the user's slots, then the user's existing slot requests, and
 * stores them in availableSlots and events. loadProfile then fills the header and picks a start
 * date, and renderSlots filters the slots for the selected month and rebuilds the sticky grid. The
 * arrow buttons move selectedDate by one month and render again. When a requestor is present, the
 * request button waits for a result that can finish the host activity.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.AppointmentList;
import io.aida.plato.models.MeetingList;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.SlotRequestRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.ui.recycler.RecyclerViews;
import io.aida.plato.ui.recycler.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Every view lookup goes through _$_findCachedViewById, so the cache must be cleared whenever the
 * view hierarchy is destroyed, which onDestroyView does.
 */
public final class SelectSlotsFragment extends StarterFragment {
    /**
     * Null unless the arguments carry a "requestor" entry. When set, it is the person shown in the
     * header, and the screen offers new slots instead of requesting one.
     */
    private User requestor;
    /**
     * Parsed from the required "user" argument in onCreate. It is the person whose slots and slot
     * requests are fetched and whose assistant phone is used.
     */
    private User user;
    private SlotRequestRepository slotRequestsService;
    private HashMap _$_findViewCache;
    /**
     * Both lists start empty, so a render before the fetch finishes shows the empty-state card
     * instead of failing on null.
     */
    private MeetingList availableSlots = new MeetingList();
    private AppointmentList events = new AppointmentList();
    /**
     * The date whose month is displayed. Only its month and year show in the header, but the full
     * date is passed to filterAvailable and sent as min_date.
     */
    private LocalDate selectedDate;

    /**
     * This start date is short-lived, because loadProfile replaces it with the first available day
     * or today.
     */
    public SelectSlotsFragment() {
        // Start on the first day of the current month.
        LocalDate today = LocalDate.now();
        int year = today.getYear();
        LocalDate now = LocalDate.now();
        // Day 1 is always valid, so later whole-month steps never start from a clamped day.
        this.selectedDate = LocalDate.of(year, now.getMonthValue(), 1);
    }

    /**
     * Uses the requestor if there is one and falls back to the user. Then it resets selectedDate
     * and re-renders, so each call jumps the view back to the earliest day in availableSlots.
     */
    private final void loadProfile() {
        User shownUser = this.requestor;
        if (shownUser == null) {
            shownUser = this.user;
        }
        // A missing or blank photo URL loads the bundled default drawable instead, so the image
        // view never keeps a stale photo.
        if (StringUtils.isPresent(shownUser != null ? shownUser.getPhotoUrl() : null)) {
            Picasso.get().load(shownUser != null ? shownUser.getPhotoUrl() : null).into((CircleImageView) _$_findCachedViewById(ResourceIds.profile_image));
        } else {
            Picasso.get().load(R.drawable.profile_default).into((CircleImageView) _$_findCachedViewById(ResourceIds.profile_image));
        }
        TextView profileName = (TextView) _$_findCachedViewById(ResourceIds.profile_name);
        profileName.setText(shownUser != null ? shownUser.getFullName() : null);
        ArrayList<LocalDate> days = this.availableSlots.getDays();
        // With no slots at all, the view opens on today's month, and renderSlots then shows the
        // empty-state card.
        if (days.size() != 0) {
            this.selectedDate = days.get(0);
        } else {
            this.selectedDate = LocalDate.now();
        }
        renderSlots();
    }

    /**
     * Rebuilds the whole grid on every call, whether from a load or from a month arrow. The header
     * text uses the pattern "MMM - y", which gives the English short month name, a dash and the
     * year.
     */
    private final void renderSlots() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMM - y", Locale.ENGLISH);
        // The filtered list depends on both the selected date and the slot requests in events, so
        // it must be recomputed after either one changes.
        MeetingList filterAvailable = this.availableSlots.filterAvailable(this.selectedDate, this.events);
        TextView dateText = (TextView) _$_findCachedViewById(ResourceIds.date_text);
        dateText.setText(formatter.format(this.selectedDate));
        // The assistant phone container is shown when there are no slots at all, or when every
        // filtered slot is done, and only if the user has an assistant phone. When slots remain
        // open, its visibility is left as it was.
        if (filterAvailable.isEmpty()) {
            RelativeLayout noSlotsCard = (RelativeLayout) _$_findCachedViewById(ResourceIds.no_slots_available_card);
            noSlotsCard.setVisibility(View.VISIBLE);
            if (StringUtils.isPresent(this.user.getAssistantPhone())) {
                LinearLayout assistantPhone = (LinearLayout) _$_findCachedViewById(ResourceIds.assistant_phone_container);
                assistantPhone.setVisibility(View.VISIBLE);
            } else {
                LinearLayout assistantPhone = (LinearLayout) _$_findCachedViewById(ResourceIds.assistant_phone_container);
                assistantPhone.setVisibility(View.GONE);
            }
        } else {
            RelativeLayout noSlotsCard = (RelativeLayout) _$_findCachedViewById(ResourceIds.no_slots_available_card);
            noSlotsCard.setVisibility(View.GONE);
            if (filterAvailable.allDone()) {
                if (StringUtils.isPresent(this.user.getAssistantPhone())) {
                    LinearLayout assistantPhone = (LinearLayout) _$_findCachedViewById(ResourceIds.assistant_phone_container);
                    assistantPhone.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout assistantPhone = (LinearLayout) _$_findCachedViewById(ResourceIds.assistant_phone_container);
                    assistantPhone.setVisibility(View.GONE);
                }
            }
        }
        LinearLayout bottomBar = (LinearLayout) _$_findCachedViewById(ResourceIds.bottom_bar);
        bottomBar.setVisibility(View.VISIBLE);
        FragmentActivity activity = requireActivity();
        // The adapter gets the filtered slots, the user, the requestor and the events, so it can
        // mark each slot against the existing requests.
        RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> calendarSlotsAdapter = new CalendarSlotsAdapter(activity, getLevel(), this.user, filterAvailable, this.events, this.requestor);
        // Three columns per row, with a sticky header above each group.
        StickyHeaderGridLayoutManager stickyHeaderGridLayoutManager = new StickyHeaderGridLayoutManager(3);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ResourceIds.list);
        recyclerView.setLayoutManager(stickyHeaderGridLayoutManager);
        ((RecyclerView) _$_findCachedViewById(ResourceIds.list)).setHasFixedSize(false);
        ((RecyclerView) _$_findCachedViewById(ResourceIds.list)).setAdapter(calendarSlotsAdapter);
        // The list is reset and its children removed, then the same layout manager and adapter are
        // attached again, this time with a fixed size.
        RecyclerViews.reset((RecyclerView) _$_findCachedViewById(ResourceIds.list));
        ((RecyclerView) _$_findCachedViewById(ResourceIds.list)).removeAllViews();
        ((RecyclerView) _$_findCachedViewById(ResourceIds.list)).setLayoutManager(stickyHeaderGridLayoutManager);
        ((RecyclerView) _$_findCachedViewById(ResourceIds.list)).setHasFixedSize(true);
        ((RecyclerView) _$_findCachedViewById(ResourceIds.list)).setAdapter(calendarSlotsAdapter);
        RecyclerView recyclerView6 = (RecyclerView) _$_findCachedViewById(ResourceIds.list);
        // Two density-independent pixels are converted to pixels for the current screen, for
        // example 2 dp becomes 6 px on a 3x display.
        int spacing = ImageUtils.dpToPx(getContext(), 2);
        recyclerView6.addItemDecoration(new SpacingItemDecoration(spacing));
        calendarSlotsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews2() {
        // Runs before any data arrives, so this first render uses the empty lists and opens on
        // today's month.
        loadProfile();
        fadeOutProgress();
    }

    @Override
    public void onContentShown() {
        // The overlay covers the screen until the first fetch answers. Both outcomes of that fetch
        // hide it again.
        RelativeLayout loadingOverlay = (RelativeLayout) _$_findCachedViewById(ResourceIds.loading_overlay);
        loadingOverlay.setVisibility(View.VISIBLE);
        ((ProgressWheel) _$_findCachedViewById(ResourceIds.progress_wheel)).spin();
        UserApi userService = getUserService();
        userService.fetchSlots(this.user, new LoadCallback<MeetingList>() {
            @Override
            public void onFailure(List<String> errors) {
                // Callbacks can arrive after the view is gone, and then every cached lookup would
                // return null, so each callback returns early.
                if (!SelectSlotsFragment.this.isViewReady()) {
                    return;
                }
                RelativeLayout overlay = (RelativeLayout) SelectSlotsFragment.this._$_findCachedViewById(ResourceIds.loading_overlay);
                overlay.setVisibility(View.GONE);
                ToastUtils.show(SelectSlotsFragment.this.getActivity(), SelectSlotsFragment.this.getTranslator().getString("appointment.message.loading_slots_error"));
            }

            @Override
            public void onSuccess(MeetingList allSlots) {
                if (!SelectSlotsFragment.this.isViewReady()) {
                    return;
                }
                RelativeLayout overlay = (RelativeLayout) SelectSlotsFragment.this._$_findCachedViewById(ResourceIds.loading_overlay);
                overlay.setVisibility(View.GONE);
                // The slots are stored right away, but nothing is rendered until the second fetch
                // brings the requests. If that fetch fails, only a toast appears and the grid
                // keeps its previous content.
                SelectSlotsFragment.this.availableSlots = allSlots;
                // Requests are loaded for the shown user's id, not the requestor's.
                SelectSlotsFragment.this.slotRequestsService.getUserSlotRequests(SelectSlotsFragment.this.user.getId(), new LoadCallback<AppointmentList>() {
                    @Override
                    public void onSuccess(AppointmentList data) {
                        if (SelectSlotsFragment.this.isViewReady()) {
                            SelectSlotsFragment.this.events = data;
                            // Rendering goes through loadProfile rather than renderSlots, so a
                            // refresh also resets selectedDate to the first available day.
                            SelectSlotsFragment.this.loadProfile();
                        }
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                        if (SelectSlotsFragment.this.isViewReady()) {
                            ToastUtils.show(SelectSlotsFragment.this.getActivity(), SelectSlotsFragment.this.getTranslator().getString("appointment.message.loading_slots_error"));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void refresh(ComponentEvent event) {
        // A component event triggers a full reload: overlay, both fetches and a new render.
        onContentShown();
    }

    @Override
    public void initData() {
        ((ImageView) _$_findCachedViewById(ResourceIds.prev_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The threeten minusMonths keeps the day where it can and clamps it otherwise. For
                // example, day 31 minus one month becomes day 30 in a 30-day month.
                SelectSlotsFragment.this.selectedDate = SelectSlotsFragment.this.selectedDate.minusMonths(1L);
                SelectSlotsFragment.this.renderSlots();
            }
        });
        ((ImageView) _$_findCachedViewById(ResourceIds.next_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectSlotsFragment.this.selectedDate = SelectSlotsFragment.this.selectedDate.plusMonths(1L);
                SelectSlotsFragment.this.renderSlots();
            }
        });
        ((LinearLayout) _$_findCachedViewById(ResourceIds.assistant_phone_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The number is checked again at click time, because a hidden container could
                // still hold a listener.
                if (StringUtils.isPresent(SelectSlotsFragment.this.user.getAssistantPhone())) {
                    // ACTION_DIAL only opens the dialer with the number filled in. It does not
                    // place the call, so no call permission is needed.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + SelectSlotsFragment.this.user.getAssistantPhone()));
                    Activity activity = SelectSlotsFragment.this.getActivity();
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                }
            }
        });
        ((Button) _$_findCachedViewById(ResourceIds.request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The modal activity gets the level, the user and the requestor, each as a string,
                // plus the selected date as the earliest date it should offer.
                Intent intent = new Intent(SelectSlotsFragment.this.getContext(), NewSlotModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putLevel(SelectSlotsFragment.this.getLevel());
                builder.putString("user", SelectSlotsFragment.this.user.toString());
                JsonModel requestorModel = SelectSlotsFragment.this.requestor;
                // A null requestor is passed as a null extra instead of being left out.
                builder.putString("requestor", requestorModel != null ? requestorModel.toString() : null);
                builder.putString("min_date", io.aida.plato.util.NiceDateUtil.toDayMonthYear(SelectSlotsFragment.this.selectedDate));
                builder.build();
                // A requestor's slot offer closes this screen once it succeeds.
                if (SelectSlotsFragment.this.requestor != null) {
                    FragmentActivity hostActivity = SelectSlotsFragment.this.getActivity();
                    if (hostActivity != null) {
                        // Request code 1019 must match the check in onActivityResult. A plain
                        // startActivity would never deliver that result.
                        hostActivity.startActivityForResult(intent, 1019);
                        return;
                    }
                }
                // Request mode, or a requestor with no attached activity, starts the modal without
                // waiting for a result.
                Activity activity = SelectSlotsFragment.this.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initViews() {
        // Only resets the list here. The adapter is attached later by renderSlots.
        RecyclerViews.reset((RecyclerView) _$_findCachedViewById(ResourceIds.list));
    }

    @Override
    public void refresh() {
        ColorTheme themer = getThemer();
        View requireView = requireView();
        // Each call to getThemer returns the theme applied to one group of views, and each group's
        // text views are styled with it.
        themer.applyBackground(requireView);
        ColorTheme themer2 = getThemer();
        LinearLayout profileCard = (LinearLayout) _$_findCachedViewById(ResourceIds.profile_card);
        themer2.styleCard(profileCard, Arrays.asList((TextView) _$_findCachedViewById(ResourceIds.profile_name)), new ArrayList<>());
        ColorTheme themer3 = getThemer();
        LinearLayout loadingContainer = (LinearLayout) _$_findCachedViewById(ResourceIds.loading_container);
        themer3.styleContainer(loadingContainer, Arrays.asList((TextView) _$_findCachedViewById(ResourceIds.loading_text)), new ArrayList<>());
        ColorTheme themer4 = getThemer();
        LinearLayout bottomBar = (LinearLayout) _$_findCachedViewById(ResourceIds.bottom_bar);
        themer4.styleContainer(bottomBar, Arrays.asList((TextView) _$_findCachedViewById(ResourceIds.emergency_text)), new ArrayList<>());
        ColorTheme themer5 = getThemer();
        RelativeLayout dateContainer = (RelativeLayout) _$_findCachedViewById(ResourceIds.date_container);
        themer5.styleHeader(dateContainer);
        getThemer().styleButtons(CollectionsKt.listOf((Button) _$_findCachedViewById(ResourceIds.request)));
        ((TextView) _$_findCachedViewById(ResourceIds.date_text)).setTextColor(getThemer().getTextColor());
        getThemer().styleTexts(Arrays.asList((TextView) _$_findCachedViewById(ResourceIds.no_slots_available)), new ArrayList<>());
        ((ImageView) _$_findCachedViewById(ResourceIds.prev_date)).setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.previous_black, getThemer().getPrimaryColor()));
        ((ImageView) _$_findCachedViewById(ResourceIds.next_date)).setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.next_black, getThemer().getPrimaryColor()));
        ((ImageView) _$_findCachedViewById(ResourceIds.emergency_phone)).setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.phone_black_filled, getThemer().getTextColor()));
        ((ProgressWheel) _$_findCachedViewById(ResourceIds.progress_wheel)).setBarColor(getThemer().getPrimaryColor());
        TextView noSlotsText = (TextView) _$_findCachedViewById(ResourceIds.no_slots_available);
        noSlotsText.setText(getTranslator().getString("appointment.message.no_free_slots"));
        TextView emergencyText = (TextView) _$_findCachedViewById(ResourceIds.emergency_text);
        emergencyText.setText(getTranslator().getString("appointment.labels.emergency"));
        // Offer mode and request mode share the same button and differ only in this label and in
        // how its click starts the modal.
        if (this.requestor != null) {
            Button requestButton = (Button) _$_findCachedViewById(ResourceIds.request);
            requestButton.setText(getTranslator().getString("appointment.labels.offer_new_slot"));
            return;
        }
        Button requestButton = (Button) _$_findCachedViewById(ResourceIds.request);
        requestButton.setText(getTranslator().getString("appointment.labels.request_slot"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the screen open.
        if (requestCode == 1019 && resultCode == Activity.RESULT_OK) {
            // Only the request code used by the offer flow, together with RESULT_OK, closes the
            // host activity.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set and must carry a "user" JSON string. The "requestor" entry is
        // optional.
        Bundle arguments = getArguments();
        this.user = new User(JsonParser.INSTANCE.parseObject(arguments.getString("user")));
        String requestorJson = arguments.getString("requestor");
        if (requestorJson != null) {
            this.requestor = new User(JsonParser.INSTANCE.parseObject(requestorJson));
        }
        FragmentActivity requireActivity = requireActivity();
        // The repository is created here, so it exists before onContentShown's success callback
        // uses it.
        this.slotRequestsService = new SlotRequestRepository(requireActivity, getLevel());
    }

    /**
     * Memoizes findViewById per id. It returns null when the fragment has no view, without caching
     * anything. A lookup that finds nothing stores null, so that id is looked up again on the next
     * call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View fragmentView = getView();
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void clearCache() {
        // Dropping the cached views lets the next lookup bind to a newly inflated hierarchy
        // instead of the views of one that was destroyed.
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super.onDestroyView means no later lookup can return a view from the
        // destroyed layout.
        clearCache();
    }

    @Override
    protected int getLayoutResId() {
        // The layout must contain every id that this class looks up through ResourceIds.
        return R.layout.select_slots;
    }
}
