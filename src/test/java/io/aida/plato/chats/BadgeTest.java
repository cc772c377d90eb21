/*
 * Adds a badge rule that lets the Staff group give badges to the Speakers group, and puts the seed
 * user in Staff. The test then goes from the Connect list to Asha Rao's profile, picks the Helpful
 * badge, types a reason and confirms. It checks the result in the server store, not on screen:
 * user 801 must hold exactly one badge, with id b802 and the typed reason.
 */
package io.aida.plato.chats;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** Giving a badge to a person from their profile (N4), allowed by the organisation's badge rule. */
public class BadgeTest extends Screens {

    @Test
    public void giveABadgeToASpeaker() throws Exception {
        // staff may give badges to speakers; the seed user is staff
        server.store().organisations.get(People.ORG).add("user_badge_rules", JsonParser.parseString(
                "[{\"id\":\"rule801\",\"from_group\":{\"id\":\"grp-staff\",\"name\":\"Staff\"},\"to_group\":{\"id\":\"grp801\",\"name\":\"Speakers\"}}]"));
        // Both store edits come before any screen opens, so the profile loaded later already sees
        // them; the group id here is the same grp-staff that the rule names as from_group.
        server.store().get(Store.key(People.ORG, "", "users"), "1").add("groups", JsonParser.parseString("[{\"id\":\"grp-staff\",\"name\":\"Staff\"}]"));

        Activity connect = ConnectTest.openConnect();
        await("speakers listed", () -> ConnectTest.groupList(connect) != null && row(ConnectTest.groupList(connect), "Asha Rao") != null);
        row(ConnectTest.groupList(connect), "Asha Rao").performClick();
        Activity asha = shown(UserModalActivity.class);
        await("badge offered", () -> asha.findViewById(R.id.assign_badge_card).getVisibility() == View.VISIBLE);
        asha.findViewById(R.id.assign_badge_card).performClick();
        // The badge list is looked up inside the fragment container, so another R.id.list
        // elsewhere on the profile screen is not picked by mistake.
        RecyclerView badges = asha.findViewById(R.id.fragment_container).findViewById(R.id.list);
        await("badges listed", () -> row(badges, "Helpful") != null);
        row(badges, "Helpful").performClick();
        idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment)).setText("Great session");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The badge counts as given only once user 801's badges array in the store holds exactly
        // one entry.
        await("given", () -> server.store().get(Store.key(People.ORG, "", "users"), "801").getAsJsonArray("badges").size() == 1);
        JsonObject given = server.store().get(Store.key(People.ORG, "", "users"), "801").getAsJsonArray("badges").get(0).getAsJsonObject();
        assertEquals("b802", given.get("id").getAsString());
        assertEquals("Great session", given.get("reason").getAsString());
    }
}
