/*
 * Lists the stored offline contacts of one feature and opens the editor to add new ones. onCreate
 * builds the repository from the feature_id argument. initViews2 and onContentShown both call
 * loadContacts, which loads items asynchronously and rebuilds the adapter and sticky-header
 * decoration each time. The floating button starts EditOfflineContactModalActivity with an empty
 * contact. Views come from a per-fragment id cache emptied in onDestroyView.
 */
package io.aida.plato.activities.offline_contacts;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.AttendeeList;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.OfflineItemRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public final class OfflineContactsFragment extends StarterFragment {
    private String featureId;
    private OfflineContactsAdapter adapter;
    /**
     * Kept so the next load can remove the old decoration before adding a new one; otherwise each
     * reload would add another set of sticky headers.
     */
    private ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration itemDecoration;

    private OfflineItemRepository offlineContactsService;
    private HashMap viewCache;

    private void loadContacts() {

        // Runs asynchronously; the list, adapter and decoration are only replaced once the result
        // arrives.
        offlineContactsService.loadItems(new FragmentCallback<AttendeeList>(this) {
            @Override
            protected void onResult(boolean success, AttendeeList offlineContacts) {
                // Null on the first load, so there is nothing to remove yet.
                if(itemDecoration != null) {
                    ((RecyclerView) findViewCached(ResourceIds.list)).removeItemDecoration(itemDecoration);
                    ((RecyclerView) findViewCached(ResourceIds.list)).removeAllViews();
                }

                // A new adapter is made per load with the fresh contacts, the root view, the level
                // and featureId.
                adapter = new OfflineContactsAdapter(OfflineContactsFragment.this.requireActivity(),
                        offlineContacts,requireView(),getLevel(),featureId);
                RecyclerView list = (RecyclerView) findViewCached(ResourceIds.list);
                list.setLayoutManager(new LinearLayoutManager(getActivity()));
                list.setHasFixedSize(true);
                list.setAdapter(wrapAdapter(adapter));

                // The decoration is built from the adapter just created, so it matches the current
                // data.
                itemDecoration = new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter);
                list.addItemDecoration(itemDecoration);
                adapter.notifyDataSetChanged();

                // The progress indicator is hidden only after the list has been bound.
                fadeOutProgress();

            }
        });
    }

    @Override
    protected void initViews2() {
        loadContacts();
    }

    @Override
    protected void onContentShown() {
        // Loads again each time the base class reports the content shown, so the list is rebuilt
        // from the repository.
        loadContacts();
    }

    @Override
    public void initData() {
        ((FloatingActionButton) findViewCached(ResourceIds.new_contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditOfflineContactModalActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.setLevel(getLevel());
                intentBuilder.putString("feature_id", featureId);

                JsonBuilder jsonBuilder = new JsonBuilder();
                // A new contact starts with empty first_name and item_id; no database_id extra is
                // added, so the modal falls back to -1.
                jsonBuilder.put("first_name","");
                jsonBuilder.put("item_id","");
                JSONObject json = jsonBuilder.build();

                // The Attendee's string form is what EditOfflineContactFragment later parses back
                // as a JSON object.
                intentBuilder.putString("offline_contact", new Attendee(json).toString());
                intentBuilder.build();

                requireActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void initViews() {

    }

    @Override
    public void refresh() {
        getThemer().styleGradientCard(requireView());

        FloatingActionButton newContact = (FloatingActionButton) findViewCached(ResourceIds.new_contact);
        newContact.setColorNormal(getThemer().accentColor());
        ((FloatingActionButton) findViewCached(ResourceIds.new_contact)).setIconDrawable(new BitmapDrawable(getActivity() != null ? getActivity().getResources(): null, ImageUtils.getTintedDrawable(
                getActivity(), R.drawable.plus_black, getThemer().secondaryColor())));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // requireNonNull makes a missing feature_id argument fail immediately.
        featureId = Objects.requireNonNull(extras.getString("feature_id"));

        // Scoped by featureId and level, the same way the editor builds its repository, so both
        // use the same items.
        offlineContactsService = new OfflineItemRepository(requireActivity(), featureId,getLevel());

    }



    @Override
    public void refresh(ComponentEvent componentEvent) {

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
        // Emptying the cache drops references to the destroyed view tree so a recreated view is
        // looked up afresh.
        clearViewCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.offline_contacts;
    }
}
