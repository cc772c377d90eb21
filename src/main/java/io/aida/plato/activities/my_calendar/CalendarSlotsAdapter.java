/*
 * Shows meeting slots in a sticky-header grid, with one section per date that has a header card
 * and one item per slot on that date. The constructor groups the slots by day and copies the map's
 * keys into allDates, so a section index maps to a date and then to that date's slot list. It also
 * collects the slot ids of the given appointments into requestIds, which both dimming and tap
 * handling use. Tapping a slot opens ConfirmMeetingModalActivity, or, when an invitee was given,
 * asks for confirmation and sends an invite through SlotRepository. Either path finishes the
 * activity once it goes ahead.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;

import io.aida.plato.Level;
import io.aida.plato.models.Appointment;
import io.aida.plato.models.Meeting;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.AppointmentList;
import io.aida.plato.models.MeetingList;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.SlotRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.ConfirmDialog;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import org.threeten.bp.LocalDate;

public final class CalendarSlotsAdapter extends StickyHeaderGridAdapter {

    private final ColorTheme helper;
    private final LayoutInflater inflater;

    private final Activity activity;
    private final Level level;
    private final User user;
    private final User invitee;
    /**
     * Per-date slot lists. Every date in allDates is a key here, so lookups through allDates in
     * getSectionItemCount and onBindItemViewHolder find a list.
     */
    private final TreeMap<LocalDate, MeetingList> groupedSlots;
    /**
     * Section index to date, in the key order of the map that groupByDay returns. It is copied
     * once, so later changes to groupedSlots do not change the sections.
     */
    private final List<LocalDate> allDates;
    /**
     * Slot ids of the appointments passed in. Only membership is checked, so duplicates do no
     * harm, and each contains call scans the whole list.
     */
    private final List<String> requestIds;
    private final AppointmentList slotRequests;

    public CalendarSlotsAdapter(Activity context, Level level, User user, MeetingList slots, AppointmentList slotRequests, User invitee) {
        this.activity = context;
        this.level = level;
        this.user = user;
        this.slotRequests = slotRequests;
        this.invitee = invitee;
        groupedSlots = slots.groupByDay();
        allDates = new ArrayList<>(groupedSlots.keySet());
        requestIds = new ArrayList<>();
        // Each appointment adds one slot id; an empty AppointmentList leaves requestIds empty, so
        // no slot is dimmed for a request.
        for(Appointment appointment: this.slotRequests) {
            requestIds.add(appointment.getSlotId());
        }

        inflater = LayoutInflater.from(activity);
        helper = new ColorTheme(activity, level);
        presenter = new LocalizedStringProvider(activity, level);
    }

    private LocalizedStringProvider presenter;

    protected final LocalizedStringProvider getPresenter() {
        return presenter;
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderGridAdapter.HeaderViewHolder viewHolder, int section) {

        DateViewHolder holder = (DateViewHolder)viewHolder;
        LocalDate date = allDates.get(section);
        // The header text is the long-date form of the section's date.
        String formatted = DateUtils.formatLongDate(date);

        holder.getTitleView().setText(formatted);
        // Today is detected by comparing formatted strings, so the today label shows when the
        // section date and LocalDate.now() format the same.
        if (Objects.equals(formatted, DateUtils.formatLongDate(LocalDate.now()))) {
            holder.getTodayView().setVisibility(View.VISIBLE);
        } else {
            holder.getTodayView().setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindItemViewHolder(StickyHeaderGridAdapter.ItemViewHolder viewHolder, int section, int offset) {

        SlotViewHolder holder = (SlotViewHolder)viewHolder;
        // Section picks the date and offset picks the slot within that date's list; offset stays
        // below getSectionItemCount for the same section.
        MeetingList slots = groupedSlots.get(allDates.get(section));
        Meeting slot = slots.get(offset);
        // The slot is stored on the holder because the click listener is registered once, when the
        // holder is created, and reads whichever slot was bound last.
        holder.setSlot(slot);
        // The title shows the slot's end time in 12-hour form.
        holder.getTitleView().setText(DateUtils.formatDateTime12(slot.getEndTime()));

        // Confirmed slots and slots with a pending request are dimmed
        if (holder.getSlot().isConfirmed()) {
            holder.getContainer().setAlpha(0.5f);
            holder.getTitleView().setAlpha(0.5f);
        } else {
            if (requestIds.contains(holder.getSlot().getId())) {
                holder.getContainer().setAlpha(0.5f);
                holder.getTitleView().setAlpha(0.5f);
            } else {
                holder.getContainer().setAlpha(1.0f);
                holder.getTitleView().setAlpha(1.0f);
            }
        }

    }

    @Override
    public StickyHeaderGridAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the grid attaches the returned view itself.
        View view = inflater.inflate(R.layout.event_date_item, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public StickyHeaderGridAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.slot, parent, false);

        return new SlotViewHolder(view);
    }

    @Override
    public int getSectionCount() {
        return allDates.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // Item count is the size of the slot list for that section's date.
        return groupedSlots.get(allDates.get(section)).size();
    }

    public final User getInvitee() {
        return invitee;
    }

    /**
     * Header holder for one date. It styles its card once, when it is created, not on each bind.
     */
    public final class DateViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {

        private TextView titleView;
        private TextView todayView;
        private LinearLayout cardLayout;

        public DateViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            cardLayout = itemView.findViewById(R.id.card_layout);
            todayView = itemView.findViewById(R.id.today);
            setupCard();
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final TextView getTodayView() {
            return todayView;
        }

        public final void setupCard() {
            helper.styleCard(cardLayout, Arrays.asList(titleView, todayView), new ArrayList<>());
            // Runs after styleCard and sets the card background to the theme's fallback color at
            // 0.95 alpha.
            cardLayout.setBackgroundColor(ImageUtils.withAlpha(helper.fallbackColor(), 0.95f));
        }
    }

    /**
     * Item holder for one slot; the slot it holds changes on each bind, while its views and click
     * listener stay fixed.
     */
    public final class SlotViewHolder extends StickyHeaderGridAdapter.ItemViewHolder implements View.OnClickListener {

        private Meeting slot;
        private View itemView;
        private TextView titleView;
        private final View container;

        public SlotViewHolder(final View view) {
            super(view);
            this.itemView = view;
            titleView = itemView.findViewById(R.id.title);
            container = itemView.findViewById(R.id.container);
            // The whole item view is the tap target, and taps go to onClick below.
            itemView.setOnClickListener(this);
            // Styles the container and title as a card once per holder.
            registerClickTarget();
        }

        public final Meeting getSlot() {
            return slot;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final View getContainer() {
            return container;
        }

        public final void setSlot(Meeting slot) {
            this.slot = slot;
        }

        public final void registerClickTarget() {
            helper.styleCardAll(container, Arrays.asList(titleView), new ArrayList<>());
        }

        @Override
        public void onClick(View v) {

            if (slot.isConfirmed()) {
                // A confirmed slot only opens when it belongs to one of the pending requests
                if (requestIds.contains(slot.getId())) {
                    Intent intent = new Intent(activity, ConfirmMeetingModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.setLevel(level);
                    builder.putExtra("user", user.toString());
                    // The matching appointment is looked up by slot id and passed as a string
                    // under "slot_request", in place of the slot itself.
                    builder.putExtra("slot_request", slotRequests.findSlot(slot.getId()).toString());
                    builder.build();
                    activity.startActivity(intent);
                    // The calendar screen closes once the modal starts.
                    activity.finish();
                }
            } else {
                // A non-null invitee switches taps on unconfirmed slots from opening the modal to
                // sending an invite.
                User invitee = getInvitee();
                if (invitee != null) {
                    // The message is the localized confirm text followed by a space, the invitee's
                    // full name and a question mark.
                    ConfirmDialog.show(
                            activity,
                            level,
                            getPresenter().getString("appointment.labels.invite"),
                            getPresenter().getString("appointment.message.confirm_invite") + " " + invitee.getFullName() + "?",
                            new LoadCallback(){
                                @Override
                                public void onSuccess(Object confirmed) {
                                    // The dialog's result arrives as an Object and is cast to
                                    // Boolean before being passed on.
                                    onConfirmed((Boolean) confirmed);
                                }

                                public void onConfirmed(boolean confirmed) {
                                    SlotRepository slotRepository = new SlotRepository(activity, level);
                                    // Invites the invitee to this slot through a new repository
                                    // built for the same activity and level; the third argument is
                                    // passed as null.
                                    slotRepository.inviteUser(
                                            slot,
                                            invitee.getId(),
                                            null,
                                            new IndexedCallback<Appointment>() {
                                                @Override
                                                public void onFailure(int statusCode, List<String> violations) {
                                                    // The app config is read from the level's database;
                                                    // a 400 status with validation enabled gets the
                                                    // validation message, and any other failure gets the
                                                    // generic error.
                                                    PlatoApp app = level.createDatabase(activity).getPlatoApp();
                                                    if ( statusCode == 400 && app.getAppConfig().isValidationEnabled()) {
                                                        ToastUtils.showInfoToast(activity, getPresenter().getString("appointment.message.validation_error_invite"));
                                                    } else {
                                                        ToastUtils.showInfoToast(activity, getPresenter().getString("appointment.message.error"));
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(int index, Appointment notification) {
                                                    ToastUtils.showErrorToast(activity, getPresenter().getString("appointment.message.invite_success"));
                                                    // After a successful invite the toast is shown and
                                                    // the screen closes.
                                                    activity.finish();
                                                }

                                            });
                                }

                                @Override
                                public void onFailure(List violations) {}
                            });

                } else {
                    // Without an invitee, an unconfirmed slot opens the modal with the user and
                    // the slot itself, then closes this screen.
                    Intent intent = new Intent(activity, ConfirmMeetingModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.setLevel(level);
                    builder.putExtra("user", user.toString());
                    builder.putExtra("slot", slot.toString());
                    builder.build();

                    activity.startActivity(intent);
                    activity.finish();
                }
            }

        }

    }

}
