/*
 * Shows a URL inside text as an accent-coloured, non-underlined link and opens it with a VIEW
 * intent when tapped.
 */
package io.aida.plato.components.lists;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;

public final class LinkClickableSpan extends ClickableSpan {
    private final Context context;
    private final ColorTheme themer;
    private String url;

    public LinkClickableSpan(Context context, Level level, ColorTheme themer, String uri) {
        super();
        this.context = context;
        this.themer = themer;
        this.url = uri;
    }

    @Override
    public void onClick(View widget) {
        if (!kotlin.text.StringsKt.startsWith(this.url, "http://", false) && !kotlin.text.StringsKt.startsWith(this.url, "https://", false)) {
            this.url = "http://" + this.url;
        }
        final Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(this.url));
        context.startActivity(browserIntent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(themer.accentColor());
    }
}
