/*
 * Drives My Calendar and meeting requests through their modal screens, then checks the in-memory
 * store. The slot and request helpers seed data at whole hours from now, and the @Before hook
 * first empties the seed user's slots and all slot requests. Slots live under users/<owner>/slots.
 * A request under slot_requests ties a slot id and its times to the slot's owner, the requestor
 * and a numeric status. Unanswered requests are seeded with status 0, and accepting one is
 * expected to leave status 1. asked() reads the requests back, filtered by owner and requestor.
 */
package io.aida.plato.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.my_calendar.AddUserToSlotModalActivity;
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity;
import io.aida.plato.activities.my_calendar.MySlotModalActivity;
import io.aida.plato.activities.my_calendar.NewSlotModalActivity;
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** My Calendar (M1, M3 with its invite, M5) and meetings from a person's profile (M2, M4, M6), signed in as the seed user. */
public class CalendarTest extends Screens {
    /**
     * Feature id handed to openSignedIn to open the calendar.
     */
    static final String CALENDAR = "f0000034-0000-4000-8000-000000000034";

    static Activity openCalendar() throws Exception {
        return openSignedIn(CALENDAR);
    }

    /** A time hours from now, on the hour, as the server keeps it. */
    static String at(int hours) {
        // Moves forward the given hours in UTC, drops minutes and smaller units, and formats with
        // ISO_INSTANT. At a current time of 14:37:12 UTC, hours = 2 gives a string ending in
        // T16:00:00Z.
        return DateTimeFormatter.ISO_INSTANT.format(ZonedDateTime.now(ZoneOffset.UTC).plusHours(hours).withMinute(0).withSecond(0).withNano(0));
    }

    static JsonObject slot(String owner, int hours) {
        JsonObject slot = new JsonObject();
        // The first ten characters of the ISO instant are its yyyy-MM-dd part, so the date is the
        // UTC date of the start.
        slot.addProperty("date", at(hours).substring(0, 10));
        slot.addProperty("start", at(hours));
        slot.addProperty("end", at(hours + 1));
        slot.addProperty("title", "");
        // The returned object carries the id the store gives the slot; request() and the tests
        // read that id back from it.
        return server.store().insert(Store.key(People.ORG, "", "users/" + owner + "/slots"), slot, false);
    }

    /**
     * Copies slot_id, start and end from the given slot, so the request always lines up with a
     * slot made by slot(). owner is the slot's user and requestor is the person asking.
     */
    static JsonObject request(JsonObject slot, String owner, String requestor, int status) {
        JsonObject q = new JsonObject();
        q.addProperty("slot_id", slot.get("id").getAsString());
        q.addProperty("user_id", owner);
        q.addProperty("requestor_id", requestor);
        q.addProperty("start", slot.get("start").getAsString());
        q.addProperty("end", slot.get("end").getAsString());
        q.addProperty("status", status);
        return server.store().insert(Store.key(People.ORG, "", "slot_requests"), q, false);
    }

    /** Each test lays out the seed user's calendar itself, at times relative to now. */
    @Before
    public void thisMonth() {
        // Only user 1's slots are cleared, so slots seeded for other users remain; all requests
        // go, so each test sees only the requests it adds.
        server.store().collection(Store.key(People.ORG, "", "users/1/slots")).clear();
        server.store().collection(Store.key(People.ORG, "", "slot_requests")).clear();
    }

    @Test
    public void myCalendarListsTheMonthInvitesIntoMySlotAndDeletesOne() throws Exception {
        // Seeds the seed user's calendar with free slots at +2 and +6 hours. The +4 slot carries
        // an unanswered request from user 802, and the month is expected to show it as a meeting
        // with Ben Okafor.
        slot("1", 2);
        JsonObject later = slot("1", 6);
        request(slot("1", 4), "1", "802", 0);
        Activity calendar = openCalendar();
        RecyclerView list = calendar.findViewById(R.id.list);
        // The row label is the text for the appointment_with key followed by the other person's
        // name.
        String withBen = text("appointment.labels.appointment_with") + " Ben Okafor";
        await("month listed", () -> row(list, text("appointment.labels.your_slot")) != null && row(list, withBen) != null);

        // M3: Chen Li, found by name, is invited into my first free slot, which the month then shows as our meeting
        row(list, text("appointment.labels.your_slot")).performClick();
        // The first your_slot row is the +2 hour slot. Its add-user card leads to the invite
        // screen.
        shown(MySlotModalActivity.class).findViewById(R.id.fragment_container).findViewById(R.id.add_user_card).performClick();
        Activity invite = shown(AddUserToSlotModalActivity.class);
        search(invite.getWindow().getDecorView(), "Chen");
        RecyclerView found = invite.findViewById(R.id.list);
        await("found", () -> row(found, "Chen Li") != null);
        row(found, "Chen Li").performClick();
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The invite screen finishing shows the invite was sent and confirmed.
        await("invited", invite::isFinishing);
        // Stepping to the next month and back makes the calendar load the current month again, so
        // the new meeting with Chen Li can appear.
        calendar.findViewById(R.id.next_month).performClick();
        calendar.findViewById(R.id.prev_month).performClick();
        await("our meeting listed", () -> row(list, text("appointment.labels.appointment_with") + " Chen Li") != null);

        // Once the invite is in, the +2 slot shows as a meeting, which leaves the +6 slot as the
        // free one. Scrolling to the end gets its row laid out before it is searched for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        row(list, text("appointment.labels.your_slot")).performClick();
        Activity mine = shown(MySlotModalActivity.class);
        mine.findViewById(R.id.fragment_container).findViewById(R.id.delete_btn).performClick();
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The +6 slot's id no longer resolving under users/1/slots is the proof it was deleted.
        await("deleted", () -> server.store().get(Store.key(People.ORG, "", "users/1/slots"), later.get("id").getAsString()) == null);
    }

    @Test
    public void acceptAMeetingRequest() throws Exception {
        // A single +4 slot with an unanswered request from user 802. Confirming it must change the
        // stored request's status from 0 to 1.
        JsonObject asked = request(slot("1", 4), "1", "802", 0);
        Activity calendar = openCalendar();
        RecyclerView list = calendar.findViewById(R.id.list);
        String withBen = text("appointment.labels.appointment_with") + " Ben Okafor";
        await("request listed", () -> row(list, withBen) != null);
        row(list, withBen).performClick();
        Activity confirm = shown(ConfirmMeetingModalActivity.class);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.request).getVisibility());
        confirm.findViewById(R.id.request).performClick();
        await("accepted", () -> server.store().get(Store.key(People.ORG, "", "slot_requests"), asked.get("id").getAsString()).get("status").getAsInt() == 1);
    }

    /** Asha Rao's slots, opened from her profile through "request meeting". */
    static Activity slotsOfAsha() throws Exception {
        Activity connect = ConnectTest.openConnect();
        await("speakers listed", () -> ConnectTest.groupList(connect) != null && row(ConnectTest.groupList(connect), "Asha Rao") != null);
        row(ConnectTest.groupList(connect), "Asha Rao").performClick();
        Activity asha = shown(UserModalActivity.class);
        // Waits for the request-meeting card to become visible before clicking it; the helper
        // returns the slot picker that the card opens.
        await("meeting offered", () -> asha.findViewById(R.id.request_meeting_card).getVisibility() == View.VISIBLE);
        asha.findViewById(R.id.request_meeting_card).performClick();
        return shown(SelectSlotModalActivity.class);
    }

    @Test
    public void requestAMeetingFromAProfile() throws Exception {
        // Asha (user 801) gets one free slot 26 hours ahead, which the seed user asks for.
        JsonObject open = slot("801", 26);
        Activity select = slotsOfAsha();
        RecyclerView slots = select.findViewById(R.id.fragment_container).findViewById(R.id.list);
        // Each poll forces a layout pass, so the slot row's container view can exist before the
        // test looks for it.
        await("her free slot", () -> { layOut(slots.getRootView()); return slots.findViewById(R.id.container) != null; });
        slots.findViewById(R.id.container).performClick();
        Activity confirm = shown(ConfirmMeetingModalActivity.class);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.request).getVisibility());
        confirm.findViewById(R.id.request).performClick();
        // Waits until a request from user 1 to 801 names the open slot's id.
        await("asked", () -> asked("801").contains(open.get("id").getAsString()));

        // M2: none of her slots suits: another time is asked for, which becomes her slot asked for by me
        select.findViewById(R.id.fragment_container).findViewById(R.id.request).performClick();
        Activity another = shown(NewSlotModalActivity.class);
        another.findViewById(R.id.fragment_container).findViewById(R.id.request).performClick();
        // A second request from user 1 to 801 must appear. Its slot id, read as the second entry,
        // must be a slot that now exists under 801's slots.
        await("another time asked", () -> asked("801").size() == 2);
        assertNotNull(server.store().get(Store.key(People.ORG, "", "users/801/slots"), asked("801").get(1)));
    }

    @Test
    public void aFailedLookupOfMyRequestsIsShownOnTheSlotScreen() throws Exception {
        slot("801", 26);
        // A handler that returns null for GET users/{u}/slot_requests makes the lookup of requests
        // fail. The slot screen is then expected to show the loading_slots_error toast.
        server.orgRoute("GET", "users/{u}/slot_requests", r -> null);
        slotsOfAsha();
        await("said", () -> text("appointment.message.loading_slots_error").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The slots of the owner that the seed user asked for. */
    static java.util.List<String> asked(String owner) {
        // Gathers the slot ids of stored requests whose owner matches and whose requestor is "1",
        // the seed user, in the order the collection yields them.
        java.util.List<String> slots = new java.util.ArrayList<>();
        for (JsonObject q : server.store().collection(Store.key(People.ORG, "", "slot_requests")).values())
            if (q.get("user_id").getAsString().equals(owner) && q.get("requestor_id").getAsString().equals("1")) slots.add(q.get("slot_id").getAsString());
        return slots;
    }

    /**
     * appointment_config allows slot creation with 30 and 60 minute lengths, and the seed user
     * joins a group whose config shows meeting requests to everyone. With both set, the
     * create_slot button is expected to show.
     */
    @Test
    public void offerASlotAndSeeItInMyCalendar() throws Exception {
        // members of a group that takes meeting requests may offer slots where the organisation allows it
        server.store().organisations.get(People.ORG).add("appointment_config", com.google.gson.JsonParser.parseString(
                "{\"allow_slot_creation\": true, \"always_show_end_time\": false, \"slots\": [30, 60]}"));
        server.store().get(Store.key(People.ORG, "", "users"), "1").add("groups", com.google.gson.JsonParser.parseString(
                "[{\"id\":\"grp801\",\"name\":\"Speakers\",\"config\":{\"show_request_meeting\":\"everyone\"}}]"));
        Activity calendar = openCalendar();
        String mine = Store.key(People.ORG, "", "users/1/slots");
        await("offer shown", () -> calendar.findViewById(R.id.create_slot).getVisibility() == View.VISIBLE);
        calendar.findViewById(R.id.create_slot).performClick();
        Activity offer = shown(NewSlotModalActivity.class);
        offer.findViewById(R.id.fragment_container).findViewById(R.id.request).performClick();
        // Exactly one slot is expected, since @Before emptied user 1's slots.
        await("kept", () -> server.store().collection(mine).size() == 1);
        JsonObject kept = server.store().collection(mine).values().iterator().next();
        // The kept slot must span 30 * 60 = 1800 seconds, the first length in appointment_config's
        // slots list, when the form is sent unchanged.
        assertEquals(30 * 60, java.time.Duration.between(java.time.OffsetDateTime.parse(kept.get("start").getAsString()),
                java.time.OffsetDateTime.parse(kept.get("end").getAsString())).getSeconds());
        await("closed", offer::isFinishing);

        // the month is loaded again: my new slot is there
        calendar.findViewById(R.id.next_month).performClick();
        calendar.findViewById(R.id.prev_month).performClick();
        RecyclerView list = calendar.findViewById(R.id.list);
        await("my slot listed", () -> row(list, text("appointment.labels.your_slot")) != null);

        // the same time again overlaps it: the server refuses, the form stays and says why
        calendar.findViewById(R.id.create_slot).performClick();
        Activity again = shown(NewSlotModalActivity.class);
        again.findViewById(R.id.fragment_container).findViewById(R.id.request).performClick();
        // The toast is matched against the text of the validation key. The form not finishing and
        // the count staying at 1 show the second slot was not kept.
        await("refused", () -> text("new_slot.message.validation").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals(1, server.store().collection(mine).size());
    }
}
