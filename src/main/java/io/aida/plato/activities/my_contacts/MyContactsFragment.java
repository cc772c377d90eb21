/*
 * Lists saved contacts in a RecyclerView, optionally narrowed to one category by the "tag"
 * argument, and offers a floating button that opens the scan screen. onCreate reads feature_id and
 * tag from the arguments and builds the ContactsFeature service. loadContacts asks the service for
 * all contacts asynchronously; its callback builds a fresh layout manager and adapter, attaches
 * them to the list and hides the progress indicator. Loading runs only when LoginGuard finds a
 * login: at view setup, and again each time content is shown or refreshed. Views are found through
 * an id-to-view cache that is cleared when the view is destroyed.
 */
package io.aida.plato.activities.my_contacts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.UserNoteList;
import io.aida.plato.models.UserNote;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ContactsFeature;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ViewGroupUtils;
import io.aida.plato.util.functional.Functional;
import io.aida.plato.util.functional.Predicate;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MyContactsFragment extends StarterFragment {
    /**
     * Maps view ids to views under the fragment's root. findCachedView fills it lazily and
     * onDestroyView empties it, so cached views never outlive the layout they came from.
     */
    private HashMap viewCache;
    private String featureId;
    private ContactsAdapter adapter;
    private ContactsFeature service;
    private LinearLayoutManager layoutManager;
    /**
     * Category filter taken from the "tag" argument. It is -1 when the argument is absent, and
     * only 1, 2 or 3 filter the list.
     */
    private int tag;

    /**
     * Each result rebuilds the list's layout manager and adapter, so every call replaces the
     * previous adapter instead of updating it. It is called from initViews2 and onContentShown, in
     * both cases only after the login check passes.
     */
    private final void loadContacts() {
        service.loadAllAsync(new FragmentCallback<ArrayList<UserNote>>(this) {
            @Override
            public void onResult(boolean type, ArrayList<UserNote> data) {
                // This field stays null until the first result arrives. onContentShown passes it
                // to notifyVisibleItemsChanged.
                MyContactsFragment.this.layoutManager = new LinearLayoutManager(MyContactsFragment.this.getActivity());
                UserNoteList contacts = new UserNoteList(data);
                // Tags 1 to 3 limit the list to the contacts of that category
                if (MyContactsFragment.this.tag == 1 || MyContactsFragment.this.tag == 2 || MyContactsFragment.this.tag == 3) {
                    // Example: with tag 2 and contacts in categories 1, 2, 2 and 3, only the two
                    // category-2 contacts remain. Any other tag, including the default -1, keeps
                    // all the data.
                    List filtered = Functional.select(data, new Predicate<UserNote>() {
                        @Override
                        public boolean matches(UserNote input) {
                            return input.getCategory() == MyContactsFragment.this.tag;
                        }
                    });
                    contacts = new UserNoteList(filtered);
                }

                MyContactsFragment fragment = MyContactsFragment.this;
                FragmentActivity activity = fragment.requireActivity();
                Level level = MyContactsFragment.this.getLevel();
                String id = MyContactsFragment.this.featureId;
                LocalizedStringProvider localiser = MyContactsFragment.this.getLocaliser();
                fragment.adapter = new ContactsAdapter(activity, contacts, level, id, localiser);
                // The list is looked up three times; after the first lookup, the cache returns the
                // same view each time.
                RecyclerView list = (RecyclerView) MyContactsFragment.this.findCachedView(ResourceIds.list);
                list.setLayoutManager(MyContactsFragment.this.layoutManager);
                list = (RecyclerView) MyContactsFragment.this.findCachedView(ResourceIds.list);
                list.setHasFixedSize(true);
                list = (RecyclerView) MyContactsFragment.this.findCachedView(ResourceIds.list);
                MyContactsFragment owner = MyContactsFragment.this;
                ContactsAdapter contactsAdapter = owner.adapter;
                // The list gets the wrapped adapter, while the adapter field keeps the unwrapped
                // one for onContentShown.
                list.setAdapter(owner.wrapAdapter(contactsAdapter));
                // The progress indicator is hidden only once the list is filled.
                MyContactsFragment.this.fadeOutProgress();
            }
        });
    }

    @Override
    protected void initViews2() {
        FloatingActionButton button = (FloatingActionButton) this.findCachedView(ResourceIds.scan_btn);
        // The scan button starts hidden.
        button.setVisibility(View.GONE);
        // Logged in, contacts load and the load's callback hides the progress indicator. Logged
        // out, the indicator is hidden right away, so no spinner stays up.
        LoginGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void run() {
                MyContactsFragment.this.loadContacts();
            }
        }, new Action() {
            @Override
            public final void run() {
                MyContactsFragment.this.fadeOutProgress();
            }
        });
    }

    @Override
    public void onContentShown() {
        // Rows already on screen are redrawn first. Then, when logged in, the contacts are
        // reloaded, which installs a new adapter.
        RecyclerViews.notifyVisibleItemsChanged(this.adapter, this.layoutManager);
        LoginGuard.ifLoggedIn(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void run() {
                MyContactsFragment.this.loadContacts();
            }
        });
    }

    @Override
    public void refresh(ComponentEvent event) {
        // Every component event triggers the same redraw and reload; the event itself is not read.
        this.onContentShown();
    }

    @Override
    public void initData() {
        FloatingActionButton button = (FloatingActionButton) this.findCachedView(ResourceIds.scan_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The scan activity receives the level, flags to hide the toolbar and status bar,
                // and this screen's feature id, so the scanner works against the same contacts
                // feature.
                Intent intent = new Intent(MyContactsFragment.this.getActivity(), ScanContactModalActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.withLevel(MyContactsFragment.this.getLevel());
                intentBuilder.putBoolean("hide_toolbar", true);
                intentBuilder.putBoolean("hide_status_bar", true);
                intentBuilder.putString("feature_id", MyContactsFragment.this.featureId);
                intentBuilder.apply();
                MyContactsFragment.this.requireActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void initViews() {
        // Change animations are off, so the redraw in onContentShown updates rows without the
        // change animation.
        RecyclerViews.disableChangeAnimations((RecyclerView) this.findCachedView(ResourceIds.list));
        ViewGroupUtils.configure((ViewGroup) this.requireView().findViewById(R.id.appbarlayout));
    }

    @Override
    public void applyTheme() {
        ColorTheme themer = this.getThemer();
        View view = this.requireView();
        themer.styleGradientCard(view);
        FloatingActionButton button = (FloatingActionButton) this.findCachedView(ResourceIds.scan_btn);
        // Normal and pressed colors are both set to the theme's button color, so the button does
        // not change color when pressed.
        button.setColorNormal(this.getThemer().getButtonColor());
        button = (FloatingActionButton) this.findCachedView(ResourceIds.scan_btn);
        button.setColorPressed(this.getThemer().getButtonColor());
        button = (FloatingActionButton) this.findCachedView(ResourceIds.scan_btn);
        Activity activity = this.requireActivity();
        Resources resources = activity.getResources();
        // The QR icon is tinted with the theme's icon color and wrapped as a drawable using the
        // activity's resources.
        Bitmap bitmap = ImageUtils.tintedBitmap(this.requireActivity(), R.drawable.qr_selected, this.getThemer().getButtonIconColor());
        button.setIconDrawable(new BitmapDrawable(resources, bitmap));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // getArguments is used without a null check, so the fragment must be created with
        // arguments that carry feature_id and, optionally, tag.
        this.featureId = arguments.getString("feature_id");
        this.tag = arguments.getInt("tag", -1);
        FragmentActivity activity = this.requireActivity();
        String id = this.featureId;
        Level level = this.getLevel();
        // The service is built here, in onCreate, so it exists before any view callback calls
        // loadContacts.
        this.service = new ContactsFeature(activity, id, level);
    }

    /**
     * Returns the view with this id under the fragment's root and caches it. If the fragment has
     * no view yet, it returns null and caches nothing. An id not found in the layout is stored as
     * null, and because a null entry counts as a miss, it is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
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
        // Clearing after super drops views of the destroyed layout, so a recreated view is looked
        // up afresh.
        this.clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.my_contacts;
    }
}
