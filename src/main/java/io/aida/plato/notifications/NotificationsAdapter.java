/*
 * Binds FeedPost items to tab-section cards, each showing the post's text and a relative time from
 * PrettyTime. PrettyTime uses the locale that AppConfig resolves for the level. The list goes to
 * FilterableListAdapter, and rows are read through getVisibleItems(), so a position indexes the
 * filtered view rather than the full list. Each view holder remembers the post it last bound. Its
 * click listener is attached once, at creation, and reads that field when tapped, so it always
 * acts on the current post. A tap resolves an intent from the post's link and starts it only when
 * one comes back.
 */
package io.aida.plato.notifications;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Arrays;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.components.lists.AdapterListener;
import io.aida.plato.components.lists.FilterableListAdapter;
import io.aida.plato.models.AppNotification;
import io.aida.plato.models.FeedPost;
import io.aida.plato.models.FeedPostList;
import io.aida.plato.models.ResourceUri;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/**
 * The user's notifications, newest first: each card shows the text and how long ago it happened.
 * A notification with a link opens the link's target when tapped.
 */
public final class NotificationsAdapter extends FilterableListAdapter<FeedPost, NotificationsAdapter.NotificationViewHolder> {
    private final Context context;
    private final Level level;
    private final String featureId;
    private final LocalizedStringProvider localiser;
    private final LayoutInflater inflater;
    private final ColorTheme themer;
    private final PrettyTime prettyTime;

    public NotificationsAdapter(Context context, Level level, String featureId, FeedPostList notifications,
                                AdapterListener listener, LocalizedStringProvider localiser, View layout) {
        super(context, level, notifications, listener, layout);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.localiser = localiser;
        this.inflater = LayoutInflater.from(context);
        this.themer = new ColorTheme(context, level);
        this.prettyTime = new PrettyTime();
        // The locale is resolved once, here, so later changes to it do not reach this adapter's
        // time labels.
        this.prettyTime.setLocale(AppConfig.INSTANCE.resolveLocale(context, level));
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(inflater.inflate(R.layout.tab_section_card, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // The position indexes the filtered visible items, not the notifications list passed to
        // the constructor.
        FeedPost post = getVisibleItems().get(position);
        holder.post = post;
        holder.text.setText(post.getText());
        // A missing time shows an empty label instead of being passed to format.
        holder.time.setText(post.getTime() == null ? "" : prettyTime.format(post.getTime()));
    }

    public final class NotificationViewHolder extends ViewHolderBase {
        private final TextView text;
        private final TextView time;
        /**
         * Set on each bind and null until the first one, so the listener always reads the post the
         * holder currently shows.
         */
        private FeedPost post;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.content);
            themer.styleCard(itemView, Arrays.asList(time), Arrays.asList(text));
            itemView.setOnClickListener(v -> {
                // A tap before any bind does nothing.
                if (post == null) {
                    return;
                }
                ResourceUri link = post.getLink();
                if (link == null) {
                    return;
                }
                // When no intent can be resolved for the link, the tap is ignored without an
                // error.
                Intent intent = AppNotification.NotificationHelper.resolveIntent(context, link, level, null, false);
                if (intent != null) {
                    context.startActivity(intent);
                }
            });
        }
    }
}
