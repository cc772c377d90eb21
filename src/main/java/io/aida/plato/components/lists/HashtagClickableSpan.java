/*
 * Draws a hashtag inside text as a non-underlined link in the theme's accent colour. When tapped,
 * it opens the timeline search modal scoped to the hashtag, the feature id and the group ids that
 * the span carries.
 */
package io.aida.plato.components.lists;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import io.aida.plato.Level;
import io.aida.plato.activities.timeline.TimelineSearchModalActivity;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;

public final class HashtagClickableSpan extends ClickableSpan {
    private final Context context;
    private final Level level;
    private final String featureId;
    private final ArrayList<String> groupIdsFilter;
    private final ColorTheme themer;
    private final String hashtag;

    public HashtagClickableSpan(Context context, Level level, String featureId, ArrayList<String> groupIdsFilter, ColorTheme themer, String hashtag) {
        super();
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.groupIdsFilter = groupIdsFilter;
        this.themer = themer;
        this.hashtag = hashtag;
    }

    @Override
    public void onClick(View widget) {
        // Without a feature id, a tap does nothing; otherwise the level and all three extras are
        // put, then build() is called, and only then is the activity started.
        if (featureId != null) {
            final Intent intent = new Intent(context, TimelineSearchModalActivity.class);
            final IntentBuilder i = new IntentBuilder(intent);
            i.withLevel(level);
            i.putString("feature_id", featureId);
            i.putStringList("group_ids", groupIdsFilter);
            i.putString("hashtag", hashtag);
            i.build();
            context.startActivity(intent);
        }
    }

    /**
     * The base ClickableSpan styling is applied first, so the underline and colour set afterwards
     * override it.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(themer.accentColor());
    }
}
