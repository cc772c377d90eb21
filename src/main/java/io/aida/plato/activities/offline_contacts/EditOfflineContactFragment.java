/*
 * Shows an editable form for one offline contact and saves it through OfflineItemRepository.
 * onCreate reads the contact JSON, database id and feature id from the fragment arguments and
 * builds the repository, so it must run before the form is built. initViews2 turns the contact
 * into six text fields shown in a RecyclerView. initData wires the request button to check the
 * first name, turn the form into JSON, then update or create the item and close the host activity.
 * Views are reached through a per-fragment id cache that is emptied in onDestroyView.
 */
package io.aida.plato.activities.offline_contacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.CurrentUser;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.NamedGroupList;
import io.aida.plato.repository2.OfflineItemRepository;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.forms.FieldsAdapter;
import io.aida.plato.forms.FormItem;
import io.aida.plato.forms.FormItemList;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class EditOfflineContactFragment extends StarterFragment  {
    /**
     * Starts as an empty list so the click handler has something to serialize even before
     * setupRecyclerView replaces it.
     */
    private FormItemList formFields = new FormItemList();
    private FieldsAdapter adapter;
    /**
     * Handed to the adapter as its sort order; nothing in this class assigns it, so it keeps the
     * int default of 0.
     */
    private int sortOrder;
    private String featureId;
    private Attendee offlineContact;
    private OfflineItemRepository offlineContactsService;
    /**
     * Raw map from boxed view id to the View found for it; created lazily by findViewCached.
     */
    private HashMap viewCache;

    private FormItemList buildFormFields() {
        // Six text fields in display order, each seeded from offlineContact; only first_name
        // passes true for its flag, and its key is the one read back from the JSON on save.
        List<FormItem> formItems = CollectionsKt.listOf(
            new FormItem("first_name",getStrings().getString("edit_profile.labels.first_name"),
                FormItem.Companion.getTextType(),
                true, 0,
                new NamedGroupList(),-1L,-1L, offlineContact.getFirstName()),
            new FormItem("last_name",getStrings().getString("edit_profile.labels.last_name"),
                FormItem.Companion.getTextType(),
                false,0,
                new NamedGroupList(),-1L,-1L, offlineContact.getLastName()),
            new FormItem("designation",getStrings().getString("edit_profile.labels.designation"),
                        FormItem.Companion.getTextType(),
                    false,0,
                    new NamedGroupList(),-1L,-1L, offlineContact.getDesignation()),
            new FormItem("company",getStrings().getString("edit_profile.labels.company"),
                    FormItem.Companion.getTextType(),
                false,0,
                new NamedGroupList(),-1L,-1L, offlineContact.getCompany()),
            new FormItem("phone",getStrings().getString("edit_profile.labels.phone"),
                    FormItem.Companion.getTextType(),
                    false,0,
                    new NamedGroupList(),-1L,-1L, offlineContact.getPhone()),
            new FormItem("email",getStrings().getString("global.labels.email"),
                    FormItem.Companion.getTextType(),
                    false,0,
                    new NamedGroupList(),-1L,-1L, offlineContact.getEmail())
        );

        return new FormItemList(formItems);
    }

    private void setupRecyclerView() {
        Activity activity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        // Rebuilt on every call, so each rebuild resets the fields to the values held in
        // offlineContact.
        formFields = buildFormFields();
        adapter = new FieldsAdapter(requireActivity(), getChildFragmentManager(), formFields,
                getLevel());
        adapter.setSortOrder(sortOrder);

        RecyclerView list = (RecyclerView) findViewCached(ResourceIds.list);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setAdapter(wrapAdapter(adapter));

    }

    @Override
    protected void initViews2() {
        setupRecyclerView();
        fadeOutProgress();
    }

    @Override
    public void initData() {

        ((Button) findViewCached(ResourceIds.request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so it is the list built by the latest setupRecyclerView.
                FormItemList formItems = formFields;
                JsonBuilder jsonBuilder = new JsonBuilder();
                // The builder already carrying item_id, set to the current user's id, is handed to
                // toNestedJson; the JSON it returns is what gets validated and saved.
                jsonBuilder.put("item_id", CurrentUser.INSTANCE.getUserId(requireActivity(),
                        getLevel()));
                JSONObject json = formItems.toNestedJson(jsonBuilder);
                JsonParser jsonParser = JsonParser.INSTANCE;

                // A missing key yields "", and isBlank is true for both "" and whitespace such as
                // "  ", so both reach the toast.
                String firstName = jsonParser.getStringOrDefault(json,"first_name","");
                if(StringsKt.isBlank(firstName)) {
                    // The message joins the first-name label and the mandatory suffix; returning
                    // here keeps the form open with nothing saved.
                    ToastUtils.showInfoToast(getActivity(),getStrings().getString("edit_profile.labels.first_name") + getStrings().getString("job_form.labels.mandatory"));
                    return;
                }


                // A non-null database id sends the JSON as an update of that id; a null id creates
                // a new item instead.
                Long i = offlineContact.getDatabaseId();
                if(i != null) {
                    offlineContactsService.updateItem(new Attendee(json),(long) i,false);
                }
                else {
                    offlineContactsService.createItem(new Attendee(json),false);
                }

                // The keyboard is hidden before finish so it is not left over the next screen.
                ImageUtils.hideKeyboard(getActivity());
                Activity activity = getActivity();
                // getActivity is null once the fragment is detached, so finish is skipped then.
                if(activity != null) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void initViews() {

    }

    @Override
    public void refresh() {
        Button request = (Button) findViewCached(ResourceIds.request);
        request.setText(getStrings().getString("global.labels.save"));
        ColorTheme themer = getThemer();
        themer.styleGradientCard((BottomSheetLayout) findViewCached(ResourceIds.bottomsheet));
        themer.styleButtonsPlain(CollectionsKt.listOf((Button) findViewCached(ResourceIds.request)));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = requireArguments();

        // requireNonNull makes a missing feature_id argument fail here instead of later in the
        // repository.
        featureId = Objects.requireNonNull(extras.getString("feature_id"));

        JsonParser jsonParser = JsonParser.INSTANCE;
        // The offline_contact argument must be a JSON object string; it becomes the Attendee that
        // seeds the form.
        JSONObject json = jsonParser.parseObject(Objects.requireNonNull(extras.getString("offline_contact")));
        offlineContact = new Attendee(json);
        // getInt yields 0 when the key is absent; the modal host passes -1 when its own Intent
        // lacks database_id.
        offlineContact.setDatabaseId(extras.getInt("database_id"));

        OrganisationRepository organisationRepository = new OrganisationRepository(requireActivity(), getLevel());
        organisationRepository.getCurrentOrganisation();
        // Scoped by featureId and level, so saves go to the same store the contacts list loads
        // from.
        offlineContactsService = new OfflineItemRepository(requireActivity(), featureId, getLevel());
    }

    // Looks up views by id once and keeps them until the view is destroyed.
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // A null from the map means either not cached or previously not found, so both cases
        // search the view tree again.
        if (view == null) {
            View root = getView();
            if (root == null) {
                // Before the view exists nothing is cached, so a later call after view creation
                // still finds the view.
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache drops references to the destroyed view tree; otherwise a recreated
        // view would be served stale widgets.
        clearViewCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.offline_contact_edit;
    }
}
