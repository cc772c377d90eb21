/*
 * Settings screen for one chat conversation: its title, a mute switch, the participant list and a
 * card for adding participants. onCreate reads the feature id and the conversation JSON from the
 * arguments and builds the repository. The base class hooks then draw the participants from that
 * parsed copy, wire the listeners, apply theme and labels, and refetch the conversation to refresh
 * the list. EventBus registration spans onViewCreated to onDestroyView, and events naming this
 * conversation's id trigger the same refetch on the main thread. Every view is found through
 * findViewCached, whose id-to-view map is emptied when the view is destroyed.
 */
package io.aida.plato.activities.chats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.UserList;
import io.aida.plato.repository2.ConversationRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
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

public final class ConversationSettingsFragment extends StarterFragment {

    /**
     * Built in onCreate from the activity and level; reading it earlier, directly or through its
     * accessor, throws an uninitialized-property exception.
     */
    private ConversationRepository conversationsService;

    /**
     * Taken from the "feature_id" argument and only passed on, as an extra, to the
     * add-participants screen.
     */
    private String featureId;
    /**
     * Parsed from the "conversation" argument in onCreate. Only a successful rename replaces it;
     * the mute callback changes its muted flag in place, and reloadConversation never replaces it.
     */
    private Conversation conversation;
    /**
     * Replaced by the list each showParticipants call receives; it starts as an empty list from
     * the constructor.
     */
    private UserList participants;
    /**
     * False means the title text and edit icon are shown; true means the edit field and ok icon
     * are shown, and the next click on edit_save_title sends the rename.
     */
    private boolean isEditingTitle;
    /**
     * A new adapter is built on every showParticipants call rather than updated in place.
     */
    private UserListAdapter chatAdapter;
    /**
     * Raw map from boxed view id to View, created on first use in findViewCached and emptied by
     * clearCache.
     */
    private HashMap viewCache;

    public ConversationSettingsFragment() {
        new UserList();
        participants = new UserList();
    }

    /**
     * Static bridges let the anonymous listeners below reach private members; this one and the
     * service and feature id ones throw if the field is still null, before onCreate has run.
     */
    public static final Conversation access$getConversation(ConversationSettingsFragment fragment) {
        Conversation conversation = fragment.conversation;
        if (conversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
            throw null;
        }
        return conversation;
    }

    public static final ConversationRepository access$getConversationsService(ConversationSettingsFragment fragment) {
        ConversationRepository service = fragment.conversationsService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
            throw null;
        }
        return service;
    }

    /**
     * Plain read with no null check; the flag defaults to false.
     */
    public static final boolean access$isEditingTitle(ConversationSettingsFragment fragment) {
        return fragment.isEditingTitle;
    }

    public static final String access$getFeatureId(ConversationSettingsFragment fragment) {
        String featureId = fragment.featureId;
        if (featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        return featureId;
    }

    /**
     * Returns the fragment's Level, which the listeners pass to new repositories and intents.
     */
    public static final Level access$getUser(ConversationSettingsFragment fragment) {
        return fragment.getLevel();
    }

    public static final LocalizedStringProvider access$getStrings(ConversationSettingsFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final ColorTheme access$getUiHelper(ConversationSettingsFragment fragment) {
        return fragment.getThemer();
    }

    /**
     * Routes event handling to the private reload so the Runnable in onEvent can call it.
     */
    public static final void access$refreshConversation(ConversationSettingsFragment fragment) {
        fragment.reloadConversation();
    }

    public static final void access$setParticipants(ConversationSettingsFragment fragment, UserList users) {
        fragment.showParticipants(users);
    }

    /**
     * Lets the rename callback leave edit mode after a successful save.
     */
    public static final void access$setEditingTitle$p(ConversationSettingsFragment fragment, boolean editing) {
        fragment.isEditingTitle = editing;
    }

    /**
     * Fetches the conversation by the stored id and hands its users to showParticipants on
     * success. The failure callback is empty, so on error the list stays as last drawn.
     */
    private final void reloadConversation() {
        ConversationRepository service = this.conversationsService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
            throw null;
        }

        Conversation conversation = this.conversation;
        if (conversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
            throw null;
        }

        // Only the participant list is taken from the fetched conversation. this.conversation is
        // not replaced, so the title and muted state keep their stored values.
        service.fetchConversation(conversation.getId(), new LoadCallback<Conversation>() {
            @Override
            public void onFailure(List<String> failureHuman) {
            }

            @Override
            public void onSuccess(Conversation data) {
                Intrinsics.checkNotNullParameter(data, "data");
                ConversationSettingsFragment.access$setParticipants(ConversationSettingsFragment.this, data.getUsers());
            }
        });
    }

    /**
     * Redraws the title, mute switch and participant list; called once from initViews2 with the
     * argument copy's users and again after each fetch. The early return covers a fetch that
     * finishes after the view is gone, when the cached lookups would give null.
     */
    private final void showParticipants(UserList users) {
        if (this.getView() == null) {
            return;
        }
        TextView titleView = (TextView) this.findViewCached(ResourceIds.title);
        Intrinsics.checkNotNullExpressionValue(titleView, "title");
        Conversation conversation = this.conversation;
        if (conversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
            throw null;
        }

        CurrentUser currentUser = CurrentUser.INSTANCE;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The display title depends on who is viewing, so the current user's id is needed; a null
        // id fails the check on the next line and throws.
        String userId = currentUser.getUserId(activity, this.getLevel());
        Intrinsics.checkNotNull(userId);
        titleView.setText(conversation.getDisplayTitle(userId));
        Conversation mutedConversation = this.conversation;
        if (mutedConversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
            throw null;
        }

        // The switch is only ever set to checked here; for an unmuted conversation its current
        // position is left unchanged.
        if (mutedConversation.isMuted()) {
            SwitchButton muteButton = (SwitchButton) this.findViewCached(ResourceIds.mute);
            Intrinsics.checkNotNullExpressionValue(muteButton, "mute");
            muteButton.setChecked(true);
        }

        // The users are stored before the adapter is built, so the adapter and the field hold the
        // same list.
        this.participants = users;
        FragmentActivity adapterActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(adapterActivity, "requireActivity()");
        UserList adapterUsers = this.participants;
        Level level = this.getLevel();
        Conversation adapterConversation = this.conversation;
        if (adapterConversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
            throw null;
        }

        this.chatAdapter = new UserListAdapter(adapterActivity, adapterUsers, level, adapterConversation, false);
        RecyclerView list = (RecyclerView) this.findViewCached(ResourceIds.list);
        Intrinsics.checkNotNull(list);
        // Layout manager, fixed size and adapter are set again on each redraw, replacing whatever
        // the previous call installed.
        list.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        RecyclerView fixedSizeList = (RecyclerView) this.findViewCached(ResourceIds.list);
        Intrinsics.checkNotNull(fixedSizeList);
        fixedSizeList.setHasFixedSize(true);
        RecyclerView adapterList = (RecyclerView) this.findViewCached(ResourceIds.list);
        Intrinsics.checkNotNull(adapterList);
        UserListAdapter adapter = this.chatAdapter;
        Intrinsics.checkNotNull(adapter);
        // The adapter goes through the base class's wrapAdapter before it is attached; the
        // progress indicator is faded only after the list is in place.
        adapterList.setAdapter(this.wrapAdapter(adapter));
        this.fadeOutProgress();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_settings;
    }

    /**
     * Draws the screen from the argument copy at once, so content shows before the refetch in
     * onContentShown returns.
     */
    @Override
    protected void initViews2() {
        Conversation conversation = this.conversation;
        if (conversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
            throw null;
        }

        this.showParticipants(conversation.getUsers());
        Conversation groupConversation = this.conversation;
        if (groupConversation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
            throw null;
        }

        // Title editing and adding participants only apply to group conversations
        if (!groupConversation.isGroup()) {
            RelativeLayout titleContainer = (RelativeLayout) this.findViewCached(ResourceIds.title_container);
            Intrinsics.checkNotNullExpressionValue(titleContainer, "title_container");
            titleContainer.setVisibility(View.GONE);
            RelativeLayout addUsersCard = (RelativeLayout) this.findViewCached(ResourceIds.add_users_card);
            Intrinsics.checkNotNullExpressionValue(addUsersCard, "add_users_card");
            addUsersCard.setVisibility(View.GONE);
        }

    }

    @Override
    public void onContentShown() {
        // Refetches so the participant list reflects changes made after the arguments were built,
        // such as users added from the add-participants screen.
        this.reloadConversation();
    }

    @Override
    public void initData() {
        ((SwitchButton) this.findViewCached(ResourceIds.mute)).setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Each toggle builds its own repository from the current activity and level
                // instead of using conversationsService.
                FragmentActivity activity = ConversationSettingsFragment.this.getActivity();
                // A toggle that arrives while the fragment is detached fails this check and
                // throws.
                Intrinsics.checkNotNull(activity);
                Intrinsics.checkNotNullExpressionValue(activity, "getActivity()!!");
                Level level = ConversationSettingsFragment.access$getUser(ConversationSettingsFragment.this);
                ConversationRepository repository = new ConversationRepository(activity, level);
                String id = ConversationSettingsFragment.access$getConversation(ConversationSettingsFragment.this).getId();
                // The new muted value is taken from isChecked, so the request matches the switch
                // position.
                final boolean muted = isChecked;
                // A success yields only a String, so the conversation is not refetched; the flag
                // is set locally from the captured value.
                repository.setConversationMuted(id, muted, new LoadCallback<String>() {
                    @Override
                    public void onFailure(List<String> failureHuman) {
                        ToastUtils.showErrorToast(ConversationSettingsFragment.this.getActivity(), ConversationSettingsFragment.access$getStrings(ConversationSettingsFragment.this).getString("chat.message.mute_error"));
                    }

                    @Override
                    public void onSuccess(String data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        // The local flag changes only after the server accepts the change; on
                        // failure the stored conversation keeps its old muted value.
                        ConversationSettingsFragment.access$getConversation(ConversationSettingsFragment.this).setMuted(muted);
                        // The toast reads the flag just set, so it matches muted: true gives
                        // mute_success, false gives un_mute_success.
                        if (ConversationSettingsFragment.access$getConversation(ConversationSettingsFragment.this).isMuted()) {
                            ToastUtils.showSuccessToast(ConversationSettingsFragment.this.getActivity(), ConversationSettingsFragment.access$getStrings(ConversationSettingsFragment.this).getString("chat.message.mute_success"));
                        } else {
                            ToastUtils.showSuccessToast(ConversationSettingsFragment.this.getActivity(), ConversationSettingsFragment.access$getStrings(ConversationSettingsFragment.this).getString("chat.message.un_mute_success"));
                        }
                    }
                });
            }
        });
        ((RelativeLayout) this.findViewCached(ResourceIds.add_users_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the group-conversation modal with the level, the feature id and the
                // conversation as a string, under the same "feature_id" and "conversation" keys
                // this fragment reads from its own arguments.
                Intent intent = new Intent(ConversationSettingsFragment.this.getContext(), NewGroupConversationModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(ConversationSettingsFragment.access$getUser(ConversationSettingsFragment.this));
                builder.putExtra("feature_id", ConversationSettingsFragment.access$getFeatureId(ConversationSettingsFragment.this));
                String conversationJson = ConversationSettingsFragment.access$getConversation(ConversationSettingsFragment.this).toString();
                builder.putExtra("conversation", conversationJson);
                // The result of build() is not kept; the Intent passed to startActivity is the one
                // the builder wrapped.
                builder.build();
                Activity activity = ConversationSettingsFragment.this.getActivity();
                // With no activity, when the fragment is detached, the click does nothing.
                if (activity != null) {
                    activity.startActivity(intent);
                }

            }
        });
        ((ImageView) this.findViewCached(ResourceIds.edit_save_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // One button toggles two states: in edit mode the click saves the typed title,
                // otherwise it switches the screen into edit mode.
                if (ConversationSettingsFragment.access$isEditingTitle(ConversationSettingsFragment.this)) {
                    ConversationRepository service = ConversationSettingsFragment.access$getConversationsService(ConversationSettingsFragment.this);
                    String id = ConversationSettingsFragment.access$getConversation(ConversationSettingsFragment.this).getId();
                    EditText editTitle = (EditText) ConversationSettingsFragment.this.findViewCached(ResourceIds.edit_title);
                    Intrinsics.checkNotNullExpressionValue(editTitle, "edit_title");
                    // The text is sent exactly as typed; this code does no trimming or empty check
                    // before the request.
                    String title = editTitle.getText().toString();
                    service.renameConversation(id, title, new LoadCallback<Conversation>() {
                                @Override
                                public void onFailure(List<String> failureHuman) {
                                    ToastUtils.showErrorToast(ConversationSettingsFragment.this.getActivity(), ConversationSettingsFragment.access$getStrings(ConversationSettingsFragment.this).getString("chat.message.title_change_error"));
                                }

                                @Override
                                public void onSuccess(Conversation data) {
                                    Intrinsics.checkNotNullParameter(data, "data");
                                    // The server's copy replaces the stored conversation before
                                    // the view check, so the new title is kept even if the view is
                                    // already gone.
                                    ConversationSettingsFragment.this.conversation = data;
                                    if (ConversationSettingsFragment.this.getView() == null) {
                                        return;
                                    }
                                    TextView title = (TextView) ConversationSettingsFragment.this.findViewCached(ResourceIds.title);
                                    Intrinsics.checkNotNullExpressionValue(title, "title");
                                    // Shows the raw title from the response, whereas
                                    // showParticipants uses the per-user display title.
                                    title.setText(data.getTitle());
                                    // Edit mode is left only on success; after a failure the field
                                    // stays open with the typed text so the save can be tried
                                    // again.
                                    ConversationSettingsFragment.access$setEditingTitle$p(ConversationSettingsFragment.this, false);
                                    EditText editTitle = (EditText) ConversationSettingsFragment.this.findViewCached(ResourceIds.edit_title);
                                    Intrinsics.checkNotNullExpressionValue(editTitle, "edit_title");
                                    editTitle.setVisibility(View.GONE);
                                    TextView title2 = (TextView) ConversationSettingsFragment.this.findViewCached(ResourceIds.title);
                                    Intrinsics.checkNotNullExpressionValue(title2, "title");
                                    title2.setVisibility(View.VISIBLE);
                                    ((ImageView) ConversationSettingsFragment.this.findViewCached(ResourceIds.edit_save_title)).setImageBitmap(ImageUtils.tintedBitmap(ConversationSettingsFragment.this.requireActivity(), R.drawable.edit, ConversationSettingsFragment.access$getUiHelper(ConversationSettingsFragment.this).accentColor()));
                                    ToastUtils.showSuccessToast(ConversationSettingsFragment.this.getActivity(), ConversationSettingsFragment.access$getStrings(ConversationSettingsFragment.this).getString("chat.message.title_change_success"));
                                }
                            }
                    );
                } else {
                    // Entering edit mode: the field is filled with the stored title, the title
                    // text is hidden, the icon becomes the accent-tinted ok image and the field
                    // takes focus.
                    ConversationSettingsFragment.access$setEditingTitle$p(ConversationSettingsFragment.this, true);
                    EditText editTitle = (EditText) ConversationSettingsFragment.this.findViewCached(ResourceIds.edit_title);
                    Intrinsics.checkNotNullExpressionValue(editTitle, "edit_title");
                    editTitle.setVisibility(View.VISIBLE);
                    TextView title = (TextView) ConversationSettingsFragment.this.findViewCached(ResourceIds.title);
                    Intrinsics.checkNotNullExpressionValue(title, "title");
                    title.setVisibility(View.GONE);
                    ((EditText) ConversationSettingsFragment.this.findViewCached(ResourceIds.edit_title)).setText(ConversationSettingsFragment.access$getConversation(ConversationSettingsFragment.this).getTitle());
                    ((ImageView) ConversationSettingsFragment.this.findViewCached(ResourceIds.edit_save_title)).setImageBitmap(ImageUtils.tintedBitmap(ConversationSettingsFragment.this.requireActivity(), R.drawable.modal_ok, ConversationSettingsFragment.access$getUiHelper(ConversationSettingsFragment.this).accentColor()));
                    ((EditText) ConversationSettingsFragment.this.findViewCached(ResourceIds.edit_title)).requestFocus();
                }

            }
        });
    }

    @Override
    public void initViews() {
        // Turns off the list's change animations, so rows whose content changes are redrawn
        // without the default animation.
        RecyclerViews.disableChangeAnimations((RecyclerView) this.findViewCached(ResourceIds.list));
    }

    @Override
    public void refresh() {
        // Applies theme colours to the root, the title field and cards, sets the localized labels,
        // resets the icon to edit and hides the edit field. isEditingTitle is left as it is.
        ColorTheme theme = this.getThemer();
        View root = this.requireView();
        Intrinsics.checkNotNullExpressionValue(root, "requireView()");
        theme.styleGradientCard(root);
        this.getThemer().styleBackgroundTexts(CollectionsKt.listOf((EditText) this.findViewCached(ResourceIds.edit_title)));
        ColorTheme muteTheme = this.getThemer();
        RelativeLayout muteContainer = (RelativeLayout) this.findViewCached(ResourceIds.mute_container);
        Intrinsics.checkNotNullExpressionValue(muteContainer, "mute_container");
        muteTheme.applyPrimaryCard(muteContainer);
        ColorTheme titleTheme = this.getThemer();
        RelativeLayout titleContainer = (RelativeLayout) this.findViewCached(ResourceIds.title_container);
        Intrinsics.checkNotNullExpressionValue(titleContainer, "title_container");
        titleTheme.applyPrimaryCard(titleContainer);
        ColorTheme labelTheme = this.getThemer();
        TextView participantsLabel = (TextView) this.findViewCached(ResourceIds.participants_label);
        Intrinsics.checkNotNullExpressionValue(participantsLabel, "participants_label");
        labelTheme.applyPrimaryCard(participantsLabel);
        ColorTheme cardTheme = this.getThemer();
        RelativeLayout addUsersCard = (RelativeLayout) this.findViewCached(ResourceIds.add_users_card);
        Intrinsics.checkNotNullExpressionValue(addUsersCard, "add_users_card");
        cardTheme.styleCardAll(addUsersCard, CollectionsKt.emptyList(), CollectionsKt.listOf((TextView) this.findViewCached(ResourceIds.new_group)));
        ((ImageView) this.findViewCached(ResourceIds.edit_save_title)).setImageBitmap(ImageUtils.tintedBitmap(this.requireActivity(), R.drawable.edit, this.getThemer().accentColor()));
        TextView newGroup = (TextView) this.findViewCached(ResourceIds.new_group);
        Intrinsics.checkNotNullExpressionValue(newGroup, "new_group");
        newGroup.setText(this.getLocaliser().getString("chats.labels.add_participants"));
        TextView participantsText = (TextView) this.findViewCached(ResourceIds.participants_label);
        Intrinsics.checkNotNullExpressionValue(participantsText, "participants_label");
        participantsText.setText(this.getLocaliser().getString("chats.labels.participants"));
        TextView label = (TextView) this.findViewCached(ResourceIds.label);
        Intrinsics.checkNotNullExpressionValue(label, "label");
        label.setText(this.getLocaliser().getString("chats.labels.mute"));
        EditText editTitle = (EditText) this.findViewCached(ResourceIds.edit_title);
        Intrinsics.checkNotNullExpressionValue(editTitle, "edit_title");
        editTitle.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated, so events are not delivered while there
        // is no view to update.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Emptied after the view is torn down so cached views from the old hierarchy are not
        // reused; later lookups search the new view.
        clearCache();
    }

    /**
     * Public onEvent(type) method that EventBus calls for each posted ConversationEvent. The work
     * is posted to the main looper because delivery may happen on another thread and the reload
     * ends in view updates; areEqual also handles a null id.
     */
    public final void onEvent(ConversationEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (Intrinsics.areEqual(event.getConversationId(), ConversationSettingsFragment.access$getConversation(ConversationSettingsFragment.this).getId())) {
                    ConversationSettingsFragment.access$refreshConversation(ConversationSettingsFragment.this);
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        String featureId = arguments != null ? arguments.getString("feature_id") : null;
        Intrinsics.checkNotNull(featureId);
        this.featureId = featureId;
        JsonParser parser = JsonParser.INSTANCE;
        String conversationJson = arguments != null ? arguments.getString("conversation") : null;
        Intrinsics.checkNotNull(conversationJson);
        Intrinsics.checkNotNullExpressionValue(conversationJson, "extras?.getString(\"conversation\")!!");
        // The conversation string is parsed into a JSONObject and wrapped in a Conversation; the
        // fragment works on this copy until a rename returns a new one.
        JSONObject object = parser.parseObject(conversationJson);
        this.conversation = new Conversation(object);
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        Level level = this.getLevel();
        this.conversationsService = new ConversationRepository(activity, level);
        new LinearLayoutManager(this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registration happens after the base setup so events only arrive once a view exists; it
        // is paired with the unregister in onDestroyView.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    // Looks a view up once and keeps it by id until the cache is cleared
    public View findViewCached(int id) {
        // The map is created lazily, so clearCache before any lookup finds null and does nothing.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null entry counts as a miss, so an id with no matching view is looked up again on each
        // call. When there is no root view the method returns null without caching anything.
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
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }
}
