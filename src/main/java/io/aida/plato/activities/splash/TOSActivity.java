/*
 * Shows the terms-of-service screen for a level and records acceptance. onCreate loads the current
 * organisation from the level's database, sets the layout and wires the click listeners. onResume
 * themes the views and fills in localized texts and the agreement message each time the screen
 * comes back. Accepting stores acceptance for the level, routes to the profile step and closes
 * this screen. The terms and privacy labels open their configured URLs with a view intent.
 */
package io.aida.plato.activities.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import io.aida.plato.AppHelperInstance;
import io.aida.plato.Level;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.BaseActivity;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ThemeColors;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.collections.CollectionsKt;

public final class TOSActivity extends BaseActivity {
    /**
     * View cache keyed by id, filled on demand by _$_findCachedViewById and never emptied here.
     */
    private HashMap _$_findViewCache;
    /**
     * Set in onCreate before any listener or populateViews reads it.
     */
    private PlatoApp organisation;

    // Looks views up once and caches them by id
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        // A null entry, which an id missing from the layout leaves behind, reads as a miss, so
        // findViewById runs again next time.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    private final void setupEmpty() {
    }

    private final void setupListeners() {
        Button button = (Button) _$_findCachedViewById(ResourceIds.accept);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Acceptance is saved before routing, so routeTerms skips this screen on later
                // runs; navigate does not finish the caller for the profile step, hence the finish
                // below.
                AppHelperInstance.INSTANCE.setTermsAccepted(TOSActivity.this, TOSActivity.this.getLevel(), true);
                SplashRouter splashRouter = SplashRouter.INSTANCE;
                splashRouter.navigate(splashRouter.getStepProfile(), TOSActivity.this, TOSActivity.this.getLevel());
                TOSActivity.this.finish();
            }
        });
        ((TextView) _$_findCachedViewById(ResourceIds.terms)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // An ACTION_VIEW intent with the configured URL lets any app that handles that
                // link show the page.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(TOSActivity.getOrganisation(TOSActivity.this).getAppConfig().getTermsUrl()));
                TOSActivity.this.startActivity(intent);
            }
        });
        ((TextView) _$_findCachedViewById(ResourceIds.privacy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(TOSActivity.getOrganisation(TOSActivity.this).getAppConfig().getPrivacyUrl()));
                TOSActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Static accessors let the anonymous listeners read the level and organisation.
     */
    public static final Level getLevel(TOSActivity tOSActivity) {
        return tOSActivity.getLevel();
    }

    public static final PlatoApp getOrganisation(TOSActivity tOSActivity) {
        PlatoApp platoApp = tOSActivity.organisation;
        return platoApp;
    }

    private final void populateViews() {
        getThemer().styleCardWithText((RelativeLayout) _$_findCachedViewById(ResourceIds.tos_main), CollectionsKt.listOf(new TextView[]{(TextView) _$_findCachedViewById(ResourceIds.terms), (TextView) _$_findCachedViewById(ResourceIds.privacy)}), CollectionsKt.emptyList());
        getThemer().styleCardAll((CardView) _$_findCachedViewById(ResourceIds.container), CollectionsKt.listOf(new TextView[]{(TextView) _$_findCachedViewById(ResourceIds.terms_label), (TextView) _$_findCachedViewById(ResourceIds.terms_message)}), CollectionsKt.emptyList());
        getThemer().styleAccentButtons(CollectionsKt.listOf((Button) _$_findCachedViewById(ResourceIds.accept)));
        ((TextView) _$_findCachedViewById(ResourceIds.terms)).setTextColor(getThemer().getSecondaryColor());
        ((TextView) _$_findCachedViewById(ResourceIds.privacy)).setTextColor(getThemer().getSecondaryColor());
        _$_findCachedViewById(ResourceIds.sep).setBackgroundColor(getThemer().getSecondaryColor());
        TextView textView = (TextView) _$_findCachedViewById(ResourceIds.terms_message);
        // Six placeholders in order: text colour, agreement text, privacy URL, privacy label,
        // terms URL, terms label. For example, labels A, P and T give "A <a href=privacyUrl>P</a>
        // & <a href=termsUrl>T</a>" inside the centred div, so privacy comes before terms.
        String str = "<div style=\"text-align: center; color: %s;\">%s <a href=\"%s\">%s</a> & <a href=\"%s\">%s</a></div>";
        Object[] objArr = new Object[6];
        ThemeColors settings = getThemer().getSettings();
        objArr[0] = settings.getTextCardColor();
        objArr[1] = getLocaliser().getString("tos.message.agree");
        PlatoApp platoApp = this.organisation;
        objArr[2] = platoApp.getAppConfig().getPrivacyUrl();
        objArr[3] = getLocaliser().getString("tos.labels.privacy_policy");
        PlatoApp platoApp2 = this.organisation;
        objArr[4] = platoApp2.getAppConfig().getTermsUrl();
        objArr[5] = getLocaliser().getString("tos.labels.tos");
        String format = String.format(str, Arrays.copyOf(objArr, 6));
        // Html.fromHtml turns the anchors into link spans; the LinkMovementMethod set next makes
        // them respond to taps.
        textView.setText(Html.fromHtml(format));
        ((TextView) _$_findCachedViewById(ResourceIds.terms_message)).setMovementMethod(LinkMovementMethod.getInstance());
        Button button = (Button) _$_findCachedViewById(ResourceIds.accept);
        button.setText(getLocaliser().getString("tos.labels.accept"));
        TextView textView3 = (TextView) _$_findCachedViewById(ResourceIds.terms_label);
        // The label and the terms link both use the key login.labels.terms.
        textView3.setText(getLocaliser().getString("login.labels.terms"));
        ((TextView) _$_findCachedViewById(ResourceIds.terms)).setText(getLocaliser().getString("login.labels.terms"));
        ((TextView) _$_findCachedViewById(ResourceIds.privacy)).setText(getLocaliser().getString("login.labels.privacy"));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle("");
        getIntent().getExtras();
        // The organisation must be loaded here, before setupListeners and onResume rely on it.
        this.organisation = getLevel().createDatabase(this).getCurrentOrganisation();
        setContentView(R.layout.tos);
        setupEmpty();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Styling and texts are reapplied on every resume, not only on creation.
        populateViews();
    }
}
