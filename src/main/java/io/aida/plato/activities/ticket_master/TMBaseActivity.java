/*
 * Holds the state shared by the single-ticket screens and the two actions on a ticket: recording a
 * check-in and printing. onCreate hands over to initTicketData, initViews to setClickListeners and
 * refresh to applyTheme. The shared state lives in private fields behind final getters and setters
 * that subclasses fill in. performCheckIn reads the ticket, organisation, location, pending counts
 * and the TicketSync, so these must be set before it is called. printTicket needs the ticket and
 * the template.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.AttendanceLog;
import io.aida.plato.models.AttendanceLogList;
import io.aida.plato.models.AttendeeTicket;
import io.aida.plato.models.BadgeSettings;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.UserProfile;
import io.aida.plato.repository2.AuthorManager;
import io.aida.plato.repository2.OrganisationFeature;
import io.aida.plato.repository2.TicketRepository;
import io.aida.plato.repository2.TicketSync;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Base of the screens that show one ticket. It holds the ticket, its check-in logs, the
 * organisation and the services, and checks guests in and prints the ticket. Subclasses load the
 * ticket in initTicketData (from onCreate), wire their buttons in setClickListeners and draw the
 * ticket in renderTicket.
 */
public abstract class TMBaseActivity extends TicketMasterBaseActivity {
    private PlatoApp organisation;
    private AttendeeTicket ticket;
    /**
     * Starts as an empty list, so performCheckIn can append even if a subclass never sets logs.
     */
    private AttendanceLogList ticketLogs = new AttendanceLogList();
    private AuthorManager authorManager;
    private OrganisationFeature organisationFeature;
    private TicketRepository ticketRepository;
    private TicketSync ticketSync;
    private String ticketTemplate = "";
    private BadgeSettings ticketConfig;
    private String locationId = "";
    /**
     * Pending adults and kids for the next check-in; performCheckIn sends them and then sets both
     * back to 0.
     */
    private int adultsCount;
    private int kidsCount;

    public abstract void renderTicket();

    public abstract void setClickListeners();

    public abstract void initTicketData();

    /**
     * Styles the screen; runs after the views are wired. Subclasses call super first.
     */
    public void applyTheme() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses create their views here, so the later initViews and refresh can use them.
        initTicketData();
    }

    @Override
    public void initViews() {
        setClickListeners();
    }

    @Override
    public void initData() {
    }

    @Override
    public void refresh() {
        super.refresh();
        applyTheme();
    }

    /**
     * Saves one check-in of the pending adults and kids for this ticket at the selected location.
     * The log is stored locally; the tickets screen uploads unsynced logs later.
     */
    public final void performCheckIn() {
        // Without an author manager, or when it returns no author, author_id is sent as an empty
        // string.
        UserProfile author = authorManager != null ? authorManager.getCurrentAuthor() : null;
        JsonBuilder builder = new JsonBuilder();
        builder.putString("ticket_id", ticket.getId());
        builder.putString("organisation_id", organisation.getId());
        builder.putString("location_id", locationId);
        builder.putString("author_id", author != null ? author.getId() : "");
        // The server leaves this device's own logs out when it sends the logs of other devices.
        builder.putString("device_id", CurrentUser.INSTANCE.getDeviceId(this));
        builder.putInt("adults", adultsCount);
        builder.putInt("kids", kidsCount);
        // The marker is the same clock in seconds with a fraction, while client_timestamp keeps
        // milliseconds; 1,234,567 ms gives marker 1234.567.
        builder.putDouble("marker", System.currentTimeMillis() / 1000.0);
        builder.putLong("client_timestamp", System.currentTimeMillis());
        AttendanceLog saved = ticketSync.saveLog(new AttendanceLog(builder.build()));
        // The log returned by saveLog is appended, not the one built here, so the list holds the
        // stored version.
        ticketLogs.add(saved);
        adultsCount = 0;
        kidsCount = 0;
        // The counts are reset first, so the redrawn ticket shows the new log and no pending
        // guests.
        renderTicket();
        ToastUtils.showSuccessToast(this, "Checked in");
    }

    /**
     * Prints the ticket with the ticket template. Every {{key}} in the template is replaced by the
     * ticket's value for that key.
     */
    public final void printTicket() {
        String html = ticketTemplate;
        JSONObject json = JsonParser.INSTANCE.parseObject(ticket.toString());
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each top-level key of the ticket's JSON becomes a {{key}} placeholder, and its value
            // is HTML-encoded, so {"name":"A&B"} turns {{name}} into A&amp;B. A placeholder whose
            // key the ticket lacks stays in the HTML as written, and a nested value is inserted as
            // its JSON text.
            html = html.replace("{{" + key + "}}", TextUtils.htmlEncode(json.optString(key, "")));
        }
        final WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            // Printing waits for the page to finish loading, so the print adapter renders the
            // filled template; the job and document are named after the ticket id.
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                // With no print service nothing happens and no message is shown.
                if (printManager != null) {
                    printManager.print(ticket.getId(), view.createPrintDocumentAdapter(ticket.getId()),
                            new PrintAttributes.Builder().build());
                }
            }
        });
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * The sub-organisation with this id among those of the level's parent, or null.
     */
    static PlatoApp findOrganisation(Context context, Level level, String organisationId) {
        // Only the sub-organisations of the level's parent are searched.
        OrganisationFeature feature = new OrganisationFeature(context, level.getParentId(), level);
        for (PlatoApp app : feature.getSubOrganisations()) {
            // A linear scan by id; a null or unknown organisationId matches nothing and the method
            // returns null.
            if (app.getId().equals(organisationId)) {
                return app;
            }
        }
        return null;
    }

    public final PlatoApp getOrganisation() {
        return organisation;
    }

    public final void setOrganisation(PlatoApp organisation) {
        this.organisation = organisation;
    }

    public final AttendeeTicket getTicket() {
        return ticket;
    }

    public final void setTicket(AttendeeTicket ticket) {
        this.ticket = ticket;
    }

    public final AttendanceLogList getTicketLogs() {
        return ticketLogs;
    }

    public final void setTicketLogs(AttendanceLogList ticketLogs) {
        this.ticketLogs = ticketLogs;
    }

    public final AuthorManager getAuthorManager() {
        return authorManager;
    }

    public final void setAuthorManager(AuthorManager authorManager) {
        this.authorManager = authorManager;
    }

    public final OrganisationFeature getOrganisationFeature() {
        return organisationFeature;
    }

    public final void setOrganisationFeature(OrganisationFeature organisationFeature) {
        this.organisationFeature = organisationFeature;
    }

    public final TicketRepository getTicketRepository() {
        return ticketRepository;
    }

    public final void setTicketRepository(TicketRepository ticketRepository) {
        this.ticketRepository = ticketRepository;
    }

    public final TicketSync getTicketSync() {
        return ticketSync;
    }

    public final void setTicketSync(TicketSync ticketSync) {
        this.ticketSync = ticketSync;
    }

    public final String getTicketTemplate() {
        return ticketTemplate;
    }

    public final void setTicketTemplate(String ticketTemplate) {
        this.ticketTemplate = ticketTemplate;
    }

    public final BadgeSettings getTicketConfig() {
        return ticketConfig;
    }

    public final void setTicketConfig(BadgeSettings ticketConfig) {
        this.ticketConfig = ticketConfig;
    }

    public final String getLocationId() {
        return locationId;
    }

    public final void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public final int getAdultsCount() {
        return adultsCount;
    }

    public final void setAdultsCount(int adultsCount) {
        this.adultsCount = adultsCount;
    }

    public final int getKidsCount() {
        return kidsCount;
    }

    public final void setKidsCount(int kidsCount) {
        this.kidsCount = kidsCount;
    }
}
