/*
 * Shows an event's registration form and submits it as a ticket order. onCreate loads the current
 * organisation, which every later step needs, and closes the screen when the organisation has no
 * ticket types. Binding fills the header from the organisation's store config and theme, then
 * builds one form item per profile field, prefilled by FieldMapper, and shows them through a
 * FieldsAdapter. Pressing register checks the mandatory fields, disables the button, creates an
 * order for the first ticket type, then captures that order with the returned pair before showing
 * a toast and finishing the activity. Views are looked up through a per-id cache that is emptied
 * when the view is destroyed.
 */
package io.aida.plato.activities.nunify.event_registration;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.Reference;
import io.aida.plato.models.StatusRecord;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.base.ThemeColors;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.forms.FieldsAdapter;
import io.aida.plato.forms.FormItemList;
import io.aida.plato.util.functional.CollectionFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.threeten.bp.ZonedDateTime;

public final class EventRegistrationFormFragment extends StarterFragment {
    /**
     * Starts as an empty list rather than null, and is replaced with a freshly built list on every
     * setupFieldsList call.
     */
    private FormItemList fields = new FormItemList();
    private OrganisationRepository organisationsService;
    /**
     * Set once in onCreate; every read checks it and throws an uninitialized-property exception if
     * it is still null.
     */
    private PlatoApp organisation;
    /**
     * Recreated together with the field list on every setupFieldsList call.
     */
    private FieldsAdapter fieldsAdapter;
    /**
     * Maps a view id to the view found for it; created lazily on first lookup and emptied by
     * clearCache.
     */
    private HashMap viewCache;

    /**
     * These static accessors let the anonymous click and callback classes below reach the
     * fragment's private state.
     */
    public static final FormItemList getFields(EventRegistrationFormFragment fragment) {
        return fragment.fields;
    }

    public static final LocalizedStringProvider getTranslator(EventRegistrationFormFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final PlatoApp getOrganisation(EventRegistrationFormFragment fragment) {
        PlatoApp app = fragment.organisation;
        if (app == null) {
            // Throws instead of returning null when onCreate has not set the organisation yet.
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }
        return app;
    }

    public static final UserApi accessUserService(EventRegistrationFormFragment fragment) {
        return fragment.getUserService();
    }

    private final FormItemList buildFieldList() {
        User user = this.getUserService().getStoredUser();
        PlatoApp app = this.organisation;
        if (app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        // Produces one form item per organisation user field, in the same order; FieldMapper also
        // accepts a null user and then prefills empty strings.
        List mapped = CollectionFilter.mapAll(app.getUserFields(), new FieldMapper(user));
        FormItemList list = new FormItemList();
        list.addAll(mapped);
        return list;
    }

    private final void bindViews() {
        // Both steps read organisation, so they only work after onCreate has run.
        this.bindHeader();
        this.setupFieldsList();
    }

    private final void bindHeader() {
        Picasso picasso = Picasso.get();
        PlatoApp app = this.organisation;
        if (app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        // Picasso loads the icon and the background image asynchronously into the cached views.
        picasso.load(app.getStoreConfig().getImageUrl()).into((CoverImageView)this.findViewCached(ResourceIds.app_icon));
        picasso.load(app.getTheme().getBackgroundImageUrl()).into((ImageView)this.findViewCached(ResourceIds.background));
        TextView titleView = (TextView)this.findViewCached(ResourceIds.title);
        Intrinsics.checkNotNullExpressionValue(titleView, "title");
        titleView.setText(app.getName());
        ZonedDateTime startTime = app.getStoreConfig().getStartDate();
        // Without a start date the time view is left unchanged; otherwise its text is the
        // weekday-date format, two spaces, then the 12-hour date-time format.
        if (startTime != null) {
            TextView startTimeView = (TextView)this.findViewCached(ResourceIds.start_time);
            Intrinsics.checkNotNullExpressionValue(startTimeView, "start_time");
            StringBuilder sb = new StringBuilder();
            sb.append(DateUtils.formatWeekdayDate(startTime));
            sb.append("  ");
            sb.append(DateUtils.formatDateTime12(startTime));
            startTimeView.setText(sb.toString());
        }

    }

    private final void setupFieldsList() {
        FragmentActivity activity = this.getActivity();
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // The fields are rebuilt from the organisation and the stored user on every call, so items
        // from an earlier list, with any values entered in them, are replaced.
        this.fields = this.buildFieldList();
        FragmentActivity requiredActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requiredActivity, "requireActivity()");
        FragmentManager childManager = this.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childManager, "childFragmentManager");
        FormItemList items = this.fields;
        Level level = this.getLevel();
        FieldsAdapter adapter = new FieldsAdapter(requiredActivity, childManager, items, level);
        this.fieldsAdapter = adapter;
        Intrinsics.checkNotNull(this.fieldsAdapter);
        adapter.setStartIndex(0);
        RecyclerView fieldsList = (RecyclerView)this.findViewCached(ResourceIds.fields_list);
        Intrinsics.checkNotNull(fieldsList);
        fieldsList.setLayoutManager(manager);
        Intrinsics.checkNotNull(fieldsList);
        fieldsList.setHasFixedSize(true);
        Intrinsics.checkNotNull(fieldsList);
        // The adapter is wrapped before it is attached; if the layout has no fields list, the null
        // checks above throw first.
        fieldsList.setAdapter(this.wrapAdapter(this.fieldsAdapter));
        // The placeholder shows only when the organisation defines no user fields, and it is
        // hidden again when a rebuild finds some.
        if (this.fields.size() == 0) {
            TextView noFieldsText = (TextView)this.findViewCached(ResourceIds.no_fields_text);
            Intrinsics.checkNotNullExpressionValue(noFieldsText, "no_fields_text");
            noFieldsText.setVisibility(View.VISIBLE);
        } else {
            TextView noFieldsText = (TextView)this.findViewCached(ResourceIds.no_fields_text);
            Intrinsics.checkNotNullExpressionValue(noFieldsText, "no_fields_text");
            noFieldsText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initViews2() {
        // Binding throws if onCreate did not set the organisation; the progress indicator fades
        // only after binding has finished.
        this.bindViews();
        this.fadeOutProgress();
    }

    @Override
    public void initData() {
        ((Button)this.findViewCached(ResourceIds.register_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View tv) {
                // Any item in the returned collection blocks submission and shows a fixed English
                // toast instead of a translated one.
                Collection missing = EventRegistrationFormFragment.getFields(EventRegistrationFormFragment.this).findMissingRequired(EventRegistrationFormFragment.getFields(EventRegistrationFormFragment.this));
                Intrinsics.checkNotNullExpressionValue(missing, "missingMandatoryFields");

                if (!missing.isEmpty()) {
                    ToastUtils.showInfoToast(EventRegistrationFormFragment.this.getActivity(), "Please fill all mandatory fields");
                } else {
                    FragmentActivity requiredActivity = EventRegistrationFormFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(requiredActivity, "requireActivity()");
                    // A new UserApi at the app's default level supplies the current user, while
                    // the order itself goes through the fragment's own user service.
                    Level defaultLevel = AppConfig.INSTANCE.getDefaultLevel();
                    UserApi userService = new UserApi(requiredActivity, defaultLevel);
                    final User currentUser = userService.getCurrentUser();
                    // The order always uses the first ticket type.
                    Object firstTicket = EventRegistrationFormFragment.getOrganisation(EventRegistrationFormFragment.this).getTicketTypes().get(0);
                    Intrinsics.checkNotNullExpressionValue(firstTicket, "organisation.ticketTypes[0]");
                    Reference ticketRef = (Reference)firstTicket;
                    Button registerButton = (Button)EventRegistrationFormFragment.this.findViewCached(ResourceIds.register_button);
                    Intrinsics.checkNotNullExpressionValue(registerButton, "register_button");
                    // The button is disabled and dimmed to half opacity while the request runs;
                    // each failure path re-enables it, and so does a capture that succeeds.
                    registerButton.setEnabled(false);
                    registerButton.setAlpha(0.5F);
                    Intrinsics.checkNotNull(currentUser);
                    // Creating the order is the first of two calls; its success result is a status
                    // record paired with a string, and the capture call needs both.
                    EventRegistrationFormFragment.accessUserService(EventRegistrationFormFragment.this).createTicketOrder(currentUser, AppConfig.INSTANCE.getDefaultLevel(), EventRegistrationFormFragment.getFields(EventRegistrationFormFragment.this), ticketRef, new IndexedCallback<Pair<StatusRecord, String>>() {
                        @Override
                        public void onFailure(int statusCode, List errorMessages) {
                            // Callbacks can arrive after the view is gone, so UI work runs only
                            // while the view is still ready.
                            if (EventRegistrationFormFragment.this.isViewReady()) {
                                Button button = (Button)EventRegistrationFormFragment.this.findViewCached(ResourceIds.register_button);
                                Intrinsics.checkNotNullExpressionValue(button, "register_button");
                                button.setEnabled(true);
                                button.setAlpha(1.0F);
                                // A 401 shows the unauthorized message as a warning; any other
                                // status shows the generic error as an info toast.
                                if (statusCode == 401) {
                                    ToastUtils.showWarningToast(EventRegistrationFormFragment.this.getActivity(), EventRegistrationFormFragment.getTranslator(EventRegistrationFormFragment.this).getString("register.message.unauthorized"));
                                } else {
                                    ToastUtils.showInfoToast(EventRegistrationFormFragment.this.getActivity(), EventRegistrationFormFragment.getTranslator(EventRegistrationFormFragment.this).getString("global.message.error"));
                                }

                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Pair<StatusRecord, String> data) {
                            Intrinsics.checkNotNullParameter(data, "data");
                            if (EventRegistrationFormFragment.this.isViewReady()) {
                                // The capture uses the same user, level and field list as the
                                // create call, plus both parts of its result; it is not attempted
                                // when the view is no longer ready.
                                EventRegistrationFormFragment.accessUserService(EventRegistrationFormFragment.this).captureTicketOrder(currentUser, AppConfig.INSTANCE.getDefaultLevel(), data.getFirst(), data.getSecond(), EventRegistrationFormFragment.getFields(EventRegistrationFormFragment.this), new IndexedCallback<User>() {
                                    @Override
                                    public void onFailure(int statusCode, List errorMessages) {
                                        if (EventRegistrationFormFragment.this.isViewReady()) {
                                            Button button = (Button)EventRegistrationFormFragment.this.findViewCached(ResourceIds.register_button);
                                            Intrinsics.checkNotNullExpressionValue(button, "register_button");
                                            button.setEnabled(true);
                                            button.setAlpha(1.0F);
                                            // A capture failure shows only the generic error,
                                            // whatever its status code.
                                            ToastUtils.showInfoToast(EventRegistrationFormFragment.this.getActivity(), EventRegistrationFormFragment.getTranslator(EventRegistrationFormFragment.this).getString("global.message.error"));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, User data) {
                                        Intrinsics.checkNotNullParameter(data, "data");
                                        if (EventRegistrationFormFragment.this.isViewReady()) {
                                            Button button = (Button)EventRegistrationFormFragment.this.findViewCached(ResourceIds.register_button);
                                            Intrinsics.checkNotNullExpressionValue(button, "register_button");
                                            button.setEnabled(true);
                                            button.setAlpha(1.0F);
                                            ToastUtils.showSuccessToast(EventRegistrationFormFragment.this.getActivity(), EventRegistrationFormFragment.getTranslator(EventRegistrationFormFragment.this).getString("register.message.success"));
                                            // A successful capture closes the hosting activity,
                                            // which ends the modal.
                                            Activity activity = EventRegistrationFormFragment.this.getActivity();
                                            if (activity != null) {
                                                activity.finish();
                                            }

                                        }
                                    }
                                });
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public void refresh() {
        // Styles the header card, the registration card and the button from the theme, then sets
        // the localised labels; it reads organisation for the privacy and terms links.
        ColorTheme themer = this.getThemer();
        ConstraintLayout header = (ConstraintLayout)this.findViewCached(ResourceIds.header_container);
        Intrinsics.checkNotNullExpressionValue(header, "header_container");
        themer.styleCard(header, CollectionsKt.listOf((TextView)this.findViewCached(ResourceIds.start_time)), CollectionsKt.listOf((TextView)this.findViewCached(ResourceIds.title)));
        ColorTheme cardThemer = this.getThemer();
        RelativeLayout title = (RelativeLayout)this.findViewCached(ResourceIds.nunify_registration_container);
        Intrinsics.checkNotNullExpressionValue(title, "nunify_registration_container");
        cardThemer.styleCardWithText(title, CollectionsKt.listOf(new TextView[]{(TextView)this.findViewCached(ResourceIds.accept_toc_message), (TextView)this.findViewCached(ResourceIds.no_fields_text)}), CollectionsKt.listOf((TextView)this.findViewCached(ResourceIds.register_title)));
        TextView registerTitle = (TextView)this.findViewCached(ResourceIds.register_title);
        Intrinsics.checkNotNullExpressionValue(registerTitle, "register_title");
        registerTitle.setText(this.getLocaliser().getString("register.labels.register"));
        this.getThemer().styleButtons(CollectionsKt.listOf((Button)this.findViewCached(ResourceIds.register_button)), this.getThemer().getAccentColor(), this.getThemer().getButtonTextColor(), this.getThemer().getAccentColor());
        Button registerButton = (Button)this.findViewCached(ResourceIds.register_button);
        Intrinsics.checkNotNullExpressionValue(registerButton, "register_button");
        registerButton.setText(this.getLocaliser().getString("register.action"));
        TextView messageView = (TextView)this.findViewCached(ResourceIds.no_fields_text);
        Intrinsics.checkNotNullExpressionValue(messageView, "no_fields_text");
        messageView.setText(this.getLocaliser().getString("register.labels.no_additional_details"));
        messageView = (TextView)this.findViewCached(ResourceIds.accept_toc_message);
        Intrinsics.checkNotNullExpressionValue(messageView, "accept_toc_message");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // The six format slots are, in order: text colour, agree text, privacy URL, privacy label,
        // terms URL, terms label.
        Object[] formatArgs = new Object[]{null, null, null, null, null, null};
        ThemeColors settings = this.getThemer().getSettings();
        Intrinsics.checkNotNull(settings);
        formatArgs[0] = settings.getTextCardColor();
        formatArgs[1] = this.getLocaliser().getString("tos.message.agree");
        PlatoApp app = this.organisation;
        if (app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        formatArgs[2] = app.getAppConfig().getPrivacyUrl();
        formatArgs[3] = this.getLocaliser().getString("tos.labels.privacy_policy");
        formatArgs[4] = app.getAppConfig().getTermsUrl();
        formatArgs[5] = this.getLocaliser().getString("tos.labels.tos");
        // Yields a centred block such as "agree text <privacy link> & <terms link>" in the card
        // text colour.
        String html = String.format("<div style=\"margin: 0px; padding: 0px; text-align: center; color: %s;\">%s <a href=\"%s\">%s</a> & <a href=\"%s\">%s</a></div>", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkNotNullExpressionValue(html, "java.lang.String.format(format, *args)");
        messageView.setText(Html.fromHtml(html));
        // Without LinkMovementMethod, the anchors parsed by fromHtml would show as links but not
        // respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onEvent(ComponentEvent event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The repository is bound to this fragment's level, and the organisation must be loaded
        // here because the bind and refresh steps throw without it.
        this.organisationsService = new OrganisationRepository(activity, this.getLevel());
        OrganisationRepository service = this.organisationsService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
        }
        this.organisation = service.getCurrentOrganisation();
        PlatoApp app = this.organisation;
        if (app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        // With no ticket types, the activity is finished after a fixed English warning; onCreate
        // itself still returns normally.
        if (app.getTicketTypes().isEmpty()) {
            ToastUtils.showWarningToast(this.getActivity(), "The event registration is not yet available");
            FragmentActivity current = this.getActivity();
            if (current != null) {
                current.finish();
            }
        }

    }

    @Override
    public void onPauseCleanup() {
    }

    @Override
    protected void onContentShown() {
    }

    /**
     * Returns null without caching when the fragment has no view. A lookup that finds nothing
     * stores null, which the next get cannot tell from a miss, so that id is looked up again on
     * the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View) this.viewCache.get(id);
        if (cachedView == null) {
           View view = this.getView();
           if (view == null) {
              return null;
           } else {
              cachedView = view.findViewById(id);
              this.viewCache.put(id, cachedView);
              return cachedView;
           }
        } else {
           return cachedView;
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
           this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so they are dropped to keep them
        // from being returned after the view is recreated.
        this.clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nunify_event_registration_form;
    }
}
