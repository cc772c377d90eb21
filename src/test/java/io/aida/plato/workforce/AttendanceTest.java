package io.aida.plato.workforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static io.aida.plato.workforce.WorkforceTest.texts;
import static io.aida.plato.workforce.WorkforceTest.waitFor;
import static io.aida.plato.workforce.WorkforceTest.withText;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppTest;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** Attendance AT1, AT2 from the home screen, against the stand-in server. */
public class AttendanceTest extends AppTest {

    /** The attendance feature's config in the organisation the server hands out. */
    private JsonObject attendanceConfig() {
        for (JsonElement f : server.store().organisations.get(Session.ORG).getAsJsonArray("features"))
            if (f.getAsJsonObject().get("id").getAsString().equals(Session.ATTENDANCE)) return f.getAsJsonObject().getAsJsonObject("config");
        throw new AssertionError("no attendance feature");
    }

    private JsonObject today() {
        JsonObject found = null;
        for (JsonObject day : server.store().collection(Store.key(Session.ORG, Session.ATTENDANCE, "attendances")).values())
            if (day.get("user_id").getAsString().equals("1401")) found = day;
        return found;
    }

    /** On a device WorkManager's own content provider initialises it; Robolectric starts no providers. */
    private static void startWorkManager() throws Exception {
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
    }

    private View open() throws Exception {
        home();
        Session.signIn(server, "1401");
        Activity modal = showFeature("Attendance");
        View root = modal.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) { layOut(root); idle(500); }
        return root;
    }

    private static void confirm() throws InterruptedException {
        idle(200);
        WorkforceTest.confirmDialog();
    }

    @Test
    public void aWorkerPunchesInOnARouteChecksInAtItsLocationsAndPunchesOut() throws Exception {
        attendanceConfig().addProperty("can_checkin_locations", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.3522);
        here.setLongitude(103.8199);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        startWorkManager();
        View root = open();
        // AT1: a route is chosen, then the punch-in is confirmed and stored for today.
        WorkforceTest.row(withText(root, "North route")).performClick();
        idle(300);
        root.findViewById(R.id.punch_in).performClick();
        confirm();
        waitFor(() -> today() != null);
        assertEquals("rt-1", today().get("route_id").getAsString());
        for (int i = 0; i < 2; i++) { layOut(root); idle(300); }

        // AT2: checking in at a route location sends where the device is.
        WorkforceTest.row(withText(root, "North depot")).performClick();
        waitFor(() -> today().toString().contains("loc-1"));
        assertTrue(today().toString(), today().toString().contains("1.3522"));

        // AT1: the punch-out is stored with the same day.
        for (int i = 0; i < 2; i++) { layOut(root); idle(300); }
        root.findViewById(R.id.punch_out).performClick();
        confirm();
        waitFor(() -> today().has("punch_out_time"));
        assertEquals(View.GONE, root.findViewById(R.id.punch_out).getVisibility());
    }

    @Test
    public void noPunchInIsOfferedOutsideTheAllowedTime() throws Exception {
        // "24:00" is after every time of day (HH:mm): the window has not opened yet.
        attendanceConfig().addProperty("punch_in_after_time", "24:00");
        View root = open();
        assertEquals(View.GONE, root.findViewById(R.id.punch_in).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.routes_list).getVisibility());
    }
}
