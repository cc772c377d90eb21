package io.aida.plato.activities.nunify.agenda.sessiondetail;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.q_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.c_2;
import com.otaliastudios.elements.f_2;
import com.otaliastudios.elements.i_2;

import io.aida.plato.Level;
import io.aida.plato.R;
import io.aida.plato.activities.agenda.AgendaFeatureFlags;
import io.aida.plato.activities.nunify.agenda.NunifySessionFragment;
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
import io.aida.plato.util.image.ImageLoader2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import q.v.j_2;

public final class SessionPeoplePresenter {
    private final Activity activity;
    private final NunifySessionFragment fragment;
    private final View view;
    private final ColorTheme themer;
    private final LocalizedStringProvider localiser;
    private final AgendaFeatureFlags agendaConfig;
    private final UserApi userService;
    private final Session session;
    private final q_2<List<SessionLiveUser>> liveAttendees;
    private Adapter adapter;
    private boolean started;
    final private ImageLoader2 avatarLoader = new ImageLoader2();

    public SessionPeoplePresenter(Activity activity, NunifySessionFragment fragment, Level level, View view, ColorTheme themer, LocalizedStringProvider localiser, AgendaFeatureFlags agendaConfig, SessionRepository sessionsService, UserApi userService, Session session, q_2<List<SessionLiveUser>> liveAttendees) {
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

    /**
     * Runs only once, from start(), and only when the viewer may see attendees. Each card is built
     * by the three binders below.
     */
    private void setupList() {
        RecyclerView attendeeList = view.findViewById(R.id.session_people_list);
        attendeeList.setLayoutManager(new LinearLayoutManager(activity));

        final com.otaliastudios.elements.extensions.c_2 liveAttendeesSource = com.otaliastudios.elements.l_2.d.c(liveAttendees, 0);

        // The constructor passes 2 to Lambda because invoke takes two arguments. The click handler
        // and card binder pass 3 for the same reason.
        final class AttendeeBinder extends Lambda<Unit> implements Function2<i_2.a_2, Integer, Unit> {

            AttendeeBinder() {
                super(2);
            }

            @Override
            public Unit invoke(i_2.a_2 first, Integer second) {
                bind(first, second.intValue());
                return Unit.INSTANCE;
            }

            /**
             * Applies theme colours to every card whatever user it shows. The separator uses the
             * subtitle colour at 10% alpha so it stays faint on any theme.
             */
            public void bind(i_2.a_2 holder, int position) {
                holder.itemView.setBackgroundColor(themer.clearColor());
                themer.styleSecondaryTexts(j_2.e(new TextView[]{(TextView) holder.itemView.findViewById(R.id.status), (TextView) holder.itemView.findViewById(R.id.designation), (TextView) holder.itemView.findViewById(R.id.company)}), j_2.b((TextView) holder.itemView.findViewById(R.id.name)));
                themer.styleBoldButtons(j_2.b((TextView) holder.itemView.findViewById(R.id.badge)));
                holder.itemView.findViewById(R.id.seperator).setBackgroundColor(ImageUtils.withAlpha(themer.subtitleColor(), 0.1f));
            }
        }


        final class AttendeeClickHandler extends Lambda<Unit> implements Function3<f_2, i_2.a_2, c_2<SessionLiveUser>, Unit> {

            AttendeeClickHandler() {
                super(3);
            }

            @Override
            public Unit invoke(f_2 first, i_2.a_2 second, c_2<SessionLiveUser> third) {
                handleClick(first, second, third);
                return Unit.INSTANCE;
            }

            /**
             * Opens the user dialog only when the element carries a live user that has a User.
             * Otherwise the tap does nothing.
             */
            public void handleClick(f_2 page, i_2.a_2 holder, c_2<SessionLiveUser> element) {
                SessionLiveUser sessionLiveUser = element.a();
                if (sessionLiveUser != null) {
                    User user = sessionLiveUser.getUser();
                    if (user != null) {
                        fragment.showUserDialog(user);
                    }
                }
            }
        }


        final class AttendeeCardBinder extends Lambda<Unit> implements Function3<View, i_2.a_2, SessionLiveUser, Unit> {

            AttendeeCardBinder() {
                super(3);
            }

            @Override
            public Unit invoke(View first, i_2.a_2 second, SessionLiveUser third) {
                bind(first, second, third);
                return Unit.INSTANCE;
            }

            /**
             * Fills a card from one live attendee. If slu has no User, nothing on the card is
             * updated.
             */
            public void bind(View origin, i_2.a_2 holder, SessionLiveUser slu) {
                User user = slu.getUser();
                if (user != null) {
                    a.a.a.a.c_2 avatarView = avatarLoader;
                    avatarView.b((AvatarView) holder.itemView.findViewById(R.id.image), user.getPhotoUrl(), user.getFirstName());
                    ((TextView) holder.itemView.findViewById(R.id.name)).setText(user.getFullName());
                    User badgeUser = slu.getUser();
                    if (badgeUser != null) {
                        // Host is checked before speaker, so an admin who also speaks is labelled
                        // host. Visibility 0 is VISIBLE and 8 is GONE.
                        if (badgeUser.isAdmin()) {
                            ((TextView) holder.itemView.findViewById(R.id.badge)).setText(localiser.getString("attendee_card.labels.host"));
                            holder.itemView.findViewById(R.id.badge).setVisibility(0);
                        } else if (session.hasSpeaker(badgeUser)) {
                            ((TextView) holder.itemView.findViewById(R.id.badge)).setText(localiser.getString("attendee_card.labels.speaker"));
                            holder.itemView.findViewById(R.id.badge).setVisibility(0);
                        } else {
                            holder.itemView.findViewById(R.id.badge).setVisibility(8);
                        }
                    } else {
                        holder.itemView.findViewById(R.id.badge).setVisibility(8);
                    }

                    // Status, designation and company are each shown or hidden on every bind. A
                    // recycled card must not keep a value from the user it showed before.
                    if (StringUtils.isPresent(user.getStatus())) {
                        holder.itemView.findViewById(R.id.status).setVisibility(0);
                        ((TextView) holder.itemView.findViewById(R.id.status)).setText(user.getStatus());
                    } else {
                        holder.itemView.findViewById(R.id.status).setVisibility(8);
                    }

                    if (StringUtils.isPresent(user.getDesignation())) {
                        holder.itemView.findViewById(R.id.designation).setVisibility(0);
                        ((TextView) holder.itemView.findViewById(R.id.designation)).setText(user.getDesignation());
                    } else {
                        holder.itemView.findViewById(R.id.designation).setVisibility(8);
                    }

                    if (StringUtils.isPresent(user.getCompany())) {
                        holder.itemView.findViewById(R.id.company).setVisibility(0);
                        ((TextView) holder.itemView.findViewById(R.id.company)).setText(user.getCompany());
                    } else {
                        holder.itemView.findViewById(R.id.company).setVisibility(8);
                    }

                    // The last card gets no separator below it
                    if (holder.getAdapterPosition() == adapter.getItemCount() - 1) {
                        holder.itemView.findViewById(R.id.seperator).setVisibility(8);
                    } else {
                        // A recycled card that was last before may now sit in the middle, so the
                        // separator is turned back on.
                        holder.itemView.findViewById(R.id.seperator).setVisibility(0);
                    }
                }
            }
        }
        Adapter.d_2 adapterBuilder = new Adapter.d_2(fragment, 0, 2, null);
        adapterBuilder.b(liveAttendeesSource);
        adapterBuilder.a(new CardElement<>(
                activity,
                io.aida.plato.app.R.layout.user_card,
                0, new AttendeeBinder(), new AttendeeClickHandler(), new AttendeeCardBinder()));
        RecyclerView recyclerView = view.findViewById(R.id.session_people_list);
        // The card binder reads this field to find the last position. It holds the adapter built
        // here for the session list.
        adapter = adapterBuilder.d(recyclerView);
    }

    private void showAttendees() {
        // When attendees are hidden for this agenda, only admins still see the list
        if (!agendaConfig.showAttendees()) {
            User user = userService.getCurrentUser();
             if (user == null || !user.isAdmin()) {
                 TextView textView = view.findViewById(R.id.session_people_message);
                 textView.setText((CharSequence)localiser.getString("attendees.message.list_disabled_attendee"));
                 textView = view.findViewById(R.id.session_people_message);
                 textView.setVisibility(0);
                 return;
             }
        }
        // The message is hidden before the list is built. A viewer who passed the check above sees
        // the list instead of the notice.
        TextView textView = view.findViewById(R.id.session_people_message);
        textView.setVisibility(8);
        setupList();
    }

    private void styleMessage() {
        themer.styleSecondaryTexts(j_2.b((TextView) view.findViewById(R.id.session_people_message)), j_2.c());
    }

    public final NunifySessionFragment getFragment() {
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

    /**
     * The started flag makes repeat calls do nothing. The message is styled before showAttendees
     * decides whether that message is shown.
     */
    public void start() {
        if (!this.started) {
            this.started = true;
            styleMessage();
            showAttendees();
        }
    }
}
