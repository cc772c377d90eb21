/*
 * Turns a user mention in text into a tappable span that opens the user modal for the mentioned
 * user. It is drawn in the accent colour, without underline, over an accent-derived background.
 */
package io.aida.plato.components.lists;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import io.aida.plato.Level;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.models.MentionRange;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonBuilder;

public final class UserMentionSpan extends ClickableSpan {
    private final Context context;
    private final Level level;
    private final ColorTheme themer;
    private final MentionRange entityMention;

    public UserMentionSpan(Context context, Level level, ColorTheme themer, MentionRange entityMention) {
        super();
        this.context = context;
        this.level = level;
        this.themer = themer;
        this.entityMention = entityMention;
    }

    @Override
    public void onClick(View widget) {
        final Intent intent = new Intent(context, UserModalActivity.class);
        final IntentBuilder i = new IntentBuilder(intent);
        i.withLevel(level);
        // The modal receives the user as a JSON string under the "user" extra, and that JSON holds
        // only the id taken from the MentionRange.
        final JsonBuilder j = new JsonBuilder();
        j.put("id", entityMention.getUserId());
        i.putString("user", j.build().toString());
        i.build();
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(themer.accentColor());
        // Unlike the hashtag and link spans, this one also sets a background colour, built by
        // passing the accent colour and 0.05f to ImageUtils.withAlpha.
        ds.bgColor = ImageUtils.withAlpha(themer.accentColor(), 0.05f);
    }
}
