/*
 * Lets the user pick people for a group chat, either to start a new group or to add them to an
 * existing conversation passed in as JSON. onCreate reads the arguments and builds the repository.
 * loadUsers fills the candidate list from local participants, minus the current user and any
 * existing members, and onContentShown fetches participants again and reloads when they differ.
 * Selection changes arrive as UserAddedEvent and UserRemovedEvent posted on EventBus; they update
 * addedUsers and rebuild the horizontal strip. The floating button then either adds addedUsers to
 * the existing conversation or hands their ids to the group creation screen.
 */
package io.aida.plato.activities.chats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.repository2.ConversationRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class AddParticipantsFragment extends StarterFragment {

    /**
     * View lookups keyed by resource id. _$_findCachedViewById creates the map lazily, and
     * clearCache empties it when the view is destroyed.
     */
    private HashMap _$_findViewCache;

    /**
     * Candidate users shown in the main list. loadUsers replaces it with the fetched list after
     * the current user and existing members are removed.
     */
    private UserList users = new UserList();
    /**
     * Users chosen so far. It is passed into both adapters and sent by the floating button, and
     * only the two onEvent handlers change it.
     */
    private UserList addedUsers = new UserList();
    private SelectedUsersAdapter adapter;
    private GroupChatUsersAdapter addedUsersAdapter;
    /**
     * Read from the required feature_id argument in onCreate and forwarded to the creation screen.
     */
    private String featureId;

    private ConversationRepository conversationsService;
    /**
     * Set only when a conversation argument is present; non-null switches the floating button into
     * add-to-existing mode.
     */
    private Conversation conversation;
    private SearchController searchableComponent;
    /**
     * Created once in onCreate and reused by every main list rebuild and by the visible-row
     * refresh in onContentShown.
     */
    private LinearLayoutManager layoutManager;

    /**
     * The static getters and setters from here down let the anonymous callbacks and listeners
     * reach private state. Some map to differently named calls: access$refreshUi hides progress
     * and access$reloadUsers runs loadUsers.
     */
    public static final SelectedUsersAdapter access$getAdapter$p(AddParticipantsFragment fragment) {
        return fragment.adapter;
    }

    public static final Conversation access$getConversation$p(AddParticipantsFragment fragment) {
        return fragment.conversation;
    }

    public static final ConversationRepository access$getConversationsService$p(AddParticipantsFragment fragment) {
        return fragment.conversationsService;
    }

    public static final UserList access$getUsers$p(AddParticipantsFragment fragment) {
        return fragment.users;
    }

    public static final String access$getFeatureId$p(AddParticipantsFragment fragment) {
        return fragment.featureId;
    }

    public static final LinearLayoutManager access$getLayoutManager$p(AddParticipantsFragment fragment) {
        return fragment.layoutManager;
    }

    public static final Level access$getSession$p(AddParticipantsFragment fragment) {
        return fragment.getLevel();
    }

    public static final LocalizedStringProvider access$getStrings$p(AddParticipantsFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final UserList access$getAddedUsers$p(AddParticipantsFragment fragment) {
        return fragment.addedUsers;
    }

    public static final UserApi access$getUserRepo(AddParticipantsFragment fragment) {
        return fragment.getUserService();
    }

    public static final void access$refreshUi(AddParticipantsFragment fragment) {
        fragment.fadeOutProgress();
    }

    public static final void access$setAdapter$p(AddParticipantsFragment fragment, SelectedUsersAdapter participantListAdapter) {
        fragment.adapter = participantListAdapter;
    }

    public static final void access$setUsers$p(AddParticipantsFragment fragment, UserList list) {
        fragment.users = list;
    }

    public static final void access$reloadUsers(AddParticipantsFragment fragment) {
        fragment.loadUsers();
    }

    /**
     * Fetches local participants asynchronously and rebuilds the main list in the success
     * callback; the failure callback does nothing.
     */
    private final void loadUsers() {
        ConversationRepository service = this.conversationsService;

        LoadCallback<UserList> callback = new LoadCallback<UserList>() {
            @Override
            public void onFailure(List<String> errorMessages) {
            }

            @Override
            public void onSuccess(UserList users) {
                // checkNotNull throws if getCurrentUser returns null, so this path requires a
                // current user.
                User currentUser = AddParticipantsFragment.access$getUserRepo(AddParticipantsFragment.this).getCurrentUser();
                Intrinsics.checkNotNull(currentUser);
                User user = currentUser;
                // The current user is never offered as a participant.
                List currentUserList = CollectionsKt.listOf(user);
                // The callback parameter shadows the users field, so this trims the fetched list
                // before it becomes the field.
                users.removeUsers(new UserList(currentUserList));
                // From here on the field and the fetched list are the same object, so the member
                // removal below edits the list being displayed.
                AddParticipantsFragment.access$setUsers$p(AddParticipantsFragment.this, users);
                Conversation existingConversation = AddParticipantsFragment.access$getConversation$p(AddParticipantsFragment.this);
                // Only in add-to-existing mode: people already in the conversation are dropped.
                // For example, fetched [me, A, B, C] with members [A] leaves [B, C].
                if (existingConversation != null) {
                    AddParticipantsFragment.this.users.removeUsers(existingConversation.getUsers());
                }

                FragmentActivity activity = AddParticipantsFragment.this.requireActivity();
                UserList allUsers = AddParticipantsFragment.this.users;
                UserList added = AddParticipantsFragment.access$getAddedUsers$p(AddParticipantsFragment.this);
                Level level = AddParticipantsFragment.access$getSession$p(AddParticipantsFragment.this);
                // A new adapter is built on each load over the trimmed list and the shared
                // selection, so later searches filter this latest adapter.
                SelectedUsersAdapter participantListAdapter = new SelectedUsersAdapter(activity, allUsers, added, level);
                AddParticipantsFragment.access$setAdapter$p(AddParticipantsFragment.this, participantListAdapter);
                // Each lookup goes through the view cache; checkNotNull throws if the view is
                // gone, so this callback needs the view to still exist.
                RecyclerView recyclerView = (RecyclerView)AddParticipantsFragment.this._$_findCachedViewById(ResourceIds.list);
                Intrinsics.checkNotNull(recyclerView);
                recyclerView.setLayoutManager(AddParticipantsFragment.access$getLayoutManager$p(AddParticipantsFragment.this));
                recyclerView = (RecyclerView)AddParticipantsFragment.this._$_findCachedViewById(ResourceIds.list);
                Intrinsics.checkNotNull(recyclerView);
                recyclerView.setHasFixedSize(true);
                recyclerView = (RecyclerView)AddParticipantsFragment.this._$_findCachedViewById(ResourceIds.list);
                Intrinsics.checkNotNull(recyclerView);
                AddParticipantsFragment fragment = AddParticipantsFragment.this;
                SelectedUsersAdapter currentAdapter = AddParticipantsFragment.access$getAdapter$p(fragment);
                Intrinsics.checkNotNull(currentAdapter);
                recyclerView.setAdapter(fragment.wrapAdapter(currentAdapter));
                // Progress is hidden only after the list has its adapter.
                AddParticipantsFragment.access$refreshUi(AddParticipantsFragment.this);
            }
        };
        service.fetchLocalParticipants(callback);
    }

    /**
     * Shows or hides the chosen-users strip, then installs a fresh adapter and horizontal layout
     * manager over addedUsers and hides progress.
     */
    private final void refreshAddedUsers() {
        RelativeLayout layout;
        // The strip of chosen users is hidden while the
        // selection is empty.
        if (this.addedUsers.isEmpty()) {
            layout = (RelativeLayout)this._$_findCachedViewById(ResourceIds.added_users);
            layout.setVisibility(View.GONE);
        } else {
            layout = (RelativeLayout)this._$_findCachedViewById(ResourceIds.added_users);
            layout.setVisibility(View.VISIBLE);
        }

        FragmentActivity activity = this.requireActivity();
        UserList added = this.addedUsers;
        Level level = this.getLevel();
        // The adapter is rebuilt on every add or remove.
        this.addedUsersAdapter = new GroupChatUsersAdapter(activity, added, level, null);
        FragmentActivity context = this.getActivity();
        // Horizontal and not reversed, so chosen users sit on one row in addedUsers order.
        LinearLayoutManager addedUsersLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(ResourceIds.added_users_list);
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(addedUsersLayoutManager);
        recyclerView = (RecyclerView)this._$_findCachedViewById(ResourceIds.added_users_list);
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView = (RecyclerView)this._$_findCachedViewById(ResourceIds.added_users_list);
        Intrinsics.checkNotNull(recyclerView);
        GroupChatUsersAdapter currentAdapter = this.addedUsersAdapter;
        Intrinsics.checkNotNull(currentAdapter);
        recyclerView.setAdapter(this.wrapAdapter(currentAdapter));
        this.fadeOutProgress();
    }

    @Override
    protected void initViews2() {
        // Only starts the load; the list appears when the callback runs.
        this.loadUsers();
    }

    /**
     * Repaints the visible rows first, then refetches participants to detect changes.
     */
    @Override
    public void onContentShown() {
        RecyclerViews.notifyVisibleItemsChanged(this.adapter, this.layoutManager);
        ConversationRepository service = this.conversationsService;

        service.fetchParticipants(new LoadCallback<UserList>() {
            @Override
            public void onFailure(List<String> errorMessages) {
                Activity activity = AddParticipantsFragment.this.getActivity();
                ToastUtils.showInfoToast(activity, AddParticipantsFragment.access$getStrings$p(AddParticipantsFragment.this).getString("chat.message.load_users_failed"));
            }

            @Override
            public void onSuccess(UserList data) {
                // Reloads only when the view is ready and the fetched list is not equal to the
                // current users. Reloading re-reads local participants rather than using this
                // data.
                if (AddParticipantsFragment.this.isViewReady() && !Intrinsics.areEqual(AddParticipantsFragment.access$getUsers$p(AddParticipantsFragment.this), data)) {
                    AddParticipantsFragment.access$reloadUsers(AddParticipantsFragment.this);
                }

            }
        });
    }

    @Override
    public void initData() {
        FloatingActionButton button = (FloatingActionButton)this._$_findCachedViewById(ResourceIds.new_conversation);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Three outcomes: add to the existing conversation, refuse an empty selection, or
                // open group creation.
                Conversation existingConversation = AddParticipantsFragment.access$getConversation$p(AddParticipantsFragment.this);
                if (existingConversation != null) {
                    // In add mode the selection is sent as it stands, and the screen closes only
                    // inside the success callback.
                    AddParticipantsFragment.access$getConversationsService$p(AddParticipantsFragment.this).addParticipants(existingConversation.getId(), AddParticipantsFragment.access$getAddedUsers$p(AddParticipantsFragment.this), new LoadCallback<Conversation>() {
                        @Override
                        public void onFailure(List<String> errorMessages) {
                            Activity activity = AddParticipantsFragment.this.getActivity();
                            ToastUtils.showInfoToast(activity, AddParticipantsFragment.access$getStrings$p(AddParticipantsFragment.this).getString("chat.new_group.participants_added_error"));
                        }

                        @Override
                        public void onSuccess(Conversation data) {
                            Activity activity = AddParticipantsFragment.this.getActivity();
                            ToastUtils.showErrorToast(activity, AddParticipantsFragment.access$getStrings$p(AddParticipantsFragment.this).getString("chat.new_group.participants_added_success"));
                            activity = AddParticipantsFragment.this.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }

                        }
                    });
                } else if (AddParticipantsFragment.access$getAddedUsers$p(AddParticipantsFragment.this).size() == 0) {
                    Activity activity = AddParticipantsFragment.this.getActivity();
                    ToastUtils.showInfoToast(activity, AddParticipantsFragment.access$getStrings$p(AddParticipantsFragment.this).getString("chat.new_group.no_participants_error"));
                } else {
                    Intent mIntent = new Intent(AddParticipantsFragment.this.getContext(), CreateGroupConversationModalActivity.class);
                    IntentBuilder mBuilder = new IntentBuilder(mIntent);
                    mBuilder.setLevel(AddParticipantsFragment.access$getSession$p(AddParticipantsFragment.this));
                    mBuilder.putExtra("feature_id", AddParticipantsFragment.access$getFeatureId$p(AddParticipantsFragment.this));
                    // Ids are joined with commas and no prefix, postfix or limit. Users with ids
                    // a1 and b2 give "a1,b2", the format that
                    // CreateGroupConversationFragment.onCreate splits on commas.
                    mBuilder.putExtra("user_ids", CollectionsKt.joinToString(AddParticipantsFragment.access$getAddedUsers$p(AddParticipantsFragment.this), ",", "", "", -1, "...", ParticipantIdTransform.INSTANCE));
                    mBuilder.apply();
                    Activity activity = AddParticipantsFragment.this.getActivity();
                    if (activity != null) {
                        activity.startActivity(mIntent);
                    }

                    // Finishing after the launch removes this screen from the back stack.
                    activity = AddParticipantsFragment.this.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }

            }
        });
        // The search bar filters the main list through whichever adapter is current.
        SearchController searchController = new SearchController();
        this.searchableComponent = searchController;
        SearchController component = this.searchableComponent;

        FragmentActivity activity = this.getActivity();
        View view = this.requireView();
        ColorTheme theme = this.getThemer();
        SearchListener listener = new SearchListener() {
            @Override
            protected void onSearch(String s) {
                SelectedUsersAdapter currentAdapter = AddParticipantsFragment.access$getAdapter$p(AddParticipantsFragment.this);
                // The adapter is null until the first load completes, so searches before then are
                // ignored.
                if (currentAdapter != null) {
                    currentAdapter.filterUsers(s);
                }

            }

            @Override
            protected void onClear() {
                // Routing clear through onSearch makes clearing behave exactly like an empty
                // query.
                this.onSearch("");
            }

            @Override
            protected void onCancel() {
            }
        };
        Boolean showFilter = false;
        component.attach(activity, view, theme, showFilter, null, listener);
    }

    @Override
    public void initViews() {
        RecyclerViews.disableChangeAnimations((RecyclerView)this._$_findCachedViewById(ResourceIds.list));
    }

    /**
     * Re-applies theme styles with empty view lists, then sets the accent colour on the button and
     * tints its next_black icon with the secondary colour.
     */
    @Override
    public void refresh() {
        ColorTheme theme = this.getThemer();
        View view = this.requireView();
        List first = CollectionsKt.emptyList();
        List second = CollectionsKt.emptyList();
        theme.applyStyles(view, first, second);
        FloatingActionButton button = (FloatingActionButton)this._$_findCachedViewById(ResourceIds.new_conversation);
        button.setColorNormal(this.getThemer().accentColor());
        button = (FloatingActionButton)this._$_findCachedViewById(ResourceIds.new_conversation);
        Activity activity = this.getActivity();
        // If the activity is gone, null resources are passed to the drawable.
        button.setIconDrawable(new BitmapDrawable(activity != null ? activity.getResources() : null, ImageUtils.tintedBitmap(this.getActivity(), R.drawable.next_black, this.getThemer().secondaryColor())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        String value;
        if (extras != null) {
            value = extras.getString("feature_id");
        } else {
            value = null;
        }

        // feature_id is required: a missing key or a missing arguments bundle throws here.
        Intrinsics.checkNotNull(value);
        this.featureId = value;
        FragmentActivity activity = this.requireActivity();
        Level level = this.getLevel();
        this.conversationsService = new ConversationRepository(activity, level);
        activity = this.getActivity();
        this.layoutManager = new LinearLayoutManager(activity);
        // extras is non-null here, because a null bundle already failed the check above.
        String conversationJson = extras.getString("conversation");
        // The optional conversation JSON is what selects add-to-existing mode.
        if (conversationJson != null) {
            JsonParser parser = JsonParser.INSTANCE;
            JSONObject object = parser.parseObject(conversationJson);
            this.conversation = new Conversation(object);
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_group_conversation;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so events stop reaching handlers that
        // touch views once the view is going away.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Cached views belong to the destroyed view and must not be reused after it is recreated.
        this.clearCache();
    }

    /**
     * EventBus calls this while the fragment is registered. The user is merged into the selection
     * through addNewUsers, and then the strip is rebuilt.
     */
    public final void onEvent(UserAddedEvent event) {
        UserList added = this.addedUsers;
        List list = CollectionsKt.listOf(event.getUser());
        added.addNewUsers(new UserList(list));
        this.refreshAddedUsers();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only once the view exists, since both event handlers update views.
        EventBus.getDefault().register(this);
    }

    /**
     * Removes the user from the selection, passes them to the main adapter's selectUser if the
     * list has been built, and rebuilds the strip.
     */
    public final void onEvent(UserRemovedEvent event) {
        UserList added = this.addedUsers;
        List list = CollectionsKt.listOf(event.getUser());
        added.removeUsers(new UserList(list));
        SelectedUsersAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.selectUser(event.getUser());
        }

        this.refreshAddedUsers();
    }

    /**
     * Looks up a view once per id and caches it, returning null without caching when there is no
     * root view. A null findViewById result is stored but looked up again next time, since a null
     * entry reads as a miss.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Called from onDestroyView so lookups after recreation reach the new view.
     */
    @Override
    public void clearCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }
}
