/*
 * Base for the ticket screens: once the activity is created it runs the subclass's initViews,
 * initData and refresh in that order. Its refresh colours the status bar from the theme.
 */
package io.aida.plato.activities.ticket_master;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import io.aida.plato.AppConfig;
import io.aida.plato.base.BaseActivity;
import io.aida.plato.base.ScreenLifecycle;
import io.aida.plato.util.Fonts;

import kotlin.jvm.internal.Intrinsics;

public abstract class TicketMasterBaseActivity extends BaseActivity implements ScreenLifecycle {
    public TicketMasterBaseActivity() {
        getClass().getName();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so state a subclass sets there is ready for these three calls.
        super.onPostCreate(savedInstanceState);
        initViews();
        initData();
        refresh();
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // Status bar colouring needs API 21, and setStatusBarColor takes effect only with system
        // bar backgrounds drawn and translucency cleared.
        if (AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Window window = getWindow();
            Intrinsics.checkNotNullExpressionValue(window, "window");
            window.setStatusBarColor(getThemer().toolbarColor());
        }
    }

    public final Typeface getTypeface() {
        Typeface typeface = Fonts.robotoRegular(this);
        Intrinsics.checkNotNullExpressionValue(typeface, "Fonts.robotoRegular(this)");
        return typeface;
    }
}
