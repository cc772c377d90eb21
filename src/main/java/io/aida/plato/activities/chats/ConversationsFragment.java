/*
 * Shows the chat conversations of one feature, or a list of users to start a chat with when there
 * are none, with search, new-chat buttons and a login prompt. onCreate reads the feature id,
 * builds the repository and user service, and reads group-chat options from the feature's config.
 * initViews2 draws the locally stored conversations for a logged-in user or shows the login
 * prompt, and onContentShown then syncs and redraws only when the result differs. Both lists share
 * the RecyclerView R.id.list, and userListShown tells the search listener which adapter to filter.
 * ConversationEvent posts update single rows on the main thread.
 */
package io.aida.plato.activities.chats;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.base.events.LoginRequestEvent;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.Feature;
import io.aida.plato.models.ConversationList;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.repository2.ConversationRepository;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.ui.recycler.RecyclerViews;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class ConversationsFragment extends StarterFragment {

    /**
     * Null until showConversations builds it; the search listener and onEvent both check for null
     * before use.
     */
    private ConversationListAdapter conversationsAdapter;
    private String featureId;
    private SearchController searchComponent;
    /**
     * Starts empty, so the first sync result that has conversations differs from it. Its emptiness
     * decides whether the conversation list or the user list is drawn.
     */
    private ConversationList conversations = new ConversationList();
    private ConversationRepository conversationsService;
    /**
     * Users offered in the empty state, with the current user removed; compared with fresh
     * participant results to skip needless redraws.
     */
    private UserList users = new UserList();
    private UserListAdapter usersAdapter;
    /**
     * True once the user list is installed in R.id.list and reset to false when conversations are
     * drawn; search queries go to the adapter this selects.
     */
    private boolean userListShown;
    /**
     * Stays null when onCreate finds no feature for featureId; every read checks for null and then
     * treats group chat as not allowed.
     */
    private GroupChatOptions chatConfig;
    /**
     * Maps a view id to its looked-up view; emptied by clearCache so views from a destroyed view
     * hierarchy are not handed out again.
     */
    private HashMap _$_findViewCache;

    /**
     * Runs only from onContentShown, after the login check. Its callbacks never touch the list
     * directly: a changed result makes showConversations reload from local storage.
     */
    private final void fetchConversations() {
        conversationsService.syncConversations(new LoadCallback<ConversationList>() {
            @Override
            public void onFailure(List<String> messages) {
                // The callback may arrive after the view is gone, so the toast is shown only while
                // the view is ready.
                if (ConversationsFragment.this.isViewReady()) {
                    ToastUtils.showInfoToast(ConversationsFragment.this.getActivity(), ConversationsFragment.this.getTranslator().getString("chat.conversations.load_error"));
                }
            }

            @Override
            public void onSuccess(ConversationList data) {
                // An equal result means the screen is already current, so nothing is rebuilt. A
                // different result is not drawn from data; showConversations reads the stored list
                // again.
                if (ConversationsFragment.this.isViewReady() && !Objects.equals(ConversationsFragment.this.conversations, data)) {
                    ConversationsFragment.this.showConversations();
                }
            }
        });
    }

    /**
     * Loads the stored conversations and picks the screen state. A non-empty list, or event home
     * mode, installs a fresh ConversationListAdapter; otherwise control passes to loadUsersList.
     */
    private final void showConversations() {
        conversationsService.loadLocalConversations(new FragmentCallback<ConversationList>(this) {
            @Override
            protected void onResult(boolean fromCache, ConversationList data) {
                ConversationsFragment.this.conversations = data;
                // Event home mode always takes the list branch, even with zero conversations, so
                // it never shows the user list. Example: 0 conversations with event home off calls
                // loadUsersList; 0 with event home on draws an empty conversation list.
                if (!ConversationsFragment.this.conversations.isEmpty() || AppConfig.INSTANCE.isEventHomeEnabled()) {
                    userListShown = false;
                    // The new-conversation button is hidden in event home mode and shown
                    // otherwise.
                    if (AppConfig.INSTANCE.isEventHomeEnabled()) {
                        FloatingActionButton new_conversation = (FloatingActionButton) ConversationsFragment.this._$_findCachedViewById(R.id.new_conversation);
                        new_conversation.setVisibility(View.GONE);
                    } else {
                        FloatingActionButton new_conversation = (FloatingActionButton) ConversationsFragment.this._$_findCachedViewById(R.id.new_conversation);
                        new_conversation.setVisibility(View.VISIBLE);
                    }
                    RelativeLayout new_group_conversation_card = (RelativeLayout) ConversationsFragment.this._$_findCachedViewById(R.id.new_group_conversation_card);
                    // The group card belongs only to the empty-state user list, so it is hidden
                    // whenever conversations are listed.
                    new_group_conversation_card.setVisibility(View.GONE);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ConversationsFragment.this.getActivity());
                    FragmentActivity requireActivity = ConversationsFragment.this.requireActivity();
                    // A new adapter replaces any earlier one on each call, so an active search
                    // filter is not carried over to the new list.
                    ConversationsFragment.this.conversationsAdapter = new ConversationListAdapter(requireActivity, ConversationsFragment.this.conversations, ConversationsFragment.this.getAppContext());
                    RecyclerView recyclerView = (RecyclerView) ConversationsFragment.this._$_findCachedViewById(R.id.list);
                    // The cached lookup returns null when the fragment has no view; this check
                    // throws there instead of failing later on setLayoutManager.
                    Objects.requireNonNull(recyclerView);
                    recyclerView.setLayoutManager(layoutManager);
                    RecyclerView recyclerView2 = (RecyclerView) ConversationsFragment.this._$_findCachedViewById(R.id.list);
                    Objects.requireNonNull(recyclerView2);
                    recyclerView2.setHasFixedSize(true);
                    RecyclerView recyclerView3 = (RecyclerView) ConversationsFragment.this._$_findCachedViewById(R.id.list);
                    Objects.requireNonNull(recyclerView3);
                    recyclerView3.setAdapter(ConversationsFragment.this.wrapAdapter(ConversationsFragment.this.conversationsAdapter));
                    RecyclerViews.disableChangeAnimations((RecyclerView) ConversationsFragment.this._$_findCachedViewById(R.id.list));
                    return;
                }
                // No conversations yet: show the users a new conversation can be started with
                ConversationsFragment.this.loadUsersList();
            }
        });
    }

    /**
     * Hides the new-conversation button, shows the stored participants at once through
     * requestUserList, then asks for the participant list again and redraws if it changed.
     */
    private final void loadUsersList() {
        FloatingActionButton new_conversation = (FloatingActionButton) _$_findCachedViewById(R.id.new_conversation);
        new_conversation.setVisibility(View.GONE);
        RelativeLayout new_group_conversation_card = (RelativeLayout) _$_findCachedViewById(R.id.new_group_conversation_card);
        // Overrides the visibility set in initData: the empty-state view offers the group card
        // only when the config allows group chat.
        new_group_conversation_card.setVisibility(chatConfig != null && chatConfig.isGroupChatAllowed() ? View.VISIBLE : View.GONE);
        // Draws the stored participants first so the list appears before fetchParticipants
        // returns.
        requestUserList();
        conversationsService.fetchParticipants(new LoadCallback<UserList>() {
            @Override
            public void onFailure(List<String> messages) {
                ToastUtils.showInfoToast(ConversationsFragment.this.getActivity(), ConversationsFragment.this.getTranslator().getString("chat.message.load_users_failed"));
            }

            @Override
            public void onSuccess(UserList data) {
                // Redraws only if the view is live, conversations are still empty (they may have
                // arrived meanwhile) and the result differs from the users shown. The redraw reads
                // stored participants again rather than using data.
                if (ConversationsFragment.this.isViewReady() && ConversationsFragment.this.conversations.isEmpty() && !Objects.equals(data, ConversationsFragment.this.users)) {
                    ConversationsFragment.this.requestUserList();
                }
            }
        });
    }

    /**
     * Wraps showUserList in the login requirement, so the user list is drawn only for a logged-in
     * user.
     */
    private final void requestUserList() {
        LoginGuard.requireLogin(getActivity(), getAppContext(), new Action() {
            @Override
            public final void run() {
                ConversationsFragment.this.showUserList();
            }
        });
    }

    /**
     * Draws the user list from stored participants. A failure is ignored and whatever R.id.list
     * holds stays on screen.
     */
    private final void showUserList() {
        conversationsService.fetchLocalParticipants(new LoadCallback<UserList>() {
            @Override
            public void onFailure(List<String> list) {
            }

            @Override
            public void onSuccess(UserList data) {
                // Conversations may have loaded while this ran; in that case the user list is not
                // drawn over them.
                if (ConversationsFragment.this.isViewReady() && ConversationsFragment.this.conversations.isEmpty()) {
                    ConversationsFragment.this.userListShown = true;
                    // A logged-in user is assumed here; a null current user throws.
                    User currentUser = ConversationsFragment.this.getUserService().getCurrentUser();
                    Objects.requireNonNull(currentUser);
                    // Removes the current user from data itself, so the stored users and the list
                    // shown exclude them.
                    data.removeUsers(new UserList(Collections.singletonList(currentUser)));
                    ConversationsFragment.this.users = data;
                    FragmentActivity requireActivity = ConversationsFragment.this.requireActivity();
                    UserList userList = ConversationsFragment.this.users;
                    Level appContext = ConversationsFragment.this.getAppContext();
                    ConversationsFragment.this.usersAdapter = new UserListAdapter(requireActivity, userList, appContext, null, true);
                    RecyclerView recyclerView = (RecyclerView) ConversationsFragment.this._$_findCachedViewById(R.id.list);
                    Objects.requireNonNull(recyclerView);
                    FragmentActivity activity = ConversationsFragment.this.getActivity();
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    RecyclerView recyclerView2 = (RecyclerView) ConversationsFragment.this._$_findCachedViewById(R.id.list);
                    Objects.requireNonNull(recyclerView2);
                    recyclerView2.setHasFixedSize(true);
                    RecyclerView recyclerView3 = (RecyclerView) ConversationsFragment.this._$_findCachedViewById(R.id.list);
                    Objects.requireNonNull(recyclerView3);
                    recyclerView3.setAdapter(ConversationsFragment.this.wrapAdapter(ConversationsFragment.this.usersAdapter));
                }
            }
        });
    }

    /**
     * Both branches end by fading out the progress view. A logged-out user gets the login
     * container, the new-conversation button hidden and edit_container made INVISIBLE, which keeps
     * its layout space.
     */
    @Override
    protected void initViews2() {
        LoginGuard.ifLoggedInElse(getActivity(), getAppContext(), new Action() {
            @Override
            public final void run() {
                RelativeLayout login_container = (RelativeLayout) ConversationsFragment.this._$_findCachedViewById(R.id.login_container);
                login_container.setVisibility(View.GONE);
                // Draws stored conversations only; the sync that may refresh them runs later from
                // onContentShown.
                ConversationsFragment.this.showConversations();
                ConversationsFragment.this.fadeOutProgress();
            }
        }, new Action() {
            @Override
            public final void run() {
                FloatingActionButton new_conversation = (FloatingActionButton) ConversationsFragment.this._$_findCachedViewById(R.id.new_conversation);
                new_conversation.setVisibility(View.GONE);
                RelativeLayout edit_container = (RelativeLayout) ConversationsFragment.this._$_findCachedViewById(R.id.edit_container);
                edit_container.setVisibility(View.INVISIBLE);
                RelativeLayout login_container = (RelativeLayout) ConversationsFragment.this._$_findCachedViewById(R.id.login_container);
                login_container.setVisibility(View.VISIBLE);
                ConversationsFragment.this.fadeOutProgress();
            }
        });
    }

    /**
     * Runs the sync only when logged in; logged-out users keep the login prompt that initViews2
     * set up.
     */
    @Override
    protected void onContentShown() {
        LoginGuard.requireLogin(getActivity(), getAppContext(), new Action() {
            @Override
            public final void run() {
                ConversationsFragment.this.fetchConversations();
            }
        });
    }

    /**
     * Sets up search, the two new-chat buttons, the group card's first visibility and the login
     * button. showConversations and loadUsersList later override the card's visibility.
     */
    @Override
    public void initData() {
        searchComponent = new SearchController();
        searchComponent.show(getActivity(), requireView(), getThemer(), Boolean.valueOf(false), null, new SearchListener() {
            @Override
            protected void onQueryChanged(String s) {
                // Queries go to the adapter of whichever list is on screen; if that adapter is
                // still null the query is dropped.
                if (!ConversationsFragment.this.userListShown) {
                    ConversationListAdapter adapter = ConversationsFragment.this.conversationsAdapter;
                    if (adapter != null) {
                        adapter.filter(s);
                        return;
                    }
                    return;
                }
                UserListAdapter adapter = ConversationsFragment.this.usersAdapter;
                if (adapter != null) {
                    adapter.filter(s);
                }
            }

            @Override
            protected void onSearchOpened() {
            }

            @Override
            protected void onSearchClosed() {
                // Closing search filters with an empty query, so the full list shown before the
                // search comes back.
                onQueryChanged("");
            }
        });
        ((FloatingActionButton) _$_findCachedViewById(R.id.new_conversation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Opens the one-to-one chat modal with the current level and this feature's id;
                // the group button below does the same for the group modal.
                Intent intent = new Intent(ConversationsFragment.this.getContext(), StartConversationModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.setLevel(ConversationsFragment.this.getAppContext());
                builder.putExtra("feature_id", ConversationsFragment.this.featureId);
                builder.build();
                FragmentActivity activity = ConversationsFragment.this.getActivity();
                // getActivity is null when the fragment is detached; the click then does nothing.
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });
        ((TextView) _$_findCachedViewById(R.id.new_group)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(ConversationsFragment.this.getContext(), NewGroupConversationModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.setLevel(ConversationsFragment.this.getAppContext());
                builder.putExtra("feature_id", ConversationsFragment.this.featureId);
                builder.build();
                FragmentActivity activity = ConversationsFragment.this.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });
        // Shows the new-group card only when group chat is allowed; a null chatConfig (feature not
        // found) hides it.
        GroupChatOptions groupChatOptions = chatConfig;
        if (groupChatOptions != null && groupChatOptions.isGroupChatAllowed()) {
            RelativeLayout new_group_conversation_card = (RelativeLayout) _$_findCachedViewById(R.id.new_group_conversation_card);
            new_group_conversation_card.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout new_group_conversation_card = (RelativeLayout) _$_findCachedViewById(R.id.new_group_conversation_card);
            new_group_conversation_card.setVisibility(View.GONE);
        }
        ((Button) _$_findCachedViewById(R.id.login_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Posts a login request with the level on the default EventBus rather than opening
                // a login screen itself.
                EventBus.getDefault().post(new LoginRequestEvent(ConversationsFragment.this.getLevel()));
            }
        });
    }

    /**
     * Applies theme colours and translated text to the cards, buttons and icons. The views are
     * looked up through the cache, so this needs the view to exist.
     */
    @Override
    public void refresh() {
        ColorTheme colorTheme = getThemer();
        View requireView = requireView();
        colorTheme.styleCardWithText(requireView, Collections.emptyList(), Collections.emptyList());
        ColorTheme colorTheme2 = getThemer();
        RelativeLayout new_group_conversation_card = (RelativeLayout) _$_findCachedViewById(R.id.new_group_conversation_card);
        colorTheme2.styleCardAll(new_group_conversation_card, Collections.emptyList(), Collections.singletonList((TextView) _$_findCachedViewById(R.id.new_group)));
        FloatingActionButton new_conversation = (FloatingActionButton) _$_findCachedViewById(R.id.new_conversation);
        // The button uses the accent colour; its plus icon below is tinted with the secondary
        // colour.
        new_conversation.setColorNormal(getThemer().accentColor());
        ((FloatingActionButton) _$_findCachedViewById(R.id.new_conversation)).setIconDrawable(new BitmapDrawable(getActivity() != null ? getActivity().getResources() : null, ImageUtils.loadTintedBitmap(getActivity(), R.drawable.plus_black, getThemer().secondaryColor())));
        ((AvatarView) _$_findCachedViewById(R.id.image)).setImageBitmap(ImageUtils.loadTintedBitmap(requireActivity(), R.drawable.groups_selected, getThemer().accentColor()));
        TextView new_group = (TextView) _$_findCachedViewById(R.id.new_group);
        new_group.setText(getTranslator().getString("chats.labels.new_group"));
        CardView card = (CardView) _$_findCachedViewById(R.id.card);
        // Card and app bar elevations are both set to zero.
        card.setElevation(0.0f);
        AppBarLayout appbarlayout = (AppBarLayout) _$_findCachedViewById(R.id.appbarlayout);
        appbarlayout.setElevation(0.0f);
        getThemer().styleBoldButtons(Collections.singletonList((Button) _$_findCachedViewById(R.id.login_button)));
        Button login_button = (Button) _$_findCachedViewById(R.id.login_button);
        login_button.setText(getTranslator().getString("login.action"));
    }

    /**
     * Requires a "feature_id" argument and throws if the arguments or the id are missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        String featureIdArgument = arguments.getString("feature_id");
        Objects.requireNonNull(featureIdArgument);
        featureId = featureIdArgument;
        FragmentActivity requireActivity = requireActivity();
        Level appContext = getAppContext();
        conversationsService = new ConversationRepository(requireActivity, appContext);
        setUserService(new UserApi(requireActivity(), getAppContext()));
        // Looks the feature up in the app database to read its chat config.
        PlatoApp platoApp = getAppContext().createDatabase(requireActivity()).getPlatoApp();
        Feature feature = platoApp.getFeature(featureId);
        // A missing feature leaves chatConfig null and finishes the host activity; the return
        // below skips that only when the feature exists.
        if (feature != null) {
            JsonAccessor config = feature.getFeatureConfig();
            chatConfig = new GroupChatOptions(config);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Unregisters from EventBus to balance the register in onViewCreated, then clears the view
     * cache after super so no views of the old hierarchy stay cached.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearCache();
    }

    /**
     * Called by the default EventBus for each posted ConversationEvent while registered. The work
     * is posted to the main looper because delivery may come on another thread, and adapters must
     * be changed on the main thread.
     */
    public final void onEvent(ConversationEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                // Reads the updated conversation from local storage by its id; an unknown id, or
                // no conversation adapter yet, makes the event a no-op.
                Conversation conversation = ConversationsFragment.this.conversationsService.getLocalConversation(event.getConversationId());
                if (conversation != null) {
                    ConversationListAdapter adapter = ConversationsFragment.this.conversationsAdapter;
                    if (adapter != null) {
                        adapter.updateConversation(conversation);
                    }
                }
            }
        });
    }

    /**
     * Registering here matches the unregister in onDestroyView, so events arrive only while the
     * view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the cache on first use and returns a cached view when one exists. Otherwise it looks
     * the id up in the fragment's view and stores the result.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        // With no fragment view this returns null and caches nothing.
        View fragmentView = getView();
        if (fragmentView == null) {
            return null;
        }
        View findViewById = fragmentView.findViewById(id);
        // A missing id stores null, and the null check above makes the next call look it up again.
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    public void initViews() {
    }

    /**
     * Empties the view cache; the next lookup finds views in the current view hierarchy again.
     */
    @Override
    public void clearCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Gives the base fragment this screen's layout resource.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.conversations;
    }
}
