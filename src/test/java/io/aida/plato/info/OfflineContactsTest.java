/*
 * Adds an offline contact on the device and follows it through the list, the detail modal and the
 * call and mail buttons. The edit form's fields are collected in view order, first submitted empty
 * to show the save is refused, then filled and saved. The list is reopened to find the new row,
 * and each modal is launched from the intent the previous tap started.
 */
package io.aida.plato.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import io.aida.plato.activities.offline_contacts.EditOfflineContactModalActivity;
import io.aida.plato.activities.offline_contacts.ShowOfflineContactModalActivity;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

/** OC1: offline contacts are added on the device (a first name is required), listed, shown, called and e-mailed. */
public class OfflineContactsTest extends InfoAppTest {

    @Test
    public void addAContactThenListShowCallAndMailIt() throws Exception {
        Activity contacts = openSignedIn("OfflineContacts");
        contacts.findViewById(R.id.new_contact).performClick();
        Activity edit = launch(started(EditOfflineContactModalActivity.class));
        idle(1000);
        // Laying out the window first makes the list's rows exist as child views before the fields
        // are collected.
        layOut(edit.getWindow().getDecorView());
        List<EditText> fields = new ArrayList<>();
        editTexts(edit.findViewById(R.id.list), fields);
        // The six fields, in layout order, receive the six values below index by index.
        assertEquals(6, fields.size());

        // without a first name nothing is saved
        edit.findViewById(R.id.request).performClick();
        idle(300);
        // A refused save leaves the form open.
        assertFalse(edit.isFinishing());

        String[] values = {"Priya", "Shah", "CTO", "Initech", "+15550177", "priya@initech.example"};
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        edit.findViewById(R.id.request).performClick();
        idle(300);
        assertTrue(edit.isFinishing());

        Activity list = reopen("OfflineContacts");
        String name = null;
        // The row text may hold more than the first name, so the last text containing it is taken.
        for (String text : texts(list)) if (text.contains("Priya")) name = text;
        assertTrue(texts(list).toString(), name != null);
        tapText(list, name);
        Activity show = launch(started(ShowOfflineContactModalActivity.class));
        idle(1000);
        assertTrue(texts(show).toString(), texts(show).containsAll(List.of("CTO", "Initech", "+15550177", "priya@initech.example")));
        Intent call = tapStarting(show, R.id.phone_card);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+15550177", call.getDataString());
        Intent mail = tapStarting(show, R.id.email_card);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL is an array of recipients; the first must be the contact's address.
        assertEquals("priya@initech.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Depth-first walk that appends every EditText in child order, which fixes the index order of
     * the fields.
     */
    private static void editTexts(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) editTexts(((ViewGroup) v).getChildAt(i), out);
    }
}
