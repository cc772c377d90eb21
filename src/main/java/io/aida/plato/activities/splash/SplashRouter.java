/*
 * Routes the splash flow for a level to its next screen. Callers pass one of the seven step
 * numbers to navigate, which launches the matching activity. The start, terms and profile steps
 * chain on: they check the organisation's languages, then the saved language and guest access,
 * then terms acceptance, then the signed-in user's profile, before reaching the home screen.
 * navigate finishes the calling activity itself only for the first-time-download and
 * image-rotation steps. For the other steps the caller finishes it, as the language and terms
 * screens do.
 */
package io.aida.plato.activities.splash;

import android.app.Activity;
import android.content.Intent;

import io.aida.plato.AppConfig;
import io.aida.plato.AppHelperInstance;
import io.aida.plato.Level;
import io.aida.plato.Plato;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.IntentBuilder;

public final class SplashRouter {
    /**
     * Single shared router, created in the static initializer; the constructor is private.
     */
    public static final SplashRouter INSTANCE;
    // Steps of the splash flow, passed to navigate()
    private static int stepFirstTimeDownload = 1;
    private static int stepImageRotation = 2;
    private static int stepMain = 7;
    private static int stepProfile = 6;
    private static int stepReloadDownload = 4;
    private static int stepStart = 3;
    private static int stepTerms = 5;

    static {
        SplashRouter splashRouter = new SplashRouter();
        INSTANCE = splashRouter;
    }

    private SplashRouter() {
    }

    private final void launchFirstTimeDownload(Activity activity, Level level) {
        Intent intent = new Intent(activity, FirstTimeDownloadActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.setLevel(level);
        intentBuilder.build();
        activity.startActivity(intent);
    }

    private final void launchImageRotation(Activity activity, Level level) {
        Intent intent = new Intent(activity, ImageRotationActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.setLevel(level);
        intentBuilder.build();
        activity.startActivity(intent);
    }

    private final void launchMainActivity(Activity activity, Level level) {
        // A pending intent takes priority over the home screen and is cleared before it is
        // started, so it is launched once; a later call opens the home activity.
        Intent pendingIntent = Plato.Companion.getPendingIntent();
        if (pendingIntent != null) {
            Plato.Companion.setPendingIntent(null);
            activity.startActivity(pendingIntent);
            return;
        }
        // The home activity class is chosen by AppConfig.homeActivityFor from the activity and
        // level.
        Intent intent = new Intent(activity, AppConfig.INSTANCE.homeActivityFor(activity, level));
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.setLevel(level);
        intentBuilder.build();
        activity.startActivity(intent);
    }

    private final void launchProfileOrHome(Activity activity, Level level, PlatoApp platoApp) {
        User currentUser = new UserApi(activity, level).getCurrentUser();
        if (currentUser != null) {
            // A signed-in user goes home if the profile was skipped, or if all additional fields
            // are filled and all required fields are present. For example, not skipped with
            // additional fields filled but one required field missing opens the profile editor.
            if (AppHelperInstance.INSTANCE.isProfileSkipped(activity, level)
                    || (currentUser.hasFilledAdditionalFields(platoApp.getAllFields())
                    && currentUser.hasMandatoryFields(platoApp.getRequiredUserFields()))) {
                INSTANCE.launchMainActivity(activity, level);
            } else {
                Intent intent = new Intent(activity, EditProfileModalActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.setLevel(level);
                intentBuilder.putBoolean("post_login", true);
                intentBuilder.build();
                activity.startActivity(intent);
            }
        } else if (platoApp.getAppConfig().isGuestAccess() || platoApp.getAppConfig().isSignupEnabled()) {
            // With no user, guest access or enabled signup still opens the home screen.
            INSTANCE.launchMainActivity(activity, level);
        } else {
            // No user, no guest access and no signup: the flow cannot continue, and this throws.
            throw new RuntimeException("no user but user id is in preferences");
        }
    }

    private final void launchReloadDownload(Activity activity, Level level) {
        Intent intent = new Intent(activity, FirstTimeDownloadActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.setLevel(level);
        // Differs from launchFirstTimeDownload only by the extra reload set to true.
        intentBuilder.putBoolean("reload", true);
        intentBuilder.build();
        activity.startActivity(intent);
    }

    private final void routeLogin(Activity activity, Level level, PlatoApp platoApp) {
        String savedLanguage = AppHelperInstance.INSTANCE.getSavedLanguage(activity, level);
        if (savedLanguage == null) {
            // When no language is saved for this level, the default language is used instead.
            savedLanguage = AppHelperInstance.INSTANCE.getDefaultLanguage(activity);
        }
        // Login is shown only when neither a saved nor a default language exists and guest access
        // is off. Any language, or guest access, moves on to the terms step; for example saved
        // null, default "en", guest off goes to terms.
        if (savedLanguage == null && !platoApp.getAppConfig().isGuestAccess()) {
            String loginMethod = platoApp.getAppConfig().getLoginMethod();
            // The login screen class is picked from the organisation and its configured login
            // method.
            Class loginActivityFor = AppConfig.INSTANCE.loginActivityFor(platoApp, loginMethod);
            Intent intent = new Intent(activity, loginActivityFor);
            IntentBuilder intentBuilder = new IntentBuilder(intent);
            intentBuilder.setLevel(level);
            intentBuilder.build();
            activity.startActivity(intent);
        } else {
            INSTANCE.navigate(stepTerms, activity, level);
        }
    }

    private final void routeStart(Activity activity, Level level) {
        PlatoApp currentOrganisation = level.createDatabase(activity).getCurrentOrganisation();
        String language = AppHelperInstance.INSTANCE.getLanguage(activity, level);
        // Continues when the organisation offers no extra languages or does offer the stored one;
        // extra languages without the stored one fall through to the reset below.
        if (!currentOrganisation.hasAdditionalLanguages() || currentOrganisation.hasLanguage(language)) {
            INSTANCE.routeLogin(activity, level, currentOrganisation);
            return;
        }
        // The stored language is not offered: clear it and post an event for this level
        AppHelperInstance.INSTANCE.setLanguage(activity, level, null);
        // No screen is started for this case; the posted event carries the level instead.
        de.greenrobot.event.EventBus.getDefault().post(new ActivityLevelHolder(level));
    }

    private final void routeTerms(Activity activity, Level level, PlatoApp platoApp) {
        // The terms screen is skipped when the app does not require terms or they were already
        // accepted for this level.
        if (!platoApp.getAppConfig().isTermsRequired() || AppHelperInstance.INSTANCE.isTermsAccepted(activity, level)) {
            INSTANCE.navigate(stepProfile, activity, level);
            return;
        }
        Intent intent = new Intent(activity, TOSActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.setLevel(level);
        intentBuilder.build();
        activity.startActivity(intent);
    }

    public final int getStepFirstTimeDownload() {
        return stepFirstTimeDownload;
    }

    public final int getStepImageRotation() {
        return stepImageRotation;
    }

    public final int getStepMain() {
        return stepMain;
    }

    public final int getStepProfile() {
        return stepProfile;
    }

    public final int getStepReloadDownload() {
        return stepReloadDownload;
    }

    public final int getStepStart() {
        return stepStart;
    }

    public final int getStepTerms() {
        return stepTerms;
    }

    /**
     * Each step is checked with its own if, but the step values are distinct, so one branch runs
     * per call and an unknown step launches nothing.
     */
    public final void navigate(int step, Activity activity, Level level) {
        if (step == stepFirstTimeDownload) {
            INSTANCE.launchFirstTimeDownload(activity, level);
            activity.finish();
        }
        if (step == stepImageRotation) {
            launchImageRotation(activity, level);
            activity.finish();
        }
        if (step == stepStart) {
            boolean isOtherLevel = !level.equals(AppConfig.INSTANCE.getDefaultLevel());
            // A non-default level goes straight home when the default level's organisation is app
            // type one, skipping the language, login, terms and profile checks; the type is read
            // from the default level, not from this one.
            boolean isAppTypeOne = new OrganisationRepository(activity, AppConfig.INSTANCE.getDefaultLevel()).getCurrentOrganisation().isAppTypeOne();
            if (isOtherLevel && isAppTypeOne) {
                INSTANCE.launchMainActivity(activity, level);
            } else {
                INSTANCE.routeStart(activity, level);
            }
        }
        if (step == stepReloadDownload) {
            launchReloadDownload(activity, level);
        }
        // The repository is opened on every call, but only the terms and profile branches read it.
        OrganisationRepository repository = level.createDatabase(activity);
        if (step == stepTerms) {
            INSTANCE.routeTerms(activity, level, repository.getCurrentOrganisation());
        }
        if (step == stepProfile) {
            launchProfileOrHome(activity, level, repository.getCurrentOrganisation());
        }
        if (step == stepMain) {
            launchMainActivity(activity, level);
        }
    }
}
