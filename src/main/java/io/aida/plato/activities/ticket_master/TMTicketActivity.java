/*
 * Shows one attendee ticket at a location and lets the user check in the holder and any extra
 * adults and kids, reprint the ticket, or open an edit screen. initTicketData reads the
 * organisation id, location id, ticket JSON and attendance-log JSON from the launch extras. It
 * then picks the matching organisation from the feature's sub-organisations and stores a
 * repository, a sync object, the ticket_template.html text and the ticket config in inherited
 * state. renderTicket fills the header counts, chooses between check-in and reprint from the
 * configured guest limits, and rebuilds a list of ticket and profile field values. The adults/kids
 * overlay keeps pending counts in inherited state until do_checkin submits them, and edits come
 * back through onActivityResult, which renders again.
 */
package io.aida.plato.activities.ticket_master;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.components.common.Component;
import io.aida.plato.models.AttendanceLogList;
import io.aida.plato.models.AttendeeTicket;
import io.aida.plato.models.NamedGroupList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.RegistrationField;
import io.aida.plato.models.UserFieldGroup;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.AuthorManager;
import io.aida.plato.repository2.OrganisationFeature;
import io.aida.plato.repository2.TicketRepository;
import io.aida.plato.repository2.TicketSync;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.forms.FieldsAdapter;
import io.aida.plato.forms.FormItem;
import io.aida.plato.forms.FormItemList;
import io.aida.plato.util.image.AvatarLoader;
import io.aida.plato.util.json.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Relies on the base activity for the ticket, logs, organisation, pending counts and the check-in
 * and print actions; this class supplies setup, rendering, click handling and theming through its
 * overrides.
 */
public final class TMTicketActivity extends TMBaseActivity implements Component.Listener {
    /**
     * Rebuilt on every renderTicket call and attached, wrapped, to the additional_fields list.
     */
    private FieldsAdapter adapter;
    /**
     * Loads the attendee photo into the avatar view, taking the full name as a second input
     * alongside the photo URL.
     */
    private final AvatarLoader avatarLoader = new AvatarLoader();
    /**
     * Rows for the current ticket; replaced whenever renderTicket runs, so the values follow the
     * latest ticket.
     */
    private FormItemList formItems;
    /**
     * View lookup cache keyed by resource id; created lazily by findCachedView and never cleared,
     * so it assumes the content view is set once.
     */
    private HashMap viewCache;

    // Gives the anonymous listeners access to the level of this screen.
    public static final Level getTicketContext(TMTicketActivity activity) {
        return activity.getLevel();
    }

    /**
     * Builds display rows in a fixed order: the ticket code first, then the default registration
     * fields, then the organisation user fields, then each field group as a header row followed by
     * its own fields. Empty lists simply add no rows. Example: one default field "email" and a
     * group "Diet" with field "allergy" give four rows: Ticket Id, Email, Diet (header), Allergy.
     */
    private final FormItemList buildFormItems() {
        ArrayList fields = getOrganisation().getDefaultUserFieldsList();
        FormItemList formItems = new FormItemList();
        int ticketCodeInputType = FormItem.Companion.getTextType();
        NamedGroupList ticketCodeOptions = new NamedGroupList();
        // first() throws NoSuchElementException when the ticket has no codes, so a ticket must
        // carry at least one code to render.
        String ticketCode = CollectionsKt.first(getTicket().getAllCodes());
        // Every row passes the same trailing arguments; only the key, label, type and value differ
        // between rows.
        formItems.add(new FormItem("ticket_code", "Ticket Id", ticketCodeInputType, false, 0, ticketCodeOptions, -1L, -1L, ticketCode, null, null, null, null, false, 15872, null));
        Iterator<RegistrationField> fieldIterator = fields.iterator();
        while (fieldIterator.hasNext()) {
            RegistrationField field = fieldIterator.next();
            String fieldName = field.getName();
            // Labels are the names with the first letter uppercased, so "email" becomes "Email".
            String fieldLabel = StringsKt.capitalize(field.getName());
            int inputType = FormItem.Companion.getTextType();
            NamedGroupList options = new NamedGroupList();
            AttendeeTicket ticket = getTicket();
            // Default registration fields are read with getProfileValue, while the user fields and
            // group fields below use getFieldValue.
            String value = ticket.getProfileValue(field);
            formItems.add(new FormItem(fieldName, fieldLabel, inputType, false, 0, options, -1L, -1L, value, null, null, null, null, false, 15872, null));
        }
        Iterator<ProfileField> profileFieldIterator = getOrganisation().getUserFields().iterator();
        while (profileFieldIterator.hasNext()) {
            ProfileField field2 = profileFieldIterator.next();
            // Organisation user fields are keyed by id, whereas default fields and group fields
            // are keyed by name.
            String fieldName2 = field2.getId();
            String fieldLabel2 = StringsKt.capitalize(field2.getName());
            int inputType2 = FormItem.Companion.getTextType();
            NamedGroupList options2 = new NamedGroupList();
            AttendeeTicket ticket2 = getTicket();
            String value2 = ticket2.getFieldValue(field2);
            formItems.add(new FormItem(fieldName2, fieldLabel2, inputType2, false, 0, options2, -1L, -1L, value2, null, null, null, null, false, 15872, null));
        }
        Iterator<UserFieldGroup> groupIterator = getOrganisation().getFieldGroups().iterator();
        while (groupIterator.hasNext()) {
            UserFieldGroup group = groupIterator.next();
            String fieldName3 = group.getId();
            String fieldLabel3 = StringsKt.capitalize(group.getName());
            int inputType3 = FormItem.Companion.getHeaderType();
            NamedGroupList options3 = new NamedGroupList();
            // Header rows use the header type and an empty value, and each is followed immediately
            // by the rows of that group's fields.
            formItems.add(new FormItem(fieldName3, fieldLabel3, inputType3, false, 0, options3, -1L, -1L, "", null, null, null, null, false, 15872, null));
            Iterator<ProfileField> groupFieldIterator = group.getAdditionalFields().iterator();
            while (groupFieldIterator.hasNext()) {
                ProfileField field3 = groupFieldIterator.next();
                String fieldName4 = field3.getName();
                String fieldLabel4 = StringsKt.capitalize(field3.getName());
                int inputType4 = FormItem.Companion.getTextType();
                NamedGroupList options4 = new NamedGroupList();
                AttendeeTicket ticket3 = getTicket();
                String value3 = ticket3.getFieldValue(field3);
                formItems.add(new FormItem(fieldName4, fieldLabel4, inputType4, false, 0, options4, -1L, -1L, value3, null, null, null, null, false, 15872, null));
            }
        }
        return formItems;
    }

    /**
     * Finds the sub-organisation of the current feature whose id equals the given id and makes it
     * the current organisation. Objects.equals also lets a null id match an organisation whose id
     * is null. With no match the loop leaves null, and requireNonNull throws NullPointerException.
     * The id must therefore name one of the feature's sub-organisations, and the organisation
     * feature must already be set.
     */
    private final void selectGuestById(String id) {
        Object match;
        Iterator<PlatoApp> it = getOrganisationFeature().getSubOrganisations().iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (Objects.equals(((PlatoApp) match).getId(), id)) {
                break;
            }
        }
        PlatoApp selectedPlatoApp = (PlatoApp) match;
        Objects.requireNonNull(selectedPlatoApp);
        setOrganisation(selectedPlatoApp);
    }

    /**
     * Redraws the screen from the current ticket, logs and organisation, so it can run again after
     * the ticket changes, as onActivityResult does. Every view comes from findCachedView, so the
     * layout must already be set.
     */
    @Override
    public void renderTicket() {
        this.avatarLoader.loadImage((AvatarView) findCachedView(R.id.image), getTicket().getUser().getPhotoUrl(), getTicket().getFullName());
        TextView nameView = (TextView) findCachedView(R.id.name);
        nameView.setText(getTicket().getFullName());
        TextView ticketTypeView = (TextView) findCachedView(R.id.ticket_type);
        ticketTypeView.setText(getTicket().getTicketType().getName());
        TextView checkedInCountView = (TextView) findCachedView(R.id.checked_in_count);
        // checked_in_count shows the log list's own checked-in count, while the adults and kids
        // lines below show "checked in / registered" pairs such as "2 / 3".
        checkedInCountView.setText(String.valueOf(getTicketLogs().getCheckedInCount()));
        TextView registeredCountView = (TextView) findCachedView(R.id.registered_count);
        registeredCountView.setText(getTicket().getTotalCount());
        TextView adultsStatusView = (TextView) findCachedView(R.id.adults_status);
        adultsStatusView.setText(getTicketLogs().getCheckedInAdults() + " / " + getTicket().getAdultsPlusOne());
        TextView kidsStatusView = (TextView) findCachedView(R.id.kids_status);
        kidsStatusView.setText(getTicketLogs().getCheckedInKids() + " / " + getTicket().getKidsCount());
        // When checked-in adults plus kids reach the organisation's maxGuests, check-in is hidden
        // and only reprint remains, with the bottom bar in the error colors. Example: 2 adults and
        // 1 kid with maxGuests 3 gives 3 >= 3, so this branch runs; with maxGuests 4 the else
        // branch runs instead.
        if (getTicketLogs().getCheckedInAdults() + getTicketLogs().getCheckedInKids() >= getOrganisation().getTicketConfig().getMaxGuests()) {
            ((TextView) findCachedView(R.id.message)).setText("The Guest has checked in the maximum number of guests possible");
            ((TextView) findCachedView(R.id.message)).setVisibility(View.VISIBLE);
            Button checkInButton = (Button) findCachedView(R.id.check_in);
            checkInButton.setVisibility(View.GONE);
            Button reprintButton = (Button) findCachedView(R.id.reprint);
            reprintButton.setVisibility(View.VISIBLE);
            RelativeLayout bottomContainer = (RelativeLayout) findCachedView(R.id.bottom_container);
            bottomContainer.setBackgroundColor(getColorTheme().getErrorColor());
            ((TextView) findCachedView(R.id.message)).setTextColor(getColorTheme().getErrorTextColor());
        } else {
            // Below the limit, the normal colors come back and check-in replaces reprint; this
            // reset matters because renderTicket can run again on the same views after an edit.
            RelativeLayout bottomContainer = (RelativeLayout) findCachedView(R.id.bottom_container);
            bottomContainer.setBackgroundColor(getColorTheme().getBackgroundColor());
            ((TextView) findCachedView(R.id.message)).setTextColor(getColorTheme().getTextColor());
            ((TextView) findCachedView(R.id.message)).setVisibility(View.GONE);
            Button checkInButton = (Button) findCachedView(R.id.check_in);
            checkInButton.setVisibility(View.VISIBLE);
            Button reprintButton = (Button) findCachedView(R.id.reprint);
            reprintButton.setVisibility(View.GONE);
            // Shows a warning, without hiding check-in, when either checked-in count exceeds its
            // registered count. The registered values are strings and must parse as integers, or
            // parseInt throws NumberFormatException. Example: adults registered as "2" with 3
            // checked in gives 3 <= 2 false, so the message shows in the error color.
            if (getTicketLogs().getCheckedInAdults() <= Integer.parseInt(getTicket().getAdultsPlusOne()) && getTicketLogs().getCheckedInKids() <= Integer.parseInt(getTicket().getKidsCount())) {
                ((TextView) findCachedView(R.id.message)).setVisibility(View.GONE);
                ((TextView) findCachedView(R.id.message)).setTextColor(getColorTheme().getTextColor());
            } else {
                ((TextView) findCachedView(R.id.message)).setText("The guest has checked in more guests that they had registered for");
                ((TextView) findCachedView(R.id.message)).setVisibility(View.VISIBLE);
                ((TextView) findCachedView(R.id.message)).setTextColor(getColorTheme().getErrorColor());
            }
        }
        // A new layout manager, form list and adapter are created on every render, so the list
        // always reflects the ticket set most recently.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        this.formItems = buildFormItems();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FormItemList formItemList = this.formItems;
        Level ticketContext = getLevel();
        this.adapter = new FieldsAdapter(this, fragmentManager, formItemList, ticketContext);
        FieldsAdapter fieldsAdapter = this.adapter;
        fieldsAdapter.setMode(0);
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.additional_fields);
        recyclerView.setLayoutManager(llm);
        ((RecyclerView) findCachedView(R.id.additional_fields)).setHasFixedSize(true);
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(R.id.additional_fields);
        FieldsAdapter fieldsAdapter2 = this.adapter;
        // The adapter is attached through the base activity's wrapAdapter rather than directly.
        recyclerView2.setAdapter(wrapAdapter(fieldsAdapter2));
    }

    /**
     * Wires each control once; the handlers read counts, logs and ticket state at click time, so
     * they see later renders and edits.
     */
    @Override
    public void setClickListeners() {
        ImageView closeButton = (ImageView) findCachedView(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TMTicketActivity.this.finish();
            }
        });
        Button checkInButton = (Button) findCachedView(R.id.check_in);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With plus-ones allowed, check-in opens the mask and the adults/kids overlay with
                // both pending counts reset to 0 and shown, and the actual check-in waits for
                // do_checkin.
                if (TMTicketActivity.this.getOrganisation().getTicketConfig().getAllowPlusOnes()) {
                    View mask = TMTicketActivity.this.findCachedView(R.id.mask);
                    mask.setVisibility(View.VISIBLE);
                    RelativeLayout adultsChildrenView = (RelativeLayout) TMTicketActivity.this.findCachedView(R.id.adults_children_adder);
                    adultsChildrenView.setVisibility(View.VISIBLE);
                    TMTicketActivity.this.setAdultsCount(0);
                    TMTicketActivity.this.setKidsCount(0);
                    TextView adultsCountView = (TextView) TMTicketActivity.this.findCachedView(R.id.plus_adults_count);
                    adultsCountView.setText(String.valueOf(TMTicketActivity.this.getAdultsCount()));
                    TextView kidsCountView = (TextView) TMTicketActivity.this.findCachedView(R.id.plus_kids_count);
                    kidsCountView.setText(String.valueOf(TMTicketActivity.this.getKidsCount()));
                    return;
                }
                // Without plus-ones, the holder alone is checked in as one adult, and the activity
                // finishes one second later. The delay is posted through a Handler bound to the
                // looper of the thread running the click handler.
                TMTicketActivity.this.setAdultsCount(1);
                TMTicketActivity.this.performCheckIn();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        TMTicketActivity.this.finish();
                    }
                }, 1000L);
            }
        });
        Button reprintButton = (Button) findCachedView(R.id.reprint);
        reprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TMTicketActivity.this.printTicket();
            }
        });
        Button cancelButton = (Button) findCachedView(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Cancel hides the overlay without checking in; the pending counts keep their
                // values until check-in opens the overlay again and resets them.
                View mask = TMTicketActivity.this.findCachedView(R.id.mask);
                mask.setVisibility(View.GONE);
                RelativeLayout adultsChildrenView = (RelativeLayout) TMTicketActivity.this.findCachedView(R.id.adults_children_adder);
                adultsChildrenView.setVisibility(View.GONE);
            }
        });
        ImageView minusKidsButton = (ImageView) findCachedView(R.id.minus_kids);
        minusKidsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Decrements never go below 0; the label is refreshed either way.
                if (TMTicketActivity.this.getKidsCount() > 0) {
                    TMTicketActivity.this.setKidsCount(TMTicketActivity.this.getKidsCount() - 1);
                }
                TextView kidsCountView = (TextView) TMTicketActivity.this.findCachedView(R.id.plus_kids_count);
                kidsCountView.setText(String.valueOf(TMTicketActivity.this.getKidsCount()));
            }
        });
        ImageView plusKidsButton = (ImageView) findCachedView(R.id.plus_kids);
        plusKidsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Blocks an increment when kids already checked in plus pending kids reach
                // maxKids. Example: maxKids 3 with 2 logged and 1 pending gives 3 >= 3, so the
                // pending count stays at 1.
                if (TMTicketActivity.this.getTicketLogs().getCheckedInKids() + TMTicketActivity.this.getKidsCount() >= TMTicketActivity.this.getOrganisation().getTicketConfig().getMaxKids()) {
                    return;
                }
                TMTicketActivity.this.setKidsCount(TMTicketActivity.this.getKidsCount() + 1);
                TextView kidsCountView = (TextView) TMTicketActivity.this.findCachedView(R.id.plus_kids_count);
                kidsCountView.setText(String.valueOf(TMTicketActivity.this.getKidsCount()));
            }
        });
        ImageView minusAdultsButton = (ImageView) findCachedView(R.id.minus_adults);
        minusAdultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Decrements never go below 0; the label is refreshed either way.
                if (TMTicketActivity.this.getAdultsCount() > 0) {
                    TMTicketActivity.this.setAdultsCount(TMTicketActivity.this.getAdultsCount() - 1);
                }
                TextView adultsCountView = (TextView) TMTicketActivity.this.findCachedView(R.id.plus_adults_count);
                adultsCountView.setText(String.valueOf(TMTicketActivity.this.getAdultsCount()));
            }
        });
        ImageView plusAdultsButton = (ImageView) findCachedView(R.id.plus_adults);
        plusAdultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Applies the same cap to adults against maxAdults, counting logged and pending
                // adults together. Example: maxAdults 4 with 1 logged and 2 pending allows one
                // more press, to 3 pending; the next press stops because 1 + 3 >= 4.
                if (TMTicketActivity.this.getTicketLogs().getCheckedInAdults() + TMTicketActivity.this.getAdultsCount() >= TMTicketActivity.this.getOrganisation().getTicketConfig().getMaxAdults()) {
                    return;
                }
                TMTicketActivity.this.setAdultsCount(TMTicketActivity.this.getAdultsCount() + 1);
                TextView adultsCountView = (TextView) TMTicketActivity.this.findCachedView(R.id.plus_adults_count);
                adultsCountView.setText(String.valueOf(TMTicketActivity.this.getAdultsCount()));
            }
        });
        Button doCheckinButton = (Button) findCachedView(R.id.do_checkin);
        doCheckinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Submits only when at least one adult or kid is pending; with both at 0, an error
                // toast asks for a number and the overlay stays open. On submit the overlay closes
                // and the activity finishes one second later.
                if (TMTicketActivity.this.getAdultsCount() != 0 || TMTicketActivity.this.getKidsCount() != 0) {
                    TMTicketActivity.this.performCheckIn();
                    View mask = TMTicketActivity.this.findCachedView(R.id.mask);
                    mask.setVisibility(View.GONE);
                    RelativeLayout adultsChildrenView = (RelativeLayout) TMTicketActivity.this.findCachedView(R.id.adults_children_adder);
                    adultsChildrenView.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            TMTicketActivity.this.finish();
                        }
                    }, 1000L);
                    return;
                }
                ToastUtils.showError(TMTicketActivity.this, "Please enter the number of guests to checkin");
            }
        });
        TextView editButton = (TextView) findCachedView(R.id.edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Sends the level, organisation id, location id, and the ticket and logs as their
                // string forms, under the same extra keys this screen reads in initTicketData.
                // Request code 1017 is the code onActivityResult matches to pick up the edited
                // ticket.
                Intent intent = new Intent(TMTicketActivity.this, TMEditTicketActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putLevel(TMTicketActivity.getTicketContext(TMTicketActivity.this));
                builder.putString("organisation_id", TMTicketActivity.this.getOrganisation().getId());
                builder.putString("tm_ticket", TMTicketActivity.this.getTicket().toString());
                builder.putString("tm_ticket_logs", TMTicketActivity.this.getTicketLogs().toString());
                builder.putString("location_id", TMTicketActivity.this.getLocationId());
                builder.build();
                TMTicketActivity.this.startActivityForResult(intent, 1017);
            }
        });
    }

    /**
     * Reads the launch extras and builds state in a required order. The layout comes first so
     * views exist, then the organisation feature, then selectGuestById, which reads that feature.
     * The ticket and logs follow, and the repository, sync object and ticket config come last
     * because they depend on the chosen organisation.
     */
    @Override
    public void initTicketData() {
        try {
            setContentView(R.layout.tm_ticket);
            Level mActionBarContext = getLevel();
            setAuthorManager(new AuthorManager(this, mActionBarContext));
            Bundle bundle = getExtras();
            String organisationId = bundle.getString("organisation_id");
            Bundle bundle2 = getExtras();
            // location_id, tm_ticket and tm_ticket_logs are required; a missing one makes
            // requireNonNull throw NullPointerException.
            String locationId = Objects.requireNonNull(bundle2.getString("location_id"));
            setLocationId(locationId);
            Level mActionBarContext1 = getLevel();
            setAuthorManager(new AuthorManager(this, mActionBarContext1));
            String mContextFeatureId = getLevel().getFeatureId();
            Level mActionBarContext2 = getLevel();
            setOrganisationFeature(new OrganisationFeature(this, mContextFeatureId, mActionBarContext2));
            selectGuestById(organisationId);
            JsonParser jsonParser = JsonParser.INSTANCE;
            Bundle bundle3 = getExtras();
            String string2 = Objects.requireNonNull(bundle3.getString("tm_ticket"));
            // The ticket extra is parsed as a JSON object, and the logs extra is parsed as a JSON
            // array.
            setTicket(new AttendeeTicket(jsonParser.parseObject(string2)));
            JsonParser jsonParser2 = JsonParser.INSTANCE;
            Bundle bundle4 = getExtras();
            String string3 = Objects.requireNonNull(bundle4.getString("tm_ticket_logs"));
            setTicketLogs(new AttendanceLogList(jsonParser2.parseArray(string3)));
            PlatoApp organisation = getOrganisation();
            Level mActionBarContext3 = getLevel();
            setTicketRepository(new TicketRepository(organisation, this, mActionBarContext3));
            PlatoApp organisation2 = getOrganisation();
            Level mActionBarContext4 = getLevel();
            setTicketSync(new TicketSync(organisation2, this, mActionBarContext4));
            // The ticket_template.html asset is read whole as UTF-8 text into the inherited
            // template, then the stream is closed without surfacing close errors.
            InputStream open = getAssets().open("ticket_template.html");
            String template = CharStreams.toString(new InputStreamReader(open, Charsets.UTF_8));
            setTicketTemplate(template);
            Closeables.closeQuietly(open);
            setTicketConfig(getOrganisation().getTicketConfig());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Applies the base theme first, then colors views in groups: the container, the header card
     * with its two lists of texts, the close icon, the buttons, the overlay card, the mask and the
     * separator.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();
        ColorTheme containerTheme = getColorTheme();
        RelativeLayout containerLayout = (RelativeLayout) findCachedView(R.id.container);
        containerTheme.applyContainerTheme(containerLayout, new ArrayList<>(), new ArrayList<>());
        ColorTheme headerTheme = getColorTheme();
        LinearLayout headerLayout = (LinearLayout) findCachedView(R.id.header);
        TextView ticketTypeView = (TextView) findCachedView(R.id.ticket_type);
        TextView registeredCountView = (TextView) findCachedView(R.id.registered_count);
        TextView slashView = (TextView) findCachedView(R.id.slash);
        TextView hintLabel = (TextView) findCachedView(R.id.hint_label);
        TextView adultsLabel = (TextView) findCachedView(R.id.adults_label);
        TextView kidsLabel = (TextView) findCachedView(R.id.kids_label);
        TextView adultsStatusView = (TextView) findCachedView(R.id.adults_status);
        TextView kidsStatusView = (TextView) findCachedView(R.id.kids_status);
        TextView messageView = (TextView) findCachedView(R.id.message);
        headerTheme.applyCardTheme(headerLayout, CollectionsKt.arrayListOf(ticketTypeView, registeredCountView, slashView, hintLabel, adultsLabel, kidsLabel, adultsStatusView, kidsStatusView, messageView), CollectionsKt.arrayListOf((TextView) findCachedView(R.id.name), (TextView) findCachedView(R.id.checked_in_count)));
        ImageView closeButton = (ImageView) findCachedView(R.id.close);
        closeButton.setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.modal_close, getColorTheme().getIconColor()));
        ColorTheme buttonTheme = getColorTheme();
        Button checkInButton = (Button) findCachedView(R.id.check_in);
        Button dialogCancelButton = (Button) findCachedView(R.id.cancel);
        Button doCheckinButton = (Button) findCachedView(R.id.do_checkin);
        Button reprintButton = (Button) findCachedView(R.id.reprint);
        // check_in and reprint are styled twice, first as ordinary buttons and then as highlighted
        // ones, so the highlighted style is applied last.
        buttonTheme.styleButtons(CollectionsKt.arrayListOf(checkInButton, dialogCancelButton, doCheckinButton, reprintButton));
        ColorTheme highlightTheme = getColorTheme();
        Button highlightedCheckInButton = (Button) findCachedView(R.id.check_in);
        Button highlightedReprintButton = (Button) findCachedView(R.id.reprint);
        highlightTheme.styleHighlightedButtons(CollectionsKt.arrayListOf(highlightedCheckInButton, highlightedReprintButton));
        TextView edit = (TextView) findCachedView(R.id.edit);
        edit.setTextColor(getColorTheme().getAccentColor());
        ColorTheme adderTheme = getColorTheme();
        RelativeLayout adultsChildrenAdder = (RelativeLayout) findCachedView(R.id.adults_children_adder);
        TextView adultsLabelView = (TextView) findCachedView(R.id.checkin_adults_label);
        TextView adultsCountView = (TextView) findCachedView(R.id.plus_adults_count);
        TextView kidsLabelView = (TextView) findCachedView(R.id.checkin_kids_label);
        TextView kidsCountView = (TextView) findCachedView(R.id.plus_kids_count);
        adderTheme.applyCardTheme(adultsChildrenAdder, CollectionsKt.arrayListOf(adultsLabelView, adultsCountView, kidsLabelView, kidsCountView), CollectionsKt.listOf((TextView) findCachedView(R.id.confirm_checkin)));
        Button cancelButton = (Button) findCachedView(R.id.cancel);
        // The cancel button and the confirm_checkin label get the secondary color with the plain
        // text color, set after the card theme call.
        cancelButton.setBackgroundColor(getColorTheme().getSecondaryColor());
        Button cancelButton2 = (Button) findCachedView(R.id.cancel);
        cancelButton2.setTextColor(getColorTheme().getTextColor());
        ((TextView) findCachedView(R.id.confirm_checkin)).setBackgroundColor(getColorTheme().getSecondaryColor());
        ((TextView) findCachedView(R.id.confirm_checkin)).setTextColor(getColorTheme().getTextColor());
        ColorTheme maskTheme = getColorTheme();
        View mask = findCachedView(R.id.mask);
        maskTheme.applyBackground(mask);
        View mask2 = findCachedView(R.id.mask);
        // The mask is drawn at 95% opacity over its themed background, so the content behind it
        // shows faintly while the overlay is open.
        mask2.setAlpha(0.95f);
        // The separator uses the text color with alpha factor 0.1, giving a faint line that
        // follows the theme.
        int alphaColor = ImageUtils.withAlpha(getColorTheme().getTextColor(), 0.1f);
        findCachedView(R.id.sep).setBackgroundColor(alphaColor);
        RelativeLayout bottomContainer = (RelativeLayout) findCachedView(R.id.bottom_container);
        // Starts the bottom bar in the background color; renderTicket switches it to the error
        // color when the guest limit is reached.
        bottomContainer.setBackgroundColor(getColorTheme().getBackgroundColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result shows the "not updated"
        // toast. An OK result with no data or no "ticket" extra changes nothing.
        if (requestCode == 1017) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String ticketData = data.getStringExtra("ticket");
                    if (ticketData != null) {
                        // The edited ticket replaces the current one, and renderTicket redraws the
                        // counts and rebuilds the rows; the logs keep their previous value.
                        AttendeeTicket ticket = new AttendeeTicket(JsonParser.INSTANCE.parseObject(ticketData));
                        setTicket(ticket);
                        renderTicket();
                        return;
                    }
                    return;
                }
                return;
            }
            ToastUtils.showInfo(this, "Ticket was not updated");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Renders once creation completes, so the ticket, logs and organisation must be set by
        // this point.
        renderTicket();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks the current organisation up again by its own id among the feature's
        // sub-organisations and replaces it with that entry each time the screen resumes; it
        // throws if the id is no longer in the list.
        selectGuestById(getOrganisation().getId());
    }

    /**
     * Returns a view by id and calls findViewById only on the first lookup of each id. A null
     * result is stored too, but get then returns null, so the next call searches again. The int id
     * is boxed to an Integer key.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so any Throwable passes through
        // unchanged. The RuntimeException return type lets a caller write throw sneakyThrow(...)
        // so its throw statement type-checks.
        throw (T) thrown;
    }
}
