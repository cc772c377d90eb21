package io.aida.plato.chats;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.util.IntentBuilder;
import stubs.server.ChatCable;
import stubs.server.Store;

/** My Calendar (M1-M6) from the home screen, signed in as the seed user. */
public class CalendarTest extends Screens {
    static final String CALENDAR = "f0000034-0000-4000-8000-000000000034";

    @Before
    public void cable() {
        System.setProperty("plato.cable_url", ChatCable.of(server).url());
    }

    @After
    public void stopCable() {
        ChatCable.of(server).stop();
    }

    static Activity openCalendar() throws Exception {
        home();
        People.signIn(server, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureModalActivity.class);
        new IntentBuilder(intent).putLevel(AppConfig.instance.getDefaultLevel()).putString("feature_id", CALENDAR);
        Activity modal = launch(intent);
        idle(1500);
        return modal;
    }

    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.err.println(indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? safeName(v) : "") + " vis=" + v.getVisibility() + text);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
    }

    static String safeName(View v) {
        try { return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "?"; }
    }

    @Test
    public void explore() throws Exception {
        System.setProperty("stubs.log", "true");
        String day = LocalDate.now().withDayOfMonth(20).toString();
        JsonObject slot = JsonParser.parseString("{\"date\":\"" + day + "\",\"start\":\"" + day + "T10:00:00Z\",\"end\":\"" + day + "T10:30:00Z\",\"status\":0,\"title\":\"Open slot\"}").getAsJsonObject();
        server.store().insert(Store.key(People.ORG, "", "users/1/slots"), slot, false);
        Activity cal = openCalendar();
        idle(3000);
        layOut(cal.getWindow().getDecorView());
        dump(cal.getWindow().getDecorView(), "");
        System.clearProperty("stubs.log");
    }
}
