package io.aida.plato.workforce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static io.aida.plato.workforce.WorkforceTest.waitFor;
import static io.aida.plato.workforce.WorkforceTest.withText;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppTest;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import stubs.server.Store;

/** Attendance AT3: tracking while punched in, against the stand-in server. */
public class AttendanceTrackingTest extends AppTest {

    @Test
    public void aPunchedInWorkersPositionIsTrackedInTheBackground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.3001);
        here.setLongitude(103.8002);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());

        home();
        Session.signIn(server, "1401");
        Activity modal = showFeature("Attendance");
        View root = modal.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) { layOut(root); idle(500); }
        WorkforceTest.row(withText(root, "North route")).performClick();
        idle(300);
        root.findViewById(R.id.punch_in).performClick();
        idle(200);
        WorkforceTest.confirmDialog();

        // AT3: the punch-in schedules the tracking; its run (as WorkManager's scheduler starts it:
        // Robolectric has no job scheduler) sends the device's position.
        List<WorkInfo> tracking = WorkManager.getInstance(app).getWorkInfosForUniqueWork("Attendance Tracking").get();
        assertTrue(tracking.toString(), tracking.size() == 1 && tracking.get(0).getState() == WorkInfo.State.ENQUEUED);
        WorkManagerImpl.getInstance(app).startWork(tracking.get(0).getId().toString());
        String telemetries = Store.key(Session.ORG, Session.ATTENDANCE, "attendance_telemetries");
        waitFor(() -> server.store().has(telemetries) && !server.store().collection(telemetries).isEmpty());
        JsonObject sent = server.store().collection(telemetries).values().iterator().next();
        assertTrue(sent.toString(), sent.toString().contains("1.3001,103.8002"));
        // The day's attendance keeps the tracked point too.
        String days = Store.key(Session.ORG, Session.ATTENDANCE, "attendances");
        waitFor(() -> server.store().collection(days).values().stream().anyMatch(d -> d.toString().contains("1.3001")));
    }
}
