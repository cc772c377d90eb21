/*
 * Exercises the profile tab and the forced profile completion after sign-in, clicking list entries
 * found by their localized labels, following the activities they start and then checking both the
 * stub server's user record and the app's cached user. Waiting is either a fixed idle or a loop
 * that pumps the looper until a condition holds or ten seconds pass. The private helpers at the
 * end gather EditTexts and Buttons depth-first so form fields can be addressed by position, and
 * pickEarliestDate drives the date dialog through its NumberPicker. The completion tests add a
 * mandatory user field to the organisation's default_user_fields first, which is what sends the
 * user to the edit form.
 */
package io.aida.plato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity;
import io.aida.plato.activities.nunify.navigation.NunifyNavigationActivity;
import io.aida.plato.activities.profile.ActivityLogModalActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.profile.MyQrCodeModalActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.ImageRotationActivity;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.ids.ResourceIds;

/** The profile tab (jobs PF1-PF4, L8) and completing the profile after sign-in (S5). */
public class ProfileTest extends LoginAppTest {
    @Test
    public void theHeaderShowsNameStandingPointsAndBadge() throws Exception {
        // openProfile also turns on gamification and show_points, which the points and standing
        // views checked below depend on.
        Activity profile = openProfile("2");
        assertEquals("Meera Iyer", text(profile, ResourceIds.profile_name));
        // The points label is appended after a space to the number.
        assertEquals("120 " + label("profile.labels.points"), text(profile, ResourceIds.profile_points));
        assertEquals("100 " + label("profile.labels.redeemable"), text(profile, ResourceIds.profile_points_available));
        assertEquals("Gold", text(profile, ResourceIds.standing_title));
        assertEquals(View.VISIBLE, profile.findViewById(ResourceIds.standing_container).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(ResourceIds.badge_image).getVisibility());
    }

    @Test
    public void pickingABadgeIsKeptByTheServer() throws Exception {
        Activity profile = openProfile("2");
        entry(profile, label("profile.labels.pick_badge")).performClick();
        // The badge picker is a list dialog; clicking position 1 picks its second item, which the
        // server stores as badge "b-2".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        // The choice is saved asynchronously, so poll the server record for up to ten seconds.
        for (long end = System.currentTimeMillis() + 10000; !user("2").has("badge") && System.currentTimeMillis() < end; ) idle(100);
        assertEquals("b-2", user("2").getAsJsonObject("badge").get("id").getAsString());
        // A further pause before reading the app's cached user, which has to be refreshed from the
        // server answer too.
        idle(1500);
        assertEquals("b-2", userApi().getCurrentUser().getBadge().getId());
    }

    @Test
    public void theTicketsEntryShowsTheFirstTicketsQrCode() throws Exception {
        Activity profile = openProfile("2");
        entry(profile, label("profile.labels.tickets")).performClick();
        MyQrCodeModalActivity qr = follow(MyQrCodeModalActivity.class);
        idle(1000);
        ImageView code = qr.findViewById(ResourceIds.qr_code);
        // A BitmapDrawable shows the QR code was drawn into a bitmap rather than left empty.
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theActivityLogListsTheUsersActivityAndFiltersIt() throws Exception {
        // Credits and the meeting flag are set before the profile opens, since the credits entry
        // checked below is read from them.
        user("1").addProperty("appointment_credits", 3);
        appConfig().addProperty("is_request_meeting_enabled", true);
        Activity profile = openProfile("1");
        // PF2: beside it, the user's appointment credits
        TextView credits = entry(profile, label("profile.labels.available_appointment_credits")).findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.user_field_value);
        assertEquals(View.VISIBLE, credits.getVisibility());
        assertEquals("3", credits.getText().toString());
        entry(profile, label("profile.labels.activity_log")).performClick();
        Activity log = follow(ActivityLogModalActivity.class);
        idle(1500);
        layOut(log.getWindow().getDecorView());
        // Three entries in the unfiltered log; the polls filter below narrows it to two.
        assertEquals(3, ((RecyclerView) log.findViewById(ResourceIds.list)).getAdapter().getItemCount());
        log.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.polls).performClick();
        idle(1500);
        assertEquals(2, ((RecyclerView) log.findViewById(ResourceIds.list)).getAdapter().getItemCount());
    }

    @Test
    public void termsAndPrivacyOpenInTheBrowser() throws Exception {
        Activity profile = openProfile("1");
        entry(profile, label("profile.labels.terms_of_service")).performClick();
        // nextStarted waits up to 2000 ms for the next started intent, here a view intent for the
        // browser.
        Intent terms = nextStarted(2000);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(server.baseUrl() + "/media/terms.html", terms.getDataString());
    }

    @Test
    public void editingTheProfileSavesItOnTheServer() throws Exception {
        Activity profile = openProfile("1");
        entry(profile, label("profile.labels.edit")).performClick();
        EditProfileModalActivity edit = follow(EditProfileModalActivity.class);
        idle(1000);
        layOut(edit.getWindow().getDecorView());
        // The first EditText of the form is taken to be the first-name field.
        EditText firstName = firstEditText(edit.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fields_list));
        firstName.setText("Tessa");
        edit.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.save).performClick();
        // Saving round-trips to the server; poll until the form finishes or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; !edit.isFinishing() && System.currentTimeMillis() < end; ) idle(100);
        assertTrue(edit.isFinishing());
        assertEquals("Tessa", user("1").get("first_name").getAsString());
        assertEquals("Tessa", userApi().getCurrentUser().getFirstName());
        // A field left untouched must not be sent as an empty value.
        assertFalse("no date of birth was given", user("1").has("date_of_birth"));
    }

    @Test
    public void signingOutEndsTheSessionAndStartsAgainAtSignIn() throws Exception {
        // With skipping sign-in disabled, the start flow after sign-out must end at the sign-in
        // screen instead of home.
        appConfig().addProperty("can_skip_login", false);
        Activity profile = openProfile("1");
        entry(profile, label("profile.labels.sign_out")).performClick();
        // Signing out restarts the start flow; the stored id and token are already cleared by the
        // time it starts.
        follow(FirstTimeDownloadActivity.class);
        assertNull(CurrentUser.getUserId(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel));
        assertNull(CurrentUser.getStoredToken(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel));
        follow(ImageRotationActivity.class);
        follow(EmailOtpLoginActivity.class);
        // The server ended the session: the old token is no longer the user's.
        assertTrue(!user("1").has("authentication_token"));
    }

    @Test
    public void aNewUserCompletesTheRequiredProfileBeforeHome() throws Exception {
        // A mandatory date_of_birth field makes a brand-new user complete the profile before
        // reaching home.
        JsonObject birth = new JsonObject();
        birth.addProperty("id", "df-dob");
        birth.addProperty("name", "date_of_birth");
        birth.addProperty("mandatory", true);
        server.store().organisations.get(ORG).getAsJsonArray("default_user_fields").add(birth);
        EmailOtpLoginActivity login = startAtLogin("EmailPinLogin", EmailOtpLoginActivity.class);
        type(login, ResourceIds.email, "new.person@example.com");
        click(login, ResourceIds.login);
        io.aida.plato.activities.login.email_password.EmailConfirmActivity confirm =
                follow(io.aida.plato.activities.login.email_password.EmailConfirmActivity.class);
        // The one-time code is read from the server's login_codes store instead of a mailbox.
        type(confirm, ResourceIds.code, codeFor("new.person@example.com"));
        click(confirm, ResourceIds.reset);
        // With a mandatory field unset, the confirmed sign-in opens the edit form rather than
        // home.
        EditProfileModalActivity edit = follow(EditProfileModalActivity.class);
        idle(1000);
        layOut(edit.getWindow().getDecorView());
        ViewGroup fields = edit.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fields_list);
        // A required field left empty is the app's validation warning.
        edit.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.save).performClick();
        // Save with the required date empty must be refused with the generic error toast and keep
        // the form open.
        assertEquals(label("global.message.error"), latestToast());
        editTexts(fields)[0].setText("Nia");
        // the date of birth is picked: the earliest day the picker offers
        pickEarliestDate(fields);
        edit.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.save).performClick();
        // Once both fields are filled, save leads to home and the user id is stored.
        follow(NunifyNavigationActivity.class);
        String id = CurrentUser.getUserId(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel);
        assertNotNull(id);
        assertEquals("Nia", user(id).get("first_name").getAsString());
        // The test expects the picker's earliest day to be exactly five years before today, stored
        // in LocalDate's ISO form.
        assertEquals(java.time.LocalDate.now().minusYears(5).toString(), user(id).get("date_of_birth").getAsString());
    }

    @Test
    public void aFieldTheOrganisationNowRequiresAsksForTheProfileAgain() throws Exception {
        signedIn("1");
        // The user is signed in already; the home screen is opened before the organisation gains a
        // new required field.
        io.aida.plato.activities.navigation.NavigationActivity home = (io.aida.plato.activities.navigation.NavigationActivity) home();
        JsonObject company = new JsonObject();
        company.addProperty("id", "df-company");
        company.addProperty("name", "company");
        company.addProperty("mandatory", true);
        server.store().organisations.get(ORG).getAsJsonArray("default_user_fields").add(company);
        // The home screen re-syncs the organisation on resume, at most once a minute.
        CurrentUser.setLastSync(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel, 0);
        // Called directly after resetting the last-sync time to zero so the one-a-minute limit
        // does not skip the sync.
        home.syncData();
        EditProfileModalActivity edit = follow(EditProfileModalActivity.class);
        // The post_login extra marks the form as the required-profile step rather than an ordinary
        // edit.
        assertTrue(edit.getIntent().getBooleanExtra("post_login", false));
    }

    private static EditText firstEditText(ViewGroup root) {
        // Throws ArrayIndexOutOfBoundsException when the form has no EditText.
        return editTexts(root)[0];
    }

    private static EditText[] editTexts(ViewGroup root) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        // Results come in depth-first, child-index order, which the tests rely on to pick fields
        // by position.
        collect(root, EditText.class, found);
        return found.toArray(new EditText[0]);
    }

    private static <T extends View> void collect(View view, Class<T> type, java.util.List<T> found) {
        // Pre-order: a matching group is added before any of its matching children.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** Opens the form's date field and picks the earliest day its picker offers. */
    private static void pickEarliestDate(ViewGroup fields) throws Exception {
        java.util.List<android.widget.Button> buttons = new java.util.ArrayList<>();
        // The first Button in the form is taken to open the date field's picker.
        collect(fields, android.widget.Button.class, buttons);
        buttons.get(0).performClick();
        idle(500);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(io.aida.plato.app.R.id.date)).setValue(0);
        picker.findViewById(io.aida.plato.app.R.id.ok).performClick();
        // Short pause so the picked date is written back into the form before save.
        idle(300);
    }
}
