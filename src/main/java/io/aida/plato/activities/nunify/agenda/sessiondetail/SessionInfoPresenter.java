/*
 * Shows the info section of the live session screen. show uses addText to fill a vertical
 * LinearLayout with the title, time range, speakers and description. It adds a button that opens
 * the session's breakout rooms, styles everything through ColorTheme, and places the whole in a
 * ScrollView inside session_info_container. The started flag limits the build to one pass, so the
 * texts show the Session as it was at that first call.
 */
package io.aida.plato.activities.nunify.agenda.sessiondetail;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.aida.plato.Level;
import io.aida.plato.R;
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment;
import io.aida.plato.activities.nunify.agenda.NunifyBreakoutSessionModalActivity;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.models.Session;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

import java.util.Arrays;
import java.util.Collections;

/**
 * The info section of the live session screen: title, start and end time, speakers and
 * description of the session, built once into session_info_container on the first show().
 */
public final class SessionInfoPresenter {
    private final Activity activity;
    /**
     * The fragment is kept only to read its feature_id argument when the breakout button is
     * tapped.
     */
    private final LiveSessionFragment fragment;
    private final View view;
    private final ColorTheme themer;
    private final LocalizedStringProvider localiser;
    private final Session session;
    private final Level level;
    /**
     * Stays false until the first show.
     */
    private boolean started;

    public SessionInfoPresenter(Activity activity, LiveSessionFragment fragment, Level level, View view, ColorTheme themer, LocalizedStringProvider localiser, SessionRepository sessionsService, UserApi userService, Session session) {
        this.activity = activity;
        this.fragment = fragment;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.session = session;
        this.level = level;
    }

    /**
     * Sets the size in sp, so the text follows the user's font scale. It pads the view 4 dp above
     * and below, appends it to parent and returns it, so callers can style or hide it.
     */
    private TextView addText(LinearLayout parent, CharSequence text, float sizeSp) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics());
        textView.setPadding(0, pad, 0, pad);
        parent.addView(textView);
        return textView;
    }

    /**
     * Builds the section on the first call; later calls keep what is shown.
     */
    public void show() {
        if (started) {
            return;
        }
        started = true;
        ViewGroup container = view.findViewById(R.id.session_info_container);
        // 16 dp of padding around the whole section, for example 32 px at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        TextView title = addText(content, session.getTitle(), 18);
        // Start and end are each formatted by formatDateTime12 and joined as "start - end".
        String time = DateUtils.formatDateTime12(session.getStartTime()) + " - " + DateUtils.formatDateTime12(session.getEndTime());
        TextView timeView = addText(content, time, 14);
        TextView speakers = addText(content, session.getSpeakers().joinNames(true), 14);
        // The speakers view is added in any case and then hidden when there are none, so it takes
        // no space.
        if (session.getSpeakers().isEmpty()) {
            speakers.setVisibility(View.GONE);
        }
        String description = session.getDescription();
        // An absent description leaves the view empty; a present one is rendered from HTML.
        TextView descriptionView = addText(content, StringUtils.isPresent(description) ? Html.fromHtml(description) : "", 14);

        // The session's breakout rooms open in their own modal (feature_id and item_id as the
        // session card passes them).
        Button rooms = new Button(activity);
        rooms.setText("Breakout rooms");
        rooms.setOnClickListener(v -> {
            Intent intent = new Intent(activity, NunifyBreakoutSessionModalActivity.class);
            // requireArguments throws if the fragment has no arguments; the session's identity
            // goes as item_id.
            new IntentBuilder(intent).putString("feature_id", fragment.requireArguments().getString("feature_id"))
                    .putString("item_id", session.getIdentity()).addLevel(level).build();
            activity.startActivity(intent);
        });
        content.addView(rooms);
        themer.styleButtonsPlain(Collections.singletonList(rooms));

        // The title is styled apart from the speakers and description, and the time is styled as
        // secondary text.
        themer.styleLinkTexts(Arrays.asList(speakers, descriptionView), Collections.singletonList(title));
        themer.styleSecondaryTexts(Collections.singletonList(timeView), Collections.<TextView>emptyList());

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // Whatever the container held is cleared before the scroll view is added to fill it.
        container.removeAllViews();
        container.addView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
