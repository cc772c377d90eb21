/*
 * Shows a modal that hosts a ConfirmMeetingSlotFragment and titles it with the status of the slot
 * request it was opened for. onCreate reads the user, slot, slot_request and slot_request_id
 * strings and the cancel flag from the intent. createFragment hands them, with the context data,
 * to the fragment as arguments, and onResume asks the stored fragment to load content. The title
 * comes from parsing the slot_request JSON into an Appointment and mapping its status to a
 * translated label.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.Appointment;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

public final class ConfirmMeetingModalActivity extends ModalActivity {
    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    private boolean cancel;

    private String user;

    private String slot;

    private String slotRequest;

    /**
     * Forwarded under "slot_request_id" alongside the full slot_request JSON string.
     */
    private String slotRequestId;

    private StarterFragment fragment;

    private final StarterFragment createFragment() {
        StarterFragment fragment = new ConfirmMeetingSlotFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putContextData(arguments, getContextData());
        arguments.putString("user", this.user);
        arguments.putString("slot", this.slot);
        arguments.putString("slot_request", this.slotRequest);
        arguments.putString("slot_request_id", this.slotRequestId);
        arguments.putBoolean("cancel", this.cancel);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Maps the appointment status to a label: 0 gives requested and 1 gives accepted. Null or any
     * other number, for example 2, gives cancelled, because the first test sends both null and
     * non-zero values on to the second check.
     */
    private final String getStatusLabel(Appointment appointment) {
        Integer status = appointment.getStatus();
        if (status == null || status.intValue() != 0) {
            Integer status2 = appointment.getStatus();
            return (status2 != null && status2.intValue() == 1) ? getTranslations().translate("my_meetings.labels.accepted") : getTranslations().translate("my_meetings.labels.cancelled");
        }
        return getTranslations().translate("my_meetings.labels.requested");
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    public void initData() {
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    public void initViews() {
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    public void refresh() {
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected String getModalTitle() {
        String slotRequestJson = this.slotRequest;
        // With no slot_request extra the title is the empty string. Otherwise the JSON is parsed
        // anew into an Appointment on each call, and its status picks the label.
        return slotRequestJson != null ? getStatusLabel(new Appointment(JsonParser.INSTANCE.parseObject(slotRequestJson))) : "";
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void onAction() {
        markReady();
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void dismiss() {
        finish();
        // Must follow finish to take effect on this close: the screen beneath fades in while this
        // one exits top to bottom.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.user = intent.getStringExtra("user");
        this.cancel = intent.getBooleanExtra("cancel", false);
        this.slot = intent.getStringExtra("slot");
        this.slotRequest = intent.getStringExtra("slot_request");
        // Every extra is read before createFragment below, because createFragment copies these
        // fields into the arguments.
        this.slotRequestId = intent.getStringExtra("slot_request_id");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        StarterFragment it = createFragment();
        this.fragment = it;
        transaction.replace(io.aida.plato.app.R.id.fragment_container, it);
        transaction.commit();
        hideActionButton();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        StarterFragment starterFragment = this.fragment;
        // Called on each resume, so the fragment reloads whenever the modal becomes visible again.
        starterFragment.loadContent();
    }
}
