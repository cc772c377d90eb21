/*
 * Shows who is in a live session, or a message saying the list is hidden, inside the given view.
 * start() runs once. It styles the message view, then either shows the "list disabled" text or
 * builds a RecyclerView. That RecyclerView is fed by the liveAttendees LiveData through an
 * elements Adapter with one CardElement presenter. The presenter gets three callbacks: one applies
 * theme colours to each card, one opens the user dialog on the fragment when a card is tapped, and
 * one fills the card with avatar, name, badge, optional fields and separator. The adapter field is
 * set when the builder attaches the list, and the card filler reads it to find the last row.
 */
package io.aida.plato.activities.nunify.agenda.sessiondetail;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.Level;
import io.aida.plato.R;
import io.aida.plato.activities.agenda.AgendaFeatureFlags;
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment;
import io.aida.plato.components.cards.CardElement;
import io.aida.plato.models.Session;
import io.aida.plato.models.SessionLiveUser;
import io.aida.plato.models.User;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.image.AvatarLoader;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

public final class SessionPeoplePresenter {
    private final Activity activity;
    private final LiveSessionFragment fragment;
    private final View view;
    private final ColorTheme themer;
    private final LocalizedStringProvider localiser;
    private final AgendaFeatureFlags agendaConfig;
    private final UserApi userService;
    private final Session session;
    /**
     * Each new list posted here becomes the adapter's contents through the LiveData source built
     * in setupList.
     */
    private final MutableLiveData<List<SessionLiveUser>> liveAttendees;
    /**
     * Assigned at the end of setupList and read while binding cards to compare a row's position
     * with the item count.
     */
    private Adapter adapter;
    /**
     * Makes start() idempotent, so styling and list setup happen at most once per presenter.
     */
    private boolean started;
    /**
     * One loader instance is reused for the avatar of every card.
     */
    final private AvatarLoader avatarLoader = new AvatarLoader();

    /**
     * Only stores references; no view is looked up or changed until start().
     */
    public SessionPeoplePresenter(Activity activity, LiveSessionFragment fragment, Level level, View view, ColorTheme themer, LocalizedStringProvider localiser, AgendaFeatureFlags agendaConfig, SessionRepository sessionsService, UserApi userService, Session session, MutableLiveData<List<SessionLiveUser>> liveAttendees) {
        this.activity = activity;
        this.fragment = fragment;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.agendaConfig = agendaConfig;
        this.userService = userService;
        this.session = session;
        this.liveAttendees = liveAttendees;
    }

    private void setupList() {
        RecyclerView attendeeList = view.findViewById(R.id.session_people_list);
        attendeeList.setLayoutManager(new LinearLayoutManager(activity));

        // Turns the LiveData into an elements source, so the list follows every value posted to
        // liveAttendees for as long as the adapter observes it.
        final com.otaliastudios.elements.extensions.LiveDataSource liveAttendeesSource = com.otaliastudios.elements.Source.Companion.fromLiveData(liveAttendees, 0);

        // Adapts a Kotlin two-argument function type for CardElement: invoke unboxes the position
        // and delegates to bind, then returns Unit as the function type requires.
        final class AttendeeBinder extends Lambda<Unit> implements Function2<Presenter.Holder, Integer, Unit> {

            AttendeeBinder() {
                // The argument is the arity of the Kotlin function this class stands for.
                super(2);
            }

            @Override
            public Unit invoke(Presenter.Holder first, Integer second) {
                bind(first, second.intValue());
                return Unit.INSTANCE;
            }

            public void bind(Presenter.Holder holder, int position) {
                // Theme styling that does not depend on the attendee, applied to the card's views.
                holder.itemView.setBackgroundColor(themer.clearColor());
                // Status, designation and company get the secondary text style, while the name is
                // passed in the second list.
                themer.styleSecondaryTexts(CollectionsKt.listOf(new TextView[]{(TextView) holder.itemView.findViewById(R.id.status), (TextView) holder.itemView.findViewById(R.id.designation), (TextView) holder.itemView.findViewById(R.id.company)}), CollectionsKt.listOf((TextView) holder.itemView.findViewById(R.id.name)));
                themer.styleBoldButtons(CollectionsKt.listOf((TextView) holder.itemView.findViewById(R.id.badge)));
                // The separator uses the subtitle colour at 10% alpha, so it shows as a faint
                // line.
                holder.itemView.findViewById(R.id.seperator).setBackgroundColor(ImageUtils.withAlpha(themer.subtitleColor(), 0.1f));
            }
        }


        // Three-argument function type called by CardElement when a card is tapped.
        final class AttendeeClickHandler extends Lambda<Unit> implements Function3<Page, Presenter.Holder, Element<SessionLiveUser>, Unit> {

            AttendeeClickHandler() {
                super(3);
            }

            @Override
            public Unit invoke(Page first, Presenter.Holder second, Element<SessionLiveUser> third) {
                handleClick(first, second, third);
                return Unit.INSTANCE;
            }

            /**
             * Nothing happens unless both the element's data and its User are non-null; otherwise
             * the fragment opens its dialog for that user.
             */
            public void handleClick(Page page, Presenter.Holder holder, Element<SessionLiveUser> element) {
                SessionLiveUser sessionLiveUser = element.getData();
                if (sessionLiveUser != null) {
                    User user = sessionLiveUser.getUser();
                    if (user != null) {
                        fragment.showUserDialog(user);
                    }
                }
            }
        }


        // Fills a card from one SessionLiveUser; a live user without a User leaves the card's
        // views as they are.
        final class AttendeeCardBinder extends Lambda<Unit> implements Function3<View, Presenter.Holder, SessionLiveUser, Unit> {

            AttendeeCardBinder() {
                super(3);
            }

            @Override
            public Unit invoke(View first, Presenter.Holder second, SessionLiveUser third) {
                bind(first, second, third);
                return Unit.INSTANCE;
            }

            public void bind(View origin, Presenter.Holder holder, SessionLiveUser slu) {
                User user = slu.getUser();
                if (user != null) {
                    agency.tango.android.avatarview.loader.ImageLoaderBase avatarView = avatarLoader;
                    // The avatar is loaded from the photo URL, with the first name also given to
                    // the loader.
                    avatarView.loadImage((AvatarView) holder.itemView.findViewById(R.id.image), user.getPhotoUrl(), user.getFirstName());
                    ((TextView) holder.itemView.findViewById(R.id.name)).setText(user.getFullName());
                    User badgeUser = slu.getUser();
                    if (badgeUser != null) {
                        // Host is checked before speaker, so an admin who also speaks is labelled
                        // host.
                        if (badgeUser.isAdmin()) {
                            ((TextView) holder.itemView.findViewById(R.id.badge)).setText(localiser.getString("attendee_card.labels.host"));
                            holder.itemView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                        } else if (session.hasSpeaker(badgeUser)) {
                            ((TextView) holder.itemView.findViewById(R.id.badge)).setText(localiser.getString("attendee_card.labels.speaker"));
                            holder.itemView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                        } else {
                            // Hiding the badge in the non-host, non-speaker case matters because
                            // card views are recycled and could still show a badge from a previous
                            // attendee.
                            holder.itemView.findViewById(R.id.badge).setVisibility(View.GONE);
                        }
                    } else {
                        // Badge hidden when no User is returned on the second read.
                        holder.itemView.findViewById(R.id.badge).setVisibility(View.GONE);
                    }

                    // Status, designation and company each follow the same rule: shown with the
                    // text when StringUtils.isPresent accepts it, otherwise GONE. For example, a
                    // user with only a company shows one secondary line under the name.
                    if (StringUtils.isPresent(user.getStatus())) {
                        holder.itemView.findViewById(R.id.status).setVisibility(View.VISIBLE);
                        ((TextView) holder.itemView.findViewById(R.id.status)).setText(user.getStatus());
                    } else {
                        holder.itemView.findViewById(R.id.status).setVisibility(View.GONE);
                    }

                    if (StringUtils.isPresent(user.getDesignation())) {
                        holder.itemView.findViewById(R.id.designation).setVisibility(View.VISIBLE);
                        ((TextView) holder.itemView.findViewById(R.id.designation)).setText(user.getDesignation());
                    } else {
                        holder.itemView.findViewById(R.id.designation).setVisibility(View.GONE);
                    }

                    if (StringUtils.isPresent(user.getCompany())) {
                        holder.itemView.findViewById(R.id.company).setVisibility(View.VISIBLE);
                        ((TextView) holder.itemView.findViewById(R.id.company)).setText(user.getCompany());
                    } else {
                        holder.itemView.findViewById(R.id.company).setVisibility(View.GONE);
                    }

                    // The last card gets no separator below it
                    if (holder.getAdapterPosition() == adapter.getItemCount() - 1) {
                        // With 5 attendees, position 4 equals 5 - 1 and loses its separator, while
                        // positions 0 to 3 keep it.
                        holder.itemView.findViewById(R.id.seperator).setVisibility(View.GONE);
                    } else {
                        holder.itemView.findViewById(R.id.seperator).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The builder is created with the fragment; the source and the presenter are registered,
        // then into() attaches the adapter to the list and returns it.
        Adapter.Builder adapterBuilder = new Adapter.Builder(fragment, 0, 2, null);
        adapterBuilder.addSource(liveAttendeesSource);
        // CardElement inflates user_card for each attendee and calls the three callbacks above for
        // styling, tapping and filling.
        adapterBuilder.addPresenter(new CardElement<>(
                activity,
                io.aida.plato.app.R.layout.user_card,
                0, new AttendeeBinder(), new AttendeeClickHandler(), new AttendeeCardBinder()));
        RecyclerView recyclerView = view.findViewById(R.id.session_people_list);
        // From here on the card binder can read adapter for its last-row check.
        adapter = adapterBuilder.into(recyclerView);
    }

    /**
     * Decides between the disabled-list message and the attendee list.
     */
    private void showAttendees() {
        // When attendees are hidden for this agenda, only admins still see the list
        if (!agendaConfig.showAttendees()) {
            // A missing current user is treated like a non-admin and gets the message.
            User user = userService.getCurrentUser();
             if (user == null || !user.isAdmin()) {
                 TextView textView = view.findViewById(R.id.session_people_message);
                 textView.setText((CharSequence)localiser.getString("attendees.message.list_disabled_attendee"));
                 textView = view.findViewById(R.id.session_people_message);
                 textView.setVisibility(View.VISIBLE);
                 // Returning here means setupList is never called, so no adapter exists for this
                 // presenter.
                 return;
             }
        }
        TextView textView = view.findViewById(R.id.session_people_message);
        // The message is hidden before the list is built, so the two never show together.
        textView.setVisibility(View.GONE);
        setupList();
    }

    private void styleMessage() {
        // The message is styled as secondary text, with no view passed in the second list.
        themer.styleSecondaryTexts(CollectionsKt.listOf((TextView) view.findViewById(R.id.session_people_message)), CollectionsKt.emptyList());
    }

    public final LiveSessionFragment getFragment() {
        return fragment;
    }

    public final LocalizedStringProvider getLocaliser() {
        return localiser;
    }

    public final Session getSession() {
        return session;
    }

    public final ColorTheme getThemer() {
        return themer;
    }

    public void start() {
        if (!this.started) {
            this.started = true;
            // The message is styled before showAttendees, so it is already themed if it is the
            // view that becomes visible.
            styleMessage();
            showAttendees();
        }
    }
}
