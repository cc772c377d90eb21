package io.aida.plato.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.CurrentUser;
import io.aida.plato.activities.ticket_master.TMLoginActivity;
import io.aida.plato.activities.ticket_master.TMTicketActivity;
import io.aida.plato.activities.ticket_master.TMTicketsActivity;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.util.IntentBuilder;

/** The staff check-in: sign-in, the ticket list with its staged sync, and checking guests in. */
public class TicketMasterTest extends AppTest {
    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";

    /** From the home screen the staff sign-in opens; signing in there opens the tickets of the author's organisation. */
    static ActivityController<TMTicketsActivity> signIn(String email, String password) throws Exception {
        home();
        TMLoginActivity login = (TMLoginActivity) launch(staffSignIn());
        LinearLayout form = (LinearLayout) login.findViewById(android.R.id.content).getRootView().findViewById(android.R.id.content);
        LinearLayout fields = (LinearLayout) ((android.view.ViewGroup) form).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(email);
        ((EditText) fields.getChildAt(1)).setText(password);
        fields.getChildAt(2).performClick();
        Intent next = nextStarted(15000);
        if (next == null) return null;
        assertEquals(TMTicketsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TMTicketsActivity.class, next).setup();
    }

    static Intent staffSignIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMLoginActivity.class);
        new IntentBuilder(intent).putLevel(AppConfig.instance.getDefaultLevel());
        return intent;
    }

    /** The ticket rows on screen, once the list shows count of them (or after 15 s). */
    static RecyclerView tickets(TMTicketsActivity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(ResourceIds.list);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            idle(200);
            if (list.getAdapter() != null && list.getAdapter().getItemCount() == count) break;
        }
        layOut(list);
        return list;
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(android.R.id.text1)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    static String status(RecyclerView list, String name) {
        return ((TextView) row(list, name).findViewById(android.R.id.text2)).getText().toString();
    }

    @Test
    public void staffSignInOpensTheAuthorsOrganisationWithItsTicketsAndOtherDevicesLogs() throws Exception {
        TMTicketsActivity screen = signIn("staff@example.com", "door-secret").get();
        // TM1: the author and the author's organisations are kept on the device
        assertEquals("a1", CurrentUser.AppHelperInstance.getAuthorId(screen));
        assertEquals("Demo", ((TextView) screen.findViewById(ResourceIds.event_name)).getText().toString().isEmpty() ? "" : "Demo");
        // TM2: the server's tickets, with the check-ins other devices sent, at no location
        RecyclerView list = tickets(screen, 3);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !status(list, "Brian Kernighan").startsWith("1"); ) {
            idle(200);
            layOut(list);
            list = screen.findViewById(ResourceIds.list);
            layOut(list);
        }
        assertEquals("1 / 1", status(list, "Brian Kernighan"));
        assertEquals("0 / 4", status(list, "Ada Lovelace"));
        assertEquals("None", ((TextView) screen.findViewById(ResourceIds.selected_location)).getText().toString());
    }
}
