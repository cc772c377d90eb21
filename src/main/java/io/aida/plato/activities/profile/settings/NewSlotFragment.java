/*
 * Shows an editable settings form for one feature and sends it to the server. onCreate reads the
 * feature id from the arguments, loads the current organisation and creates a PollFeature service
 * for that id. initList finds the feature's config among the organisation's hidden features, turns
 * it into form items through PollsConfig, and shows them with a FieldsAdapter. The request button
 * serialises the current form items to JSON and passes them to updateConfig, and stays disabled
 * until the callback answers. On success the host activity is closed. The static accessors let the
 * anonymous listeners reach the private service and form items.
 */
package io.aida.plato.activities.profile.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.activities.polls.PollsConfig;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.FeatureList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.PollFeature;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.forms.FieldsAdapter;
import io.aida.plato.forms.FormItemList;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class NewSlotFragment extends StarterFragment {
    private HashMap viewCache;
    private int position;
    private String featureId;
    private PlatoApp organisation;
    private PollFeature pollsService;
    private FieldsAdapter adapter;
    /**
     * Starts empty and is replaced in initList. The adapter receives the same instance that the
     * button handler later serialises.
     */
    private FormItemList formItems = new FormItemList();

    /**
     * Static accessor that lets the click and load callbacks reach the private service.
     */
    public static final PollFeature getPollsService(NewSlotFragment fragment){
        return fragment.pollsService;
    }
    /**
     * Static accessor that the click handler uses to read whichever form item list is current at
     * tap time.
     */
    public static final FormItemList getFormItems(NewSlotFragment fragment){
        return fragment.formItems;
    }

    private final void initList() {
        Context context = this.getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        FragmentActivity act = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(act, "requireActivity()");
        FragmentManager fm = this.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fm, "childFragmentManager");

         FeatureList features = this.organisation.getHiddenFeatures();
         // If the id matches no hidden feature, config stays null and PollsConfig is built from
         // null.
         Feature feature = features.getFeatureById(featureId);
         JsonAccessor config  = null;
         if(feature != null){
             config =  feature.getFeatureConfig();
         }

        // Each initList call replaces the previous form items, so the adapter and the button
        // handler both switch to the new list.
        this.formItems = (new PollsConfig(config)).buildSettings();

        this.adapter = new FieldsAdapter (act, fm, this.formItems,getLevel());
        this.adapter.setPosition(this.position);
        RecyclerView recyclerView = (RecyclerView)findChildView(ResourceIds.list);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "list");
        recyclerView.setLayoutManager(layoutManager);
        ((RecyclerView)this.findChildView(ResourceIds.list)).setHasFixedSize(true);
        recyclerView = (RecyclerView)this.findChildView(ResourceIds.list);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "list");
        // The adapter is wrapped by the base fragment before it is attached.
        recyclerView.setAdapter(wrapAdapter(this.adapter));
    }

    @Override
    protected void initViews2() {
        this.initList();
        // The form is built before the progress indicator fades out.
        this.fadeOutProgress();
    }

    /**
     * Wires the request button. The handler disables the button and dims it to half opacity, so no
     * second update can start while one is in flight.
     */
    @Override
    public void initData() {
        ((Button)this.findChildView(ResourceIds.request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View it) {
                Button button = (Button)NewSlotFragment.this.findChildView(ResourceIds.request);
                Intrinsics.checkNotNullExpressionValue(button, "request");
                button.setEnabled(false);
                button = (Button)NewSlotFragment.this.findChildView(ResourceIds.request);
                Intrinsics.checkNotNullExpressionValue(button, "request");
                button.setAlpha(0.5F);
                
                // The JSON is built at tap time from the current form items, not from the
                // feature's original config.
                JSONObject config = NewSlotFragment.getFormItems(NewSlotFragment.this).toJson();
                Intrinsics.checkNotNullExpressionValue(config, "formItems.toJson()");
                NewSlotFragment.getPollsService(NewSlotFragment.this).updateConfig(config, new LoadCallback<PlatoApp>() {
                    @Override
                    public void onFailure(List<String> errorList) {
                        Button failedButton = (Button)NewSlotFragment.this.findChildView(ResourceIds.request);
                        if (failedButton != null) {
                            failedButton.setEnabled(true);
                            failedButton.setAlpha(1.0F);
                        }
                        ToastUtils.showInfoToast(NewSlotFragment.this.getActivity(), "Failed");
                    }

                    @Override
                    public void onSuccess(PlatoApp data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        // The button is restored on success as well, although the activity is
                        // finished just below.
                        Button requestButton = (Button)NewSlotFragment.this.findChildView(ResourceIds.request);
                        if (requestButton != null) {
                            requestButton.setEnabled(true);
                            requestButton.setAlpha(1.0F);
                        }
                        ToastUtils.showErrorToast(NewSlotFragment.this.getActivity(), "Created Poll Successfully");
                        ImageUtils.refresh(NewSlotFragment.this.getActivity());

                        // getActivity may be null if the fragment was detached before the callback
                        // arrived. Otherwise finishing closes the hosting modal.
                        FragmentActivity activity = NewSlotFragment.this.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void refresh() {
        Button button = (Button)this.findChildView(ResourceIds.request);
        Intrinsics.checkNotNullExpressionValue(button, "request");
        // The button label is localised again on every refresh.
        button.setText(this.getLocaliser().translate("new_slot.labels.create"));
        ColorTheme themer = this.getThemer();
        BottomSheetLayout bottomSheetLayout = (BottomSheetLayout)this.findChildView(ResourceIds.bottomsheet);
        Intrinsics.checkNotNullExpressionValue(bottomSheetLayout, "bottomsheet");
        themer.styleGradientCard((View)bottomSheetLayout);
        // The request button is the only button passed for plain styling.
        this.getThemer().styleButtonsPlain(kotlin.collections.CollectionsKt.listOf((Button)this.findChildView(ResourceIds.request)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      String  id = null;

        Bundle arguments = this.getArguments();
        if (arguments != null) {
             id = arguments.getString("feature_id");
        }

        // Throws if the arguments are missing or lack "feature_id", so this fragment requires the
        // id that FeatureConfigModalActivity puts there.
        Intrinsics.checkNotNull(id);
        this.featureId = id;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        OrganisationRepository repository = new OrganisationRepository(activity,getLevel());
        this.organisation = repository.getCurrentOrganisation();

        FragmentActivity activity2 = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity2, "requireActivity()");
        // The service is bound to this feature id, so every updateConfig call from this fragment
        // targets that feature.
        this.pollsService = new PollFeature(activity2, this.featureId,getLevel());
    }

    /**
     * Same lazy id-to-view cache as in FeaturesListFragment: it returns null while there is no
     * view and otherwise caches each lookup by id.
     */
    public View findChildView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View view2 = this.getView();
            if (view2 == null) {
                return null;
            } else {
                view = view2.findViewById(id);
                this.viewCache.put(id, view);
                return view;
            }
        } else {
            return view;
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
        // Dropping the cached views here keeps later lookups from returning views of the destroyed
        // hierarchy.
        this.clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_slot;
    }
}
