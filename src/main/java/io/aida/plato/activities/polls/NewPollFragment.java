/*
 * Shows a form for creating a poll and submits it through a PollFeature. onCreate reads the
 * feature_id argument, resolves that feature's config from the current organisation's hidden
 * features into PollsConfig and builds the service. initViews2 then builds the form items and
 * binds them to a RecyclerView through a FieldsAdapter. The request button's listener reads the
 * values back by key, validates them and calls createPoll, finishing the host activity on success.
 * Image picking starts from a FormItemFlagHolder event received over EventBus between
 * onViewCreated and onDestroyView, runs through ImagePicker and onActivityResult, and ends with
 * the cropped file's path written into the image item.
 */
package io.aida.plato.activities.polls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.Level;
import io.aida.plato.activities.workforce.FormItemFlagHolder;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.PollFeature;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureList;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.NamedGroup;
import io.aida.plato.models.NamedGroupList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.forms.Bounds;
import io.aida.plato.forms.FieldsAdapter;
import io.aida.plato.forms.FormItem;
import io.aida.plato.forms.FormItemList;
import io.aida.plato.forms.ImagePicker;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import kotlin.jvm.internal.Intrinsics;

public final class NewPollFragment extends StarterFragment {
    /**
     * Created in setupList and notified again after a crop writes a new image path into one of its
     * items.
     */
    private FieldsAdapter adapter;
    private String featureId;
    private PlatoApp organisation;
    private PollFeature pollsService;
    /**
     * Starts as an empty list so getFormItems never returns null before setupList replaces it with
     * the built form; the submit listener reads every value from it by key.
     */
    private FormItemList formItems;
    /**
     * Set in onCreate from the feature config; buildFormItems and getPollsConfig throw an
     * uninitialized-property exception if it is read before then.
     */
    private PollsConfig pollsConfig;
    /**
     * Never assigned in this class, so setupList passes the int default 0 to the adapter.
     */
    private int adapterMode;
    /**
     * Replaced on each image event; onActivityResult forwards results to the most recent picker
     * and does nothing while it is null.
     */
    private ImagePicker imagePicker;
    private HashMap _$_findViewCache;
    /**
     * The form item that raised the last image event; a successful crop stores its output path
     * here.
     */
    private FormItem imageItem;

    /**
     * Called from onDestroyView so a recreated view hierarchy is not served views from the
     * destroyed one.
     */
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    /**
     * Finds a view by id under the fragment's root and memoizes it; with no root view it returns
     * null and caches nothing. A lookup that finds nothing stores null, which reads as a miss, so
     * it is retried on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = getView();
            if (view == null) {
                return null;
            }
            view = view.findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    public NewPollFragment() {
        this.formItems = new FormItemList();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_poll;
    }

    /**
     * Builds the form in display order: question text, question image, an options list, a blank
     * spacer, a send-notification toggle defaulting to "true" and a view-results select. The
     * options item starts as a JSON array of two empty strings. The select offers always,
     * after_voting and after_poll_closed and starts at PollsConfig's viewResults, so this needs
     * onCreate to have run first.
     */
    private FormItemList buildFormItems() {
        FormItem questionItem = new FormItem("question", "Question",
                FormItem.Companion.typeText(), false, 0,
                new NamedGroupList(), -1L, -1L, "",
                null, null, null,
                null, false, 15872, null);
        FormItem questionImageItem = new FormItem("image", "Question Image",
                FormItem.Companion.typeImage(), false, 0,
                new NamedGroupList(), -1L, -1L, "",
                null, null, null,
                null, false, 15872, null);
        JsonArrayBuilder optionsBuilder = new JsonArrayBuilder();
        optionsBuilder.add("");
        optionsBuilder.add("");
        FormItem optionsItem = new FormItem("options", "Options",
                FormItem.Companion.typeList(), false, 0,
                new NamedGroupList(), -1L, -1L,
                optionsBuilder.build().toString(), null, null, null,
                null, false, 15872, null);
        FormItem sendNotificationItem = new FormItem("send_notification", "Send Notification",
                FormItem.Companion.typeToggle(), false, 0,
                new NamedGroupList(), -1L, -1L, "true",
                null, null, null, null,
                false, 15872, null);
        FormItem blankItem = new FormItem("blank", "",
                FormItem.Companion.typeBlank(), false, 0,
                new NamedGroupList(), -1L, -1L, "",
                null, null, null, null,
                false, 15872, null);
        // Choices for the view-results select, each a NamedGroup built from a JSON object holding
        // an id and a display name.
        NamedGroup[] groups = new NamedGroup[3];
        JsonBuilder alwaysBuilder = new JsonBuilder();
        alwaysBuilder.put("id", "always");
        alwaysBuilder.put("name", "Always");
        groups[0] = new NamedGroup(alwaysBuilder.build());
        JsonBuilder afterVotingBuilder = new JsonBuilder();
        afterVotingBuilder.put("id", "after_voting");
        afterVotingBuilder.put("name", "After Voting");
        groups[1] = new NamedGroup(afterVotingBuilder.build());
        JsonBuilder afterClosedBuilder = new JsonBuilder();
        afterClosedBuilder.put("id", "after_poll_closed");
        afterClosedBuilder.put("name", "After Poll Closed");
        groups[2] = new NamedGroup(afterClosedBuilder.build());
        List options = kotlin.collections.CollectionsKt.listOf(groups);
        // Throws rather than passing null on when onCreate has not set the config yet.
        PollsConfig config = this.pollsConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pollsConfig");
            throw null;
        }
        FormItem viewResultsItem = new FormItem("view_results", "View Results",
                FormItem.Companion.typeSelect(), false, 0,
                new NamedGroupList(options), -1L, -1L,
                config.getViewResults(), null, null, null,
                null, false, 15872, null);
        return new FormItemList(kotlin.collections.CollectionsKt.listOf(new FormItem[]{
                questionItem,
                questionImageItem,
                optionsItem,
                blankItem,
                sendNotificationItem,
                viewResultsItem}));
    }

    /**
     * Replaces formItems with a freshly built form and binds it to the list through the wrapped
     * adapter; calling it again discards whatever the user has entered.
     */
    private void setupList() {
        FragmentActivity context = getActivity();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        this.formItems = buildFormItems();
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        FragmentManager fragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        FormItemList formItemList = this.formItems;
        Level level = getLevel();
        this.adapter = new FieldsAdapter(activity, fragmentManager, formItemList, level);
        Intrinsics.checkNotNull(this.adapter);
        this.adapter.setAdapterMode(this.adapterMode);
        RecyclerView list = (RecyclerView) this._$_findCachedViewById(ResourceIds.list);
        Intrinsics.checkNotNullExpressionValue(list, "list");
        list.setLayoutManager(layoutManager);
        ((RecyclerView) this._$_findCachedViewById(ResourceIds.list)).setHasFixedSize(true);
        RecyclerView list1 = (RecyclerView) this._$_findCachedViewById(ResourceIds.list);
        Intrinsics.checkNotNullExpressionValue(list1, "list");
        Intrinsics.checkNotNull(this.adapter);
        list1.setAdapter(this.wrapAdapter(this.adapter));
    }

    /**
     * Builds the list and hides the progress indicator straight away, since nothing is loaded
     * remotely before the form can be shown.
     */
    @Override
    protected void initViews2() {
        this.setupList();
        this.fadeOutProgress();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        ((Button) this._$_findCachedViewById(ResourceIds.request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                try {
                    JsonParser parser = JsonParser.INSTANCE;
                    // The options item holds a JSON array string; every entry, empty ones
                    // included, is copied into a plain list before filtering. The initial value
                    // ["",""] gives two empty strings.
                    String optionsValue = getFormItems(NewPollFragment.this).getValueByKey("options");
                    Intrinsics.checkNotNull(optionsValue);
                    JSONArray optionsJson = parser.parseArray(optionsValue);
                    List options = new ArrayList();
                    // lastIndex is -1 for an empty array, which skips the copy; otherwise the
                    // do-while copies indices 0 through lastIndex, so ["A","B","C"] copies three
                    // entries.
                    int lastIndex = optionsJson.length() - 1;
                    if (lastIndex >= 0) {
                        int i = 0;

                        do {
                            options.add(optionsJson.getString(i));
                            if (i == lastIndex) {
                                break;
                            }
                            ++i;
                        } while (true);
                    }

                    String question = getFormItems(NewPollFragment.this).getValueByKey("question");
                    // An empty question stops submission with a toast before the options are
                    // looked at.
                    if (StringUtils.isEmpty(question)) {
                        ToastUtils.showInfoToast(NewPollFragment.this.getActivity(), "Question is mandatory");
                    } else {
                        // Only options passing StringUtils.isValid are sent. For example, entries
                        // "Yes", "" and "No" leave two, which passes the check below, while a
                        // single valid entry shows the toast.
                        List validOptions = new ArrayList();
                        Iterator iterator = options.iterator();

                        while (iterator.hasNext()) {
                            Object option = iterator.next();
                            if (StringUtils.isValid((String) option)) {
                                validOptions.add(option);
                            }
                        }

                        if (validOptions.size() < 2) {
                            ToastUtils.showInfoToast(NewPollFragment.this.getActivity(), "Atleast 2 valid options are needed");
                        } else {
                            // A null toggle value means no notification; otherwise
                            // Boolean.parseBoolean applies, so only "true" in any letter case
                            // notifies.
                            String sendNotification = getFormItems(NewPollFragment.this).getValueByKey("send_notification");
                            boolean notify = false;
                            if (sendNotification != null) {
                                notify = Boolean.parseBoolean(sendNotification);
                            }

                            String defaultViewResults = getPollsConfig(NewPollFragment.this).getViewResults();
                            String selectedViewResults = getFormItems(NewPollFragment.this).getValueByKey("view_results");
                            // A null selection falls back to the configured default.
                            String viewResults = selectedViewResults != null ? selectedViewResults :
                                    defaultViewResults;
                            File imageFile = null;
                            String imagePath = getFormItems(NewPollFragment.this).getValueByKey("image");
                            // A null or blank image path sends the poll without an image;
                            // otherwise the path stored by the crop result becomes the file.
                            if (imagePath != null && !kotlin.text.StringsKt.isBlank(imagePath)) {
                                imageFile = new File(imagePath);
                            }
                            ((Button) _$_findCachedViewById(ResourceIds.request)).setEnabled(false);
                            ((Button) _$_findCachedViewById(ResourceIds.request)).setAlpha(0.5F);
                            // The button was just disabled and dimmed so repeated taps cannot
                            // start a second request while this one runs; both callbacks below
                            // restore it.
                            PollFeature service = getPollsService(NewPollFragment.this);
                            LoadCallback<Boolean> callback = new LoadCallback<Boolean>() {
                                @Override
                                public void onFailure(List errors) {
                                    // Shows a generic failure toast and leaves the entered values
                                    // in place.
                                    ToastUtils.showInfoToast(NewPollFragment.this.getActivity(), "Failed");
                                    // let the user retry after a failed request
                                    Button request = (Button) _$_findCachedViewById(ResourceIds.request);
                                    // The view may be gone by the time the callback runs, so a
                                    // null lookup is skipped instead of failing.
                                    if (request != null) {
                                        request.setEnabled(true);
                                        request.setAlpha(1.0F);
                                    }
                                }

                                @Override
                                public void onSuccess(Boolean result) {
                                    Button request = (Button) _$_findCachedViewById(ResourceIds.request);
                                    if (request != null) {
                                        request.setEnabled(true);
                                        request.setAlpha(1.0F);
                                    }
                                    // On success the keyboard is hidden and the host activity is
                                    // finished if the fragment is still attached.
                                    ToastUtils.showSuccessToast(NewPollFragment.this.getActivity(), "Created Poll Successfully");
                                    ImageUtils.hideKeyboard(NewPollFragment.this.getActivity());
                                    Activity host = NewPollFragment.this.getActivity();
                                    if (host != null) {
                                        host.finish();
                                    }
                                }
                            };
                            Intrinsics.checkNotNull(question);
                            service.createPoll(question, validOptions, imageFile, notify, viewResults, callback);
                        }
                    }
                } catch (Throwable throwable) {
                    // onClick cannot declare checked exceptions, so anything thrown while parsing
                    // or reading values leaves the listener as the same object instead of being
                    // wrapped.
                    throw sneakyThrow(throwable);
                }
            }

            // rethrows checked exceptions unchanged
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The unchecked cast to T lets a checked exception pass through the throws clause;
                // the RuntimeException return type only lets callers write throw.
                throw (T) thrown;
            }
        });
    }

    /**
     * Sets the localised create label and themed style on the submit button and gradient styling
     * on the bottom sheet.
     */
    @Override
    public void refresh() {
        Button request = (Button) this._$_findCachedViewById(ResourceIds.request);
        Intrinsics.checkNotNullExpressionValue(request, "request");
        request.setText(this.getLocaliser().getString("new_slot.labels.create"));
        ColorTheme theme = this.getThemer();
        BottomSheetLayout bottomSheet = (BottomSheetLayout) this._$_findCachedViewById(ResourceIds.bottomsheet);
        Intrinsics.checkNotNullExpressionValue(bottomSheet, "bottomsheet");
        theme.styleGradientCard(bottomSheet);
        this.getThemer().styleButtonsPlain(kotlin.collections.CollectionsKt.listOf((Button) this._$_findCachedViewById(ResourceIds.request)));
    }

    /**
     * Requires a feature_id argument and a matching hidden feature in the current organisation;
     * the checkNotNull calls throw if either is missing. Fields are set in the order featureId,
     * organisation, pollsService, pollsConfig because each later step reads an earlier field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        String argumentFeatureId = arguments != null ? arguments.getString("feature_id") : null;
        Intrinsics.checkNotNull(argumentFeatureId);
        this.featureId = argumentFeatureId;
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        Level level = this.getLevel();
        this.organisation = (new OrganisationRepository(activity, level)).getCurrentOrganisation();
        FragmentActivity activity1 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity1, "requireActivity()");
        String featureId = this.featureId;
        if (featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        Level level1 = this.getLevel();
        this.pollsService = new PollFeature(activity1, featureId, level1);
        PlatoApp currentOrganisation = this.organisation;
        if (currentOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
        FeatureList features = currentOrganisation.getHiddenFeatures();
        String currentFeatureId = this.featureId;
        if (currentFeatureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        Feature feature = features.getFeatureById(currentFeatureId);
        Intrinsics.checkNotNull(feature);
        JsonAccessor featureConfig = feature.getFeatureConfig();
        this.pollsConfig = new PollsConfig(featureConfig);
    }

    /**
     * Unregisters from EventBus to match onViewCreated, so image events stop reaching a fragment
     * without views, then drops cached view lookups.
     */
    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Handles an image-field request: remembers which item asked, builds a new ImagePicker on the
     * bottom sheet with Bounds(16, 9) and opens the photo source menu, passing whether the item is
     * selected.
     */
    public final void onEvent(FormItemFlagHolder event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.imageItem = event.getFormItem();
        Level level = this.getLevel();
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        BottomSheetLayout bottomSheet = (BottomSheetLayout) this._$_findCachedViewById(ResourceIds.bottomsheet);
        Intrinsics.checkNotNullExpressionValue(bottomSheet, "bottomsheet");
        Bounds bounds = new Bounds(16.0F, 9.0F);
        this.imagePicker = new ImagePicker(level, activity, bottomSheet, bounds);
        if (this.imagePicker == null) {
            return;
        } else {
            ImagePicker picker = this.imagePicker;
            picker.showPhotoSourceMenu(event.isSelected());
            return;
        }
    }

    /**
     * Registers for events only once the view exists, because onEvent looks up the bottom sheet
     * view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Routes three request codes: one passes the returned intent to handleGalleryResult, one asks
     * the picker to crop a captured image, and UCrop.REQUEST_CROP stores the cropped file's path
     * in the remembered item. Any non-OK result, or a crop with no output or no item, shows the
     * localised failure toast; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch needs the returned intent,
        // so a missing intent is treated as a failure.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (this.imagePicker == null) {
                    return;
                } else {
                    this.imagePicker.handleGalleryResult(data);
                    return;
                }
            } else {
                ToastUtils.showInfoToast(this.getActivity(), this.getLocaliser().getString("global.message.image_setting_failure"));
            }
        } else if (requestCode == 1000) {
            // This branch does not read the intent, so only the result code is checked.
            if (resultCode == Activity.RESULT_OK) {
                if (this.imagePicker == null) {
                    return;
                } else {
                    this.imagePicker.cropCapturedImage();
                    return;
                }
            } else {
                ToastUtils.showInfoToast(this.getActivity(), this.getLocaliser().getString("global.message.image_setting_failure"));
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // result of the crop screen
            if (resultCode == Activity.RESULT_OK) {
                // A successful crop is expected to return an intent, and the output URI is read
                // from it.
                Intrinsics.checkNotNull(data);
                Uri resultUri = UCrop.getOutput(data);
                if (this.imageItem != null && resultUri != null) {
                    if (this.imageItem == null) {
                        return;
                    } else {
                        FormItem item = this.imageItem;
                        String path = resultUri.getPath();
                        Intrinsics.checkNotNull(path);
                        // The submit listener later reads this path under the image key to build
                        // the upload file.
                        item.setValue(path);
                        RecyclerView.Adapter currentAdapter = this.adapter;
                        if (currentAdapter != null) {
                            // Rebinding makes the image row show the new value.
                            currentAdapter.notifyDataSetChanged();
                        }

                        return;
                    }
                } else {
                    ToastUtils.showInfoToast(this.getActivity(), this.getLocaliser().getString("global.message.image_setting_failure"));
                }
            } else {
                ToastUtils.showInfoToast(this.getActivity(), this.getLocaliser().getString("global.message.image_setting_failure"));
            }
        }

    }

    /**
     * Read by the click listener; always non-null because the field starts as an empty list.
     */
    public static final FormItemList getFormItems(NewPollFragment fragment) {
        return fragment.formItems;
    }

    /**
     * Throws like the field checks above when onCreate has not set the config.
     */
    public static final PollsConfig getPollsConfig(NewPollFragment fragment) {
        PollsConfig config = fragment.pollsConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pollsConfig");
            throw null;
        }

        return config;
    }

    /**
     * Throws when onCreate has not built the service.
     */
    public static final PollFeature getPollsService(NewPollFragment fragment) {
        PollFeature service = fragment.pollsService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pollsService");
            throw null;
        }

        return service;
    }
}
