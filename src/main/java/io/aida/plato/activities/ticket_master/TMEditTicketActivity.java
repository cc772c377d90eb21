/*
 * Shows one text field for each of the organisation's default user fields and, on save, sends the
 * values to TicketRepository to update the ticket, or to create one when isCreating() is true.
 * initTicketData, called from onCreate, reads the extras and builds the views. onPostCreate then
 * calls renderTicket to fill the form, so the views exist before the form is built. Save runs only
 * after every required field is filled.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.forms.FieldsAdapter;
import io.aida.plato.forms.FormItem;
import io.aida.plato.forms.FormItemList;
import io.aida.plato.models.AttendanceLogList;
import io.aida.plato.models.AttendeeTicket;
import io.aida.plato.models.NamedGroupList;
import io.aida.plato.models.RegistrationField;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.TicketRepository;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Edits the registration fields of one ticket ("tm_ticket") of the organisation
 * "organisation_id". Saving sends the fields to the server and returns the updated ticket to the
 * caller as the "ticket" extra with RESULT_OK.
 */
public class TMEditTicketActivity extends TMBaseActivity {
    private FormItemList formItems = new FormItemList();
    private RecyclerView fieldsList;
    private Button saveButton;

    /** True when this screen creates a new ticket instead of editing one. */
    protected boolean isCreating() {
        return false;
    }

    @Override
    public void initTicketData() {
        setOrganisation(findOrganisation(this, getLevel(), getExtras().getString("organisation_id")));
        // When "location_id" is absent, the location is an empty string.
        setLocationId(getExtras().getString("location_id", ""));
        // When creating, no ticket or logs are read, so getTicket() stays null and renderTicket
        // shows empty fields.
        if (!isCreating()) {
            setTicket(new AttendeeTicket(JsonParser.INSTANCE.parseObject(getExtras().getString("tm_ticket"))));
            String logs = getExtras().getString("tm_ticket_logs");
            // The logs extra is optional; without it the ticket starts with an empty log list.
            setTicketLogs(logs != null ? new AttendanceLogList(JsonParser.INSTANCE.parseArray(logs)) : new AttendanceLogList());
        }
        setTicketRepository(new TicketRepository(getOrganisation(), this, getLevel()));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        fieldsList = new RecyclerView(this);
        // A height of 0 with weight 1 lets the list fill the space above the save button.
        layout.addView(fieldsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        saveButton = new Button(this);
        saveButton.setText(isCreating() ? "Create" : "Save");
        layout.addView(saveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void renderTicket() {
        // The form list is rebuilt on every render, and save reads from the list made by the
        // latest render.
        formItems = new FormItemList();
        AttendeeTicket ticket = getTicket();
        for (RegistrationField field : getOrganisation().getDefaultUserFieldsList()) {
            // Each field is pre-filled with the ticket's value for that profile field, or empty
            // when there is no ticket.
            String value = ticket != null ? ticket.getProfileValue(field) : "";
            formItems.add(new FormItem(field.getName(), field.getDisplayLabel(), FormItem.Companion.getTextType(), field.isMandatory(), 0,
                    new NamedGroupList(), -1L, -1L, value, new FormItemList(), null, Collections.emptyList(), new JSONObject(), true));
        }
        fieldsList.setLayoutManager(new LinearLayoutManager(this));
        fieldsList.setAdapter(wrapAdapter(new FieldsAdapter(this, getSupportFragmentManager(), formItems, getLevel())));
    }

    @Override
    public void setClickListeners() {
        saveButton.setOnClickListener(view -> save());
    }

    @Override
    public void applyTheme() {
        getColorTheme().styleAccentButtons(Collections.singletonList(saveButton));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        renderTicket();
    }

    private void save() {
        // Any required field left empty stops the save with a warning, and no request is sent.
        if (!formItems.findMissingRequired(formItems).isEmpty()) {
            ToastUtils.showWarningToast(this, "Please fill in the required fields");
            return;
        }
        // Disabled while the request runs so a second tap cannot send it again; only a failure
        // enables it again, and success finishes the screen.
        saveButton.setEnabled(false);
        LoadCallback<AttendeeTicket> callback = new LoadCallback<AttendeeTicket>() {
            @Override
            public void onSuccess(AttendeeTicket saved) {
                Intent data = new Intent();
                // The saved ticket goes back to the caller as its string form under "ticket".
                data.putExtra("ticket", saved.toString());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(List<String> errors) {
                saveButton.setEnabled(true);
                ToastUtils.showErrorToast(TMEditTicketActivity.this, "Ticket was not saved");
            }
        };
        if (isCreating()) {
            getTicketRepository().createTicket(formItems.toJson(), callback);
        } else {
            // An update needs the id of the ticket read from "tm_ticket".
            getTicketRepository().updateTicket(getTicket().getId(), formItems.toJson(), callback);
        }
    }
}
