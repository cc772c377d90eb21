/*
 * Names and creates a group conversation from a comma-separated list of user ids passed in the
 * arguments. onCreate splits the ids and builds the repository. bindUsers keeps only loaded users
 * whose id was requested and lists them; initViews2 first calls it with an empty list, and
 * onContentShown refills it when fetched participants differ from the stored ones. The floating
 * button requires a non-blank title, creates the conversation with the selected users, then opens
 * the new conversation and finishes.
 */
package io.aida.plato.activities.chats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.repository2.ConversationRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CreateGroupConversationFragment extends StarterFragment {

    private HashMap _$_findViewCache;

    /**
     * Requested participant ids from the user_ids argument, in their given order. onCreate sets
     * them before any bindUsers call.
     */
    private List<String> userIds;

    private ConversationRepository conversationsService;
    private UserListAdapter adapter;
    /**
     * The last list passed to bindUsers. Fetched participants are compared with it to skip
     * rebuilds when nothing changed.
     */
    private UserList users = new UserList();
    /**
     * The loaded users that match userIds; this is what createConversation sends.
     */
    private UserList selectedUsers = new UserList();

    /**
     * Static helpers let the anonymous callbacks reach private members. The users setter runs
     * bindUsers rather than just assigning.
     */
    public static final ConversationRepository access$getConversationsService$p(CreateGroupConversationFragment fragment) {
        return fragment.conversationsService;
    }

    public static final Level access$getSession$p(CreateGroupConversationFragment fragment) {
        return fragment.getLevel();
    }

    public static final LocalizedStringProvider access$getStrings$p(CreateGroupConversationFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final UserList access$getSelectedUsers$p(CreateGroupConversationFragment fragment) {
        return fragment.selectedUsers;
    }

    public static final void access$setUsers$p(CreateGroupConversationFragment fragment, UserList list) {
        fragment.bindUsers(list);
    }

    /**
     * Stores the loaded users, adds the match for each requested id to selectedUsers, then
     * rebuilds the list over the selection and hides progress. selectedUsers is started afresh
     * here, so users added by earlier calls are not added twice.
     */
    private final void bindUsers(UserList list) {
        this.users = list;
        this.selectedUsers = new UserList();

        // Adds the first loaded user matching each requested id to the selection.
        for (String userId : userIds) {
            // Example: userIds [b, c] with users [a, b] selects only b. c has no match and is
            // skipped, and the selection order follows userIds.
            User user = null;
            Iterator<User> iterator = users.iterator();
            while (iterator.hasNext()) {
                User it = iterator.next();
                if (Intrinsics.areEqual(it.getId(), userId)) {
                    user = it;
                    break;
                }
            }

            if (user != null) {
                this.selectedUsers.add(user);
            }
        }

        FragmentActivity activity = this.requireActivity();
        UserList selected = this.selectedUsers;
        Level level = this.getLevel();
        // The adapter lists only the selection, not every loaded user.
        this.adapter = new UserListAdapter(activity, selected, level, null, false);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(ResourceIds.list);
        Intrinsics.checkNotNull(recyclerView);
        activity = this.getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView = (RecyclerView)this._$_findCachedViewById(ResourceIds.list);
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView = (RecyclerView)this._$_findCachedViewById(ResourceIds.list);
        Intrinsics.checkNotNull(recyclerView);
        UserListAdapter userListAdapter = this.adapter;
        Intrinsics.checkNotNull(userListAdapter);
        recyclerView.setAdapter(this.wrapAdapter(userListAdapter));
        this.fadeOutProgress();
    }

    @Override
    protected void initViews2() {
        // Binding an empty list gives an empty selection and drops progress until participants
        // arrive.
        this.bindUsers(new UserList());
    }

    @Override
    public void onContentShown() {
        ConversationRepository service = this.conversationsService;

        service.fetchParticipants(new LoadCallback<UserList>() {
            @Override
            public void onFailure(List<String> errorMessages) {
                Activity activity = CreateGroupConversationFragment.this.getActivity();
                ToastUtils.showInfoToast(activity, "loading failed!!");
            }

            @Override
            public void onSuccess(UserList data) {
                // Rebuilds only if the view is ready and the data differs from the stored list.
                // Equal data leaves the current selection untouched.
                if (CreateGroupConversationFragment.this.isViewReady() && !Intrinsics.areEqual(CreateGroupConversationFragment.this.getUsers(), data)) {
                    CreateGroupConversationFragment.access$setUsers$p(CreateGroupConversationFragment.this, data);
                }

            }
        });
        // Opens the keyboard on the title field; onPause hides it again.
        ImageUtils.showKeyboard(this.getActivity(), (EditText)this._$_findCachedViewById(ResourceIds.title));
    }

    public final UserList getUsers() {
        return this.users;
    }

    @Override
    public void initData() {
        FloatingActionButton button = (FloatingActionButton)this._$_findCachedViewById(ResourceIds.new_conversation);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EditText titleView = (EditText)CreateGroupConversationFragment.this._$_findCachedViewById(ResourceIds.title);
                String title = titleView.getText().toString();
                // isBlank treats empty or whitespace-only text such as "   " as missing, so no
                // request is sent.
                if (StringsKt.isBlank(title)) {
                    Activity activity = CreateGroupConversationFragment.this.getActivity();
                    ToastUtils.showInfoToast(activity, CreateGroupConversationFragment.access$getStrings$p(CreateGroupConversationFragment.this).getString("chat.create.no_name_error"));
                } else {
                    // The typed title is sent untrimmed, together with the current selection.
                    CreateGroupConversationFragment.access$getConversationsService$p(CreateGroupConversationFragment.this).createConversation(title, CreateGroupConversationFragment.access$getSelectedUsers$p(CreateGroupConversationFragment.this), new LoadCallback<Conversation>() {
                        @Override
                        public void onFailure(List<String> errorMessages) {
                            Activity activity = CreateGroupConversationFragment.this.getActivity();
                            ToastUtils.showInfoToast(activity, CreateGroupConversationFragment.access$getStrings$p(CreateGroupConversationFragment.this).getString("chats.message.group_create_error"));
                        }

                        @Override
                        public void onSuccess(Conversation data) {
                            Activity activity = CreateGroupConversationFragment.this.getActivity();
                            ToastUtils.showErrorToast(activity, CreateGroupConversationFragment.access$getStrings$p(CreateGroupConversationFragment.this).getString("chat.new_group.create_success"));
                            Intent mIntent = new Intent(CreateGroupConversationFragment.this.getContext(), ConversationModalActivity.class);
                            IntentBuilder mBuilder = new IntentBuilder(mIntent);
                            mBuilder.setLevel(CreateGroupConversationFragment.access$getSession$p(CreateGroupConversationFragment.this));
                            // The created conversation is passed in its string form under the
                            // conversation key.
                            mBuilder.putExtra("conversation", data.toString());
                            mBuilder.apply();
                            activity = CreateGroupConversationFragment.this.getActivity();
                            if (activity != null) {
                                activity.startActivity(mIntent);
                            }

                            // Finishing removes this screen from the back stack once the
                            // conversation is open.
                            activity = CreateGroupConversationFragment.this.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }

                        }
                    });
                }

            }
        });
    }

    @Override
    public void initViews() {
        RecyclerViews.disableChangeAnimations((RecyclerView)this._$_findCachedViewById(ResourceIds.list));
    }

    /**
     * Applies the theme, colours and tints the floating button with the modal_ok icon, styles the
     * title field and sets its localised hint.
     */
    @Override
    public void refresh() {
        ColorTheme theme = this.getThemer();
        View view = this.requireView();
        theme.applyTheme(view);
        FloatingActionButton button = (FloatingActionButton)this._$_findCachedViewById(ResourceIds.new_conversation);
        button.setColorNormal(this.getThemer().accentColor());
        button = (FloatingActionButton)this._$_findCachedViewById(ResourceIds.new_conversation);
        Activity activity = this.getActivity();
        button.setIconDrawable(new BitmapDrawable(activity != null ? activity.getResources() : null, ImageUtils.tintedBitmap(this.getActivity(), R.drawable.modal_ok, this.getThemer().secondaryColor())));
        this.getThemer().styleEditTexts(CollectionsKt.listOf((EditText)this._$_findCachedViewById(ResourceIds.title)));
        EditText titleView = (EditText)this._$_findCachedViewById(ResourceIds.title);
        LocalizedStringProvider localizedStringProvider = this.getLocaliser();
        titleView.setHint(localizedStringProvider.getString("chats.labels.group_name"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        // feature_id must be present, but it is only checked, not stored.
        String value = extras != null ? extras.getString("feature_id") : null;
        Intrinsics.checkNotNull(value);
        // user_ids is required too; checkNotNull throws on a missing bundle or key.
        value = extras != null ? extras.getString("user_ids") : null;
        Intrinsics.checkNotNull(value);
        // A plain comma split with no limit: "u1,u2" gives [u1, u2]. Ids are not trimmed, so "u1,
        // u2" keeps the leading space in " u2".
        this.userIds = StringsKt.split(value, new String[]{","}, false, 0);
        FragmentActivity activity = this.requireActivity();
        Level level = this.getLevel();
        this.conversationsService = new ConversationRepository(activity, level);
        activity = this.getActivity();
        new LinearLayoutManager(activity);
    }

    @Override
    public void onPause() {
        // Hides the keyboard opened in onContentShown before the screen pauses.
        ImageUtils.hideKeyboard(this.getActivity());
        super.onPause();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.create_group_conversation;
    }

    /**
     * Looks up a view once per id and caches it, returning null when there is no root view. A
     * cached null reads as a miss and is looked up again.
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

    @Override
    public void clearCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Clears cached views so they are not reused after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
