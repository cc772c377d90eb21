/*
 * Turns a scanned code into an open ticket screen. onCreate resolves the organisation from its id
 * extra and reads the location id. initData asks for camera permission and then decodes
 * continuously. Each decoded text is matched against the stored tickets. A match fetches that
 * location's check-in logs and starts TMTicketActivity with the ticket and its logs. The handling
 * flag is shared by the decode callback, openTicket and startTicket, and it drops scans while a
 * found ticket is being opened.
 */
package io.aida.plato.activities.ticket_master;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import io.aida.plato.models.AttendanceLogList;
import io.aida.plato.models.AttendeeTicket;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository.TicketRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.TicketSync;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import java.util.List;

/**
 * Scans a ticket's QR code and opens that ticket (TMTicketActivity) with its check-in logs at the
 * selected location. Codes that match no stored ticket show a message and scanning goes on.
 */
public final class TMOrganiserScanActivity extends TicketMasterBaseActivity {
    private PlatoApp organisation;
    private String locationId;
    private DecoratedBarcodeView scanner;
    private BeepManager beepManager;
    /**
     * True from a successful match until startTicket has launched the ticket screen. A code that
     * matches nothing leaves it false.
     */
    private boolean handling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organisation = TMBaseActivity.findOrganisation(this, getLevel(), getExtras().getString("organisation_id"));
        // A missing location id becomes the empty id, which the location list uses for None.
        locationId = getExtras().getString("location_id", "");
        scanner = new DecoratedBarcodeView(this);
        setContentView(scanner);
        beepManager = new BeepManager(this);
    }

    /**
     * Nothing to set up here; the scanner built in onCreate is the whole content.
     */
    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // Decoding only starts once the camera permission is granted; on denial the listener does
        // nothing and the scanner stays idle.
        Dexter.withActivity(this).withPermission(Manifest.permission.CAMERA).withListener(new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                scanner.decodeContinuous(new BarcodeCallback() {
                    @Override
                    public void barcodeResult(BarcodeResult result) {
                        // Null texts and results arriving while a ticket is being opened are
                        // ignored without a beep.
                        if (result.getText() != null && !handling) {
                            beepManager.playBeepSoundAndVibrate();
                            openTicket(result.getText());
                        }
                    }
                });
            }
        }).check();
    }

    private void openTicket(String code) {
        AttendeeTicket found = null;
        // Every stored ticket is checked in order, against all of its codes, and the first ticket
        // holding the code wins.
        for (AttendeeTicket ticket : new TicketRepository(organisation, this).loadAllTickets()) {
            if (ticket.getAllCodes().contains(code)) {
                found = ticket;
                break;
            }
        }
        if (found == null) {
            ToastUtils.showErrorToast(this, "No ticket found for " + code);
            return;
        }
        // Set before the asynchronous fetch so that further decodes are ignored until the ticket
        // opens.
        handling = true;
        final AttendeeTicket ticket = found;
        new TicketSync(organisation, this, getLevel()).fetchLogsForLocation(locationId, new LoadCallback<AttendanceLogList>() {
            @Override
            public void onSuccess(AttendanceLogList logs) {
                // The logs are grouped by ticket id; a ticket with no logs at this location gets
                // null and then an empty list.
                AttendanceLogList ticketLogs = logs.groupByTicket().get(ticket.getId());
                startTicket(ticket, ticketLogs != null ? ticketLogs : new AttendanceLogList());
            }

            @Override
            public void onFailure(List<String> errors) {
                // A failed fetch still opens the ticket, with no logs, so a network error does not
                // block check-in.
                startTicket(ticket, new AttendanceLogList());
            }
        });
    }

    private void startTicket(AttendeeTicket ticket, AttendanceLogList logs) {
        Intent intent = new Intent(this, TMTicketActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.putLevel(getLevel());
        builder.putString("organisation_id", organisation.getId());
        builder.putString("location_id", locationId);
        builder.putString("tm_ticket", ticket.toString());
        builder.putString("tm_ticket_logs", logs.toString());
        builder.build();
        startActivity(intent);
        // Cleared after launching, so scans are accepted again when the staff come back to this
        // screen.
        handling = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera follows the activity lifecycle: it starts on resume and is released on pause.
        scanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.pause();
    }
}
