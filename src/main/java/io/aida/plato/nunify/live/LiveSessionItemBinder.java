/*
 * Fills one live-session row from an OrgSession as a stateless three-argument function, used as
 * the binder for each card. invoke forwards to bindView and returns Unit. bindView shows the
 * live_now badge only when the session's stream status equals 1, then sets the start_time, title
 * and speakers texts.
 */
package io.aida.plato.nunify.live;

import android.view.View;
import android.widget.TextView;

import com.otaliastudios.elements.Presenter;

import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.OrgSession;
import io.aida.plato.util.DateUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LiveSessionItemBinder extends Lambda<Unit> implements Function3<View, Presenter.Holder, OrgSession, Unit> {
    public final void bindView(View view, Presenter.Holder hodler, OrgSession liveSession) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(hodler, "hodler");
        Intrinsics.checkNotNullParameter(liveSession, "liveSession");

        // Both branches set the badge's visibility, so a recycled row never keeps the badge from
        // an earlier session. INVISIBLE rather than GONE keeps the row's layout the same whether
        // or not the badge shows.
        if (liveSession.getSession().getStreamStatus() == 1) {
            TextView liveNowText = (TextView) view.findViewById(ResourceIds.live_now);
            Intrinsics.checkNotNullExpressionValue(liveNowText, "view.live_now");
            liveNowText.setVisibility(View.VISIBLE);
        } else {
            TextView liveNowText = (TextView) view.findViewById(ResourceIds.live_now);
            Intrinsics.checkNotNullExpressionValue(liveNowText, "view.live_now");
            liveNowText.setVisibility(View.INVISIBLE);
        }


        TextView textView = (TextView) view.findViewById(ResourceIds.start_time);
        Intrinsics.checkNotNullExpressionValue(textView, "view.start_time");
        // The text is a weekday-style date, two spaces, then a 12-hour time, both formatted from
        // the session's getEndTime.
        textView.setText(DateUtils.formatWeekdayDate(liveSession.getSession().getEndTime()) + "  " + DateUtils.formatDateTime12(liveSession.getSession().getEndTime()));

        textView = (TextView) view.findViewById(ResourceIds.title);
        Intrinsics.checkNotNullExpressionValue(textView, "view.title");
        textView.setText(liveSession.getSession().getTitle());

        textView = (TextView) view.findViewById(ResourceIds.speakers);
        Intrinsics.checkNotNullExpressionValue(textView, "view.speakers");
        textView.setText(liveSession.getSession().getSpeakers().joinNames(true));
    }

    @Override
    public Unit invoke(View view, Presenter.Holder hodler, OrgSession liveSession) {
        this.bindView(view, hodler, liveSession);
        return Unit.INSTANCE;
    }

    LiveSessionItemBinder() {
        // The arity 3 given to Lambda matches the three parameters of invoke.
        super(3);
    }

    /**
     * One shared instance is enough because the binder holds no state.
     */
    public static final LiveSessionItemBinder INSTANCE = new LiveSessionItemBinder();
}
