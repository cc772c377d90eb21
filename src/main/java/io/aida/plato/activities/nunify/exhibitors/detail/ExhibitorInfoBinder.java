/*
 * Fills an exhibitor detail view from one Exhibitor and makes its contact cards tappable. bind()
 * first styles the email, phone, about and web cards and sets their labels from the localiser. It
 * then hides each card whose value is empty, fills the rest, and shows an embedded video page, a
 * cover image or neither. Last, it wires the phone, email and web cards to start dial, send or
 * view intents through the fragment. Every step looks up children of the one view by ResourceIds,
 * and the bound flag turns any later bind() into a no-op.
 */
package io.aida.plato.activities.nunify.exhibitors.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.aida.plato.Level;
import io.aida.plato.activities.nunify.exhibitors.ExhibitorFragment;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.StringUtils;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ExhibitorInfoBinder {

    /**
     * Set by the first bind(), so themes, data and listeners are applied to the view at most once
     * per instance.
     */
    private boolean bound;
    private final Activity activity;
    private final ExhibitorFragment fragment;
    private final View view;
    private final ColorTheme themer;
    private final LocalizedStringProvider localiser;
    private final Exhibitor exhibitor;

    /**
     * Only stores the references; no view is read or changed until bind() runs.
     */
    public ExhibitorInfoBinder(Activity activity, ExhibitorFragment fragment, Level level, View view,
            ColorTheme themer, LocalizedStringProvider localiser, Exhibitor exhibitor) {
        this.activity = activity;
        this.fragment = fragment;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.exhibitor = exhibitor;
    }

    /**
     * Each handler calls the exhibitor's getters when tapped, not when attached, so it acts on the
     * values current at click time.
     */
    private void setClickListeners() {
        ((RelativeLayout) view.findViewById(ResourceIds.phone_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                SafeExecutor.runSafely(new Action() {
                    @Override
                    public void execute() {
                        // A blank value starts nothing; otherwise the tel: URI is the value
                        // appended as is, e.g. "12345" gives "tel:12345", which the dialer opens
                        // without placing the call.
                        if (!StringsKt.isBlank(exhibitor.getCompanyCategory())) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + exhibitor.getCompanyCategory()));
                            fragment.startActivity(intent);
                        }
                    }
                });
            }
        });

        ((RelativeLayout) view.findViewById(ResourceIds.email_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                SafeExecutor.runSafely(new Action() {
                    @Override
                    public void execute() {
                        if (!StringsKt.isBlank(exhibitor.getCompanyEmail())) {
                            // Only the recipient is filled in; the single address is wrapped in a
                            // one-element array because EXTRA_EMAIL takes a String array.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            IntentBuilder intentBuilder = new IntentBuilder(intent);
                            intentBuilder.putExtra(Intent.EXTRA_EMAIL, new String[]{exhibitor.getCompanyEmail()});
                            intentBuilder.build();
                            // createChooser lets the user pick among apps that handle this
                            // ACTION_SEND intent, titled "Send Email".
                            fragment.startActivity(Intent.createChooser(intent, "Send Email"));
                        }
                    }
                });
            }
        });

        ((RelativeLayout) view.findViewById(ResourceIds.web_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // getCompanyDescription() is the value shown on the web card, and here it is
                // opened as the link.
                String url = exhibitor.getCompanyDescription();
                if (!StringsKt.startsWith(url, "http://", false) && !StringsKt.startsWith(url, "https://", false))
                    url = "http://" + url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                fragment.startActivity(intent);
            }
        });
    }

    /**
     * Each card is hidden when StringUtils.isEmpty reports its value empty; otherwise its TextView
     * shows the value. The pairs are email with getCompanyEmail, phone with getCompanyCategory,
     * about with getCompanyName and web with getCompanyDescription, and the click handlers read
     * the same getters. For the video, the WebView gets JavaScript and DOM storage enabled before
     * loading, and the page is loaded from a string with a null base URL.
     */
    private void bindContactDetails() {
        if (StringUtils.isEmpty(exhibitor.getCompanyEmail())) {
            ((RelativeLayout) view.findViewById(ResourceIds.email_card)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ResourceIds.email)).setText(exhibitor.getCompanyEmail());
        }

        if (StringUtils.isEmpty(exhibitor.getCompanyCategory())) {
            ((RelativeLayout) view.findViewById(ResourceIds.phone_card)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ResourceIds.phone)).setText(exhibitor.getCompanyCategory());
        }

        if (StringUtils.isEmpty(exhibitor.getCompanyName())) {
            ((RelativeLayout) view.findViewById(ResourceIds.about_card)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ResourceIds.about)).setText(exhibitor.getCompanyName());
        }

        // Hiding a card here does not undo its styling from applyTheme, which has already run; a
        // GONE card simply receives no taps.
        if (StringUtils.isEmpty(exhibitor.getCompanyDescription())) {
            ((RelativeLayout) view.findViewById(ResourceIds.web_card)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ResourceIds.web)).setText(exhibitor.getCompanyDescription());
        }

        ((WebView) view.findViewById(ResourceIds.youtube_video)).setVisibility(View.GONE);
        ((CoverImageView) view.findViewById(ResourceIds.cover)).setVisibility(View.GONE);

        // The video and the cover both start hidden, and at most one is then shown. A non-blank
        // company cover video URL takes priority over the cover. With neither, the whole
        // creative_container is hidden.
        if (!StringsKt.isBlank(exhibitor.getCompany().getCoverVideoUrl())) {
            ((WebView) view.findViewById(ResourceIds.youtube_video)).setVisibility(View.VISIBLE);
            ((WebView) view.findViewById(ResourceIds.youtube_video)).getSettings().setJavaScriptEnabled(true);
            ((WebView) view.findViewById(ResourceIds.youtube_video)).getSettings().setDomStorageEnabled(true);
            ((WebView) view.findViewById(ResourceIds.youtube_video)).getSettings().setBuiltInZoomControls(true);
            ((WebView) view.findViewById(ResourceIds.youtube_video)).getSettings().setDisplayZoomControls(false);
            // Escaped so the URL cannot break out of the src attribute
            String videoUrl = exhibitor.getCompany().getCoverVideoUrl().replace("&", "&amp;").replace("\"", "&quot;");
            // Embeds the video URL in a full-screen iframe
            String src = "<html><body style=\"width:100vw;height:100vh;margin:0;padding:0;\"><iframe style=\"width:100vw;height:100vh;margin:0;padding:0;\" src=\"" + videoUrl + "\" " +
                    "frameborder=\"0\" sandbox=\"allow-same-origin allow-forms allow-scripts\" " +
                    "allow=\"microphone; camera; autoplay; " +
                    "encrypted-media; picture-in-picture; fullscreen\">" +
                    "</iframe></body></html>";

            ((WebView) view.findViewById(ResourceIds.youtube_video)).loadDataWithBaseURL(null, src, "text/html", "utf-8", null);
        } else if (!exhibitor.getCompanyCover().isEmpty()) {
            ((CoverImageView) view.findViewById(ResourceIds.cover)).setVisibility(View.VISIBLE);
            ((CoverImageView) view.findViewById(ResourceIds.cover)).setCover(exhibitor.getCompanyCover());
        } else {
            ((ConstraintLayout) view.findViewById(ResourceIds.creative_container)).setVisibility(View.GONE);
        }
    }

    /**
     * Runs before bindContactDetails, so all four cards are styled, including those hidden
     * afterwards.
     */
    private void applyTheme() {
        themer.styleCardAll((RelativeLayout) view.findViewById(ResourceIds.email_card),
                CollectionsKt.listOf((TextView) view.findViewById(ResourceIds.email)), CollectionsKt.emptyList());
        themer.styleCardAll((RelativeLayout) view.findViewById(ResourceIds.phone_card),
                CollectionsKt.listOf((TextView) view.findViewById(ResourceIds.phone)), CollectionsKt.emptyList());
        // The about card passes both its label and its value TextView; the other three pass only
        // the value.
        themer.styleCardAll((RelativeLayout) view.findViewById(ResourceIds.about_card),
                CollectionsKt.listOf((TextView) view.findViewById(ResourceIds.about_label),
                        (TextView) view.findViewById(ResourceIds.about)), CollectionsKt.emptyList());
        themer.styleCardAll((RelativeLayout) view.findViewById(ResourceIds.web_card),
                CollectionsKt.listOf((TextView) view.findViewById(ResourceIds.web)), CollectionsKt.emptyList());

        ((ImageView) view.findViewById(ResourceIds.phone_icon)).setImageBitmap(ImageUtils.getTintedBitmap(activity, R.drawable.phone_black_filled, themer.accentColor()));
        ((ImageView) view.findViewById(ResourceIds.email_icon)).setImageBitmap(ImageUtils.getTintedBitmap(activity, R.drawable.email_black_filled, themer.accentColor()));
        ((ImageView) view.findViewById(ResourceIds.web_icon)).setImageBitmap(ImageUtils.getTintedBitmap(activity, R.drawable.open_web_black_filled, themer.accentColor()));

        // The separators use linkColor, while the icons above are tinted with accentColor.
        view.findViewById(ResourceIds.card_separator_web).setBackgroundColor(themer.linkColor());
        view.findViewById(ResourceIds.card_separator_phone).setBackgroundColor(themer.linkColor());
        view.findViewById(ResourceIds.card_separator_about).setBackgroundColor(themer.linkColor());
        view.findViewById(ResourceIds.card_separator_email).setBackgroundColor(themer.linkColor());

        ((TextView) view.findViewById(ResourceIds.about_label)).setText(localiser.getString("global.labels.about"));
        ((TextView) view.findViewById(ResourceIds.email_label)).setText(localiser.getString("global.labels.email"));
        ((TextView) view.findViewById(ResourceIds.phone_label)).setText(localiser.getString("global.labels.phone"));
        ((TextView) view.findViewById(ResourceIds.web_label)).setText(localiser.getString("global.labels.web"));
    }

    public final Exhibitor getExhibitor() {
        return exhibitor;
    }

    public final ExhibitorFragment getFragment() {
        return fragment;
    }

    /**
     * A second call returns at once, so the view is not refreshed even if the exhibitor's values
     * have changed since.
     */
    public void bind() {

        if (!bound) {
            // The flag is set before the steps run, so if one of them throws, later calls still do
            // nothing and the view stays partly bound.
            bound = true;
            applyTheme();
            bindContactDetails();
            // Listeners go on all three tappable cards, including ones that bindContactDetails
            // hid.
            setClickListeners();
        }

    }
}
