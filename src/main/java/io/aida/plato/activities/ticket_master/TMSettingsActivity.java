/*
 * Shows a themed settings screen for one organisation in the ticket-master flow, as cards for
 * printer, projection, location, scan, analytics, advanced, reload configuration and exit.
 * initViews reads "organisation_id" from the launch extras and stores the matching PlatoApp in
 * organisation. The click handlers wired in initData and refreshLocationSelection all read that
 * field, so initViews must have run before any of them. refresh applies theme colours and tinted
 * icons, while onResume re-reads the selected location and printer state from CurrentUser. Views
 * are fetched through the caching findView.
 */
package io.aida.plato.activities.ticket_master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.NamedLocation;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository2.AuthorManager;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationFeature;
import io.aida.plato.util.ConfirmDialog;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class TMSettingsActivity extends TicketMasterBaseActivity {

	/**
	 * The organisation whose id came in the launch extras; assigned once in initViews and checked
	 * non-null there.
	 */
	private PlatoApp organisation;
	/**
	 * Created in initViews for the current level's organisation id; supplies the organisation list
	 * searched there and is reused by the reload card.
	 */
	private OrganisationFeature subOrganisationsService;
	/**
	 * Maps a view id to the View found for it; created lazily by findView.
	 */
	private HashMap _$_findViewCache;

	/**
	 * Static accessors that let the anonymous listeners read the current Level and the two fields
	 * above.
	 */
	public static final Level access$getSettings$p(TMSettingsActivity receiver) {
		return receiver.getLevel();
	}

	public static final PlatoApp access$getOrganisation$p(TMSettingsActivity receiver) {
		return receiver.organisation;
	}

	public static final OrganisationFeature access$getSubOrganisationsService$p(TMSettingsActivity receiver) {
		return receiver.subOrganisationsService;
	}

	/**
	 * Sets the printer card's label from CurrentUser's printer state for this context and level;
	 * only these two fixed strings are ever shown.
	 */
	private final void updatePrinterStatus() {
		CurrentUser currentUser = CurrentUser.INSTANCE;
		Context baseContext = this.getBaseContext();
		if (currentUser.isPrinterConnected(baseContext, this.getLevel())) {
			((TextView) this.findView(ResourceIds.printer_selection)).setText("QL720 NW - USB");
		} else {
			((TextView) this.findView(ResourceIds.printer_selection)).setText("None");
		}
	}

	@Override
	public void initData() {
		((ImageView) this.findView(ResourceIds.close)).setOnClickListener(new View.OnClickListener() {
			// Closes the screen without setting a result.
			public final void onClick(View $noName_0) {
				TMSettingsActivity.this.finish();
			}
		});
		((RelativeLayout) this.findView(ResourceIds.location_card)).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View $noName_0) {
				// Opens location selection for this organisation; when it closes, onResume runs
				// refreshLocationSelection so the location label shows the new choice.
				Intent intent = new Intent(TMSettingsActivity.this, TMSelectLocationActivity.class);
				IntentBuilder $receiver = new IntentBuilder(intent);
				$receiver.withLevel(TMSettingsActivity.access$getSettings$p(TMSettingsActivity.this));
				$receiver.put("organisation_id", TMSettingsActivity.access$getOrganisation$p(TMSettingsActivity.this).getId());
				$receiver.apply();
				TMSettingsActivity.this.startActivity(intent);
			}
		});
		((RelativeLayout) this.findView(ResourceIds.reload_configuration_card)).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View $noName_0) {
				// Refreshes this organisation through the service; both outcomes only show a
				// toast, and the organisation field keeps the instance found in initViews.
				TMSettingsActivity.access$getSubOrganisationsService$p(TMSettingsActivity.this).refresh(TMSettingsActivity.access$getOrganisation$p(TMSettingsActivity.this), new LoadCallback<PlatoApp>() {
					public void onFailure(List<String> errors) {
						ToastUtils.showErrorToast(TMSettingsActivity.this, "Loading failed");
					}

					public void onSuccess(PlatoApp data) {
						ToastUtils.showErrorToast(TMSettingsActivity.this, "Loaded successfully");
					}
				}, true);
			}
		});
		((RelativeLayout) this.findView(ResourceIds.analytics_card)).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View $noName_0) {
				// Launches analytics with the same level and organisation id extras as the
				// location card.
				Intent intent = new Intent(TMSettingsActivity.this, TMAnalyticsActivity.class);
				IntentBuilder $receiver = new IntentBuilder(intent);
				$receiver.withLevel(TMSettingsActivity.access$getSettings$p(TMSettingsActivity.this));
				$receiver.put("organisation_id", TMSettingsActivity.access$getOrganisation$p(TMSettingsActivity.this).getId());
				$receiver.apply();
				TMSettingsActivity.this.startActivity(intent);
			}
		});
		((RelativeLayout) this.findView(ResourceIds.exit_card)).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View $noName_0) {
				// Builds the same Level that refreshLocationSelection uses, from the default
				// platform id and this organisation's domain and id, and titles the dialog "Exit "
				// plus the organisation name.
				ConfirmDialog.show(TMSettingsActivity.this, Level.factory.create(AppConfig.INSTANCE.getDefaultLevel().getPlatformId(), TMSettingsActivity.access$getOrganisation$p(TMSettingsActivity.this).getDomainId(), TMSettingsActivity.access$getOrganisation$p(TMSettingsActivity.this).getId()), "Exit " + TMSettingsActivity.access$getOrganisation$p(TMSettingsActivity.this).getName(), "Are you sure?", new LoadCallback() {
					public void onSuccess(Object onSuccess) {
						// The dialog reports its answer as a Boolean; any other value type would
						// fail this cast.
						this.onConfirmed(((Boolean) onSuccess).booleanValue());
					}

					public void onFailure(List errors) {
					}

					public void onConfirmed(boolean clickedAccept) {
						// RESULT_OK is returned with an intent that carries no extras.
						Intent intent = new Intent();
						// This tells the caller that the user left this
						// organisation.
						TMSettingsActivity.this.setResult(Activity.RESULT_OK, intent);
						TMSettingsActivity.this.finish();
					}
				});
			}
		});
	}

	@Override
	public void initViews() {
		// The layout must be set before any findView call, since findViewById finds nothing
		// without it.
		this.setContentView(R.layout.tm_settings);
		new AuthorManager(this, this.getLevel());
		Intent intent2 = this.getIntent();
		// The extras are copied onto the activity, and the null check below stops a launch that
		// had no extras with an exception.
		this.setExtras(intent2.getExtras());
		Bundle extras2 = this.getExtras();
		Objects.requireNonNull(extras2);
		// If the key is missing this is null, and the search below then matches only an
		// organisation whose id is also null.
		final String organisationId = extras2.getString("organisation_id");
		// Scoped to the level's organisation id, so the list searched below holds that
		// organisation's sub-organisations.
		this.subOrganisationsService = new OrganisationFeature(this, this.getLevel().getOrganisationId(), this.getLevel());
		OrganisationFeature organisationFeature = this.subOrganisationsService;
		Iterator iterator = organisationFeature.getOrganisations().iterator();
		PlatoApp platoApp;
		// Linear search that keeps the first id match. With ids [a, b, b] and organisationId "b",
		// the first "b" is taken; with no match, platoApp stays null.
		do {
			if (!iterator.hasNext()) {
				platoApp = null;
				break;
			}
			Object it = iterator.next();
			if (Objects.equals(((PlatoApp) it).getId(), organisationId)) {
				platoApp = (PlatoApp) it;
				break;
			}
		} while (true);
		// An id that matches no organisation makes startup throw here instead of leaving
		// organisation null for the listeners.
		Objects.requireNonNull(platoApp);
		this.organisation = platoApp;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The outer container is styled with the page title as its only text view. Each card below
		// gets its own labels passed to styleCardAll.
		this.getThemer().styleCardWithText((RelativeLayout) this.findView(ResourceIds.container), new ArrayList<>(), Collections.singletonList((TextView) this.findView(ResourceIds.page_title)));
		this.getThemer().styleCardAll((RelativeLayout) this.findView(ResourceIds.printer_card), Arrays.asList(new TextView[]{(TextView) this.findView(ResourceIds.printer), (TextView) this.findView(ResourceIds.printer_selection)}), new ArrayList<>());
		this.getThemer().styleCardAll((RelativeLayout) this.findView(ResourceIds.projection_card), Arrays.asList(new TextView[]{(TextView) this.findView(ResourceIds.projection), (TextView) this.findView(ResourceIds.projection_selection)}), new ArrayList<>());
		this.getThemer().styleCardAll((RelativeLayout) this.findView(ResourceIds.location_card), Arrays.asList(new TextView[]{(TextView) this.findView(ResourceIds.location), (TextView) this.findView(ResourceIds.location_selection)}), new ArrayList<>());
		this.getThemer().styleCardAll((RelativeLayout) this.findView(ResourceIds.scan_card), Collections.singletonList((TextView) this.findView(ResourceIds.scan)), new ArrayList<>());
		this.getThemer().styleCardAll((RelativeLayout) this.findView(ResourceIds.analytics_card), Collections.singletonList((TextView) this.findView(ResourceIds.analytics)), new ArrayList<>());
		this.getThemer().styleCardAll((RelativeLayout) this.findView(ResourceIds.advanced_card), Collections.singletonList((TextView) this.findView(ResourceIds.advanced)), new ArrayList<>());
		this.getThemer().styleCardAll((RelativeLayout) this.findView(ResourceIds.reload_configuration_card), Collections.singletonList((TextView) this.findView(ResourceIds.reload_configuration)), new ArrayList<>());
		this.getThemer().styleCardAll((RelativeLayout) this.findView(ResourceIds.exit_card), Collections.singletonList((TextView) this.findView(ResourceIds.exit)), new ArrayList<>());
		((TextView) this.findView(ResourceIds.exit)).setTextColor(this.getThemer().accentColor());
		((TextView) this.findView(ResourceIds.reload_configuration)).setTextColor(this.getThemer().accentColor());
		((ImageView) this.findView(ResourceIds.close)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.modal_close, this.getThemer().subtitleColor()));
		((ImageView) this.findView(ResourceIds.printer_icon)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.print_black, this.getThemer().subtitleColor()));
		((ImageView) this.findView(ResourceIds.projection_icon)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.presentations_selected, this.getThemer().subtitleColor()));
		((ImageView) this.findView(ResourceIds.location_icon)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.location_black_filled, this.getThemer().subtitleColor()));
		((ImageView) this.findView(ResourceIds.scan_icon)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.qr_selected, this.getThemer().subtitleColor()));
		((ImageView) this.findView(ResourceIds.analytics_icon)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.barchart_selected, this.getThemer().subtitleColor()));
		((ImageView) this.findView(ResourceIds.advanced_icon)).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.modal_settings, this.getThemer().subtitleColor()));
		// One tinted arrow bitmap is shared by all six "open" indicators instead of being tinted
		// six times.
		Bitmap arrow = ImageUtils.tintedBitmap(this, R.drawable.faqs_more, this.getThemer().subtitleColor());
		((ImageView) this.findView(ResourceIds.printer_open)).setImageBitmap(arrow);
		((ImageView) this.findView(ResourceIds.projection_open)).setImageBitmap(arrow);
		((ImageView) this.findView(ResourceIds.location_open)).setImageBitmap(arrow);
		((ImageView) this.findView(ResourceIds.scan_open)).setImageBitmap(arrow);
		((ImageView) this.findView(ResourceIds.analytics_open)).setImageBitmap(arrow);
		((ImageView) this.findView(ResourceIds.advanced_open)).setImageBitmap(arrow);
		// Separators use the theme link colour at 20% alpha so they stay faint on any theme.
		int separatorColor = ImageUtils.withAlpha(this.getThemer().linkColor(), 0.2f);
		this.findView(ResourceIds.card_separator_printer).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_projection).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_location).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_scan).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_analytics).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_advanced).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_reload_configuration).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_exit).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_exit_bottom).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_reload_configuration_bottom).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_location_bottom).setBackgroundColor(separatorColor);
		this.findView(ResourceIds.card_separator_scan_bottom).setBackgroundColor(separatorColor);
		((RelativeLayout) this.findView(ResourceIds.printer_card)).setAlpha(0.8f);
		((RelativeLayout) this.findView(ResourceIds.projection_card)).setAlpha(0.8f);
		((RelativeLayout) this.findView(ResourceIds.scan_card)).setAlpha(0.8f);
		((RelativeLayout) this.findView(ResourceIds.advanced_card)).setAlpha(0.8f);
	}

	/**
	 * The event's contents are not read; any SettingsEvent just re-reads printer state.
	 */
	public final void onEvent(SettingsEvent event) {
		this.updatePrinterStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from location selection, so the labels never
		// show a stale selection.
		this.refreshLocationSelection();
	}

	public final void refreshLocationSelection() {
		CurrentUser currentUser = CurrentUser.INSTANCE;
		// The selected location is stored per Level, keyed by the default platform and this
		// organisation's domain and id.
		Level create = Level.factory.create(AppConfig.INSTANCE.getDefaultLevel().getPlatformId(), organisation.getDomainId(), organisation.getId());
		String selectedLocationId = currentUser.getSelectedLocationId(this, create);
		// A null or empty id shows "None". So does an id that this organisation's locations no
		// longer contain (location == null below).
		if (TextUtils.isEmpty(selectedLocationId)) {
			((TextView) this.findView(ResourceIds.location_selection)).setText("None");
		} else {
			NamedLocation location = organisation.getLocations().findById(selectedLocationId);
			if (location != null) {
				((TextView) this.findView(ResourceIds.location_selection)).setText(location.getTitle());
			} else {
				((TextView) this.findView(ResourceIds.location_selection)).setText("None");
			}
		}
		// The printer label is refreshed together with the location so one resume updates both
		// cards.
		this.updatePrinterStatus();
	}

	/**
	 * Returns the view for id i, calling findViewById only on a cache miss. The first call for an
	 * id looks the view up and stores it, and later calls return the stored view. A null result is
	 * stored too, but get then returns null again, so the lookup is simply retried on the next
	 * call.
	 */
	public View findView(int i) {
		if (this._$_findViewCache == null) {
			this._$_findViewCache = new HashMap();
		}
		View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
		if (view == null) {
			view = findViewById(i);
			this._$_findViewCache.put(Integer.valueOf(i), (Object) view);
		}
		return view;
	}
}
