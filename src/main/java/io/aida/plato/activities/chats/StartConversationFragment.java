/*
 * Lists the people the current user can start a chat with, with an optional card for creating a
 * group chat. onCreate reads the required feature_id argument, builds the repository and layout
 * manager, and turns the feature's config into GroupChatOptions. If the feature is not found,
 * onCreate finishes the host activity. initViews2 fills the list from locally stored participants
 * with the signed-in user removed. onContentShown fetches participants again and rebuilds the list
 * when they differ. A search bar filters the current adapter, and every view lookup goes through a
 * per-view cache that onDestroyView clears.
 */
package io.aida.plato.activities.chats;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import io.aida.plato.Level;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.repository2.ConversationRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.ui.recycler.RecyclerViews;

import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.HashMap;
import java.util.List;

public final class StartConversationFragment extends StarterFragment {
  /**
   * Set in onCreate from the arguments and forwarded to the new-group screen.
   */
  private String featureId;
  /**
   * Null until the first load succeeds, which is why search and accessor callers check it for
   * null.
   */
  private UserListAdapter conversationAdapter;
  private io.aida.plato.components.search.SearchController searchableComponent;
  /**
   * Stays null when the feature is missing; initData then hides the new-group card.
   */
  private GroupChatOptions chatConfig;
  private LinearLayoutManager layoutManager;
  private ConversationRepository conversationsService;
  /**
   * Starts as an empty list so the equality check in onContentShown always has something to
   * compare against.
   */
  private UserList conversations = new UserList();
  /**
   * Maps view ids to looked-up views; created lazily by _$_findCachedViewById.
   */
  private HashMap $_$_findViewCache;


  /**
   * Every call builds a brand new adapter rather than updating the existing one, so scroll
   * position and any search filter are reset.
   */
  private final void loadConversations() {
    ConversationRepository $this$apply = this.conversationsService;
    $this$apply.fetchLocalParticipants(new LoadCallback<UserList>() {
      @Override
      public void onSuccess(UserList data) {
        // A signed-in user is required here; checkNotNull throws NullPointerException when there
        // is none.
        User user = StartConversationFragment.access$getUserService$p(StartConversationFragment.this).getCurrentUser();
        kotlin.jvm.internal.Intrinsics.checkNotNull(user);
        // Leave the signed-in user out of the people to chat with
        List currentUser = kotlin.collections.CollectionsKt.listOf(user);
        // removeUsers changes the fetched list itself, so the stored list already excludes the
        // current user.
        data.removeUsers(new UserList(currentUser));
        // This filtered list is what onContentShown compares fresh participants against.
        StartConversationFragment.this.conversations = data;
        StartConversationFragment fragment = StartConversationFragment.this;
        FragmentActivity activity = StartConversationFragment.this.requireActivity();
        UserList users = StartConversationFragment.this.conversations;
        fragment.conversationAdapter = new UserListAdapter(activity, users, StartConversationFragment.this.getLevel(), null, true);
        // The callback expects the fragment's view to exist; each cached lookup is null-checked
        // and throws if the view is gone.
        RecyclerView list = (RecyclerView) StartConversationFragment.this._$_findCachedViewById(ResourceIds.list);
        kotlin.jvm.internal.Intrinsics.checkNotNull(list);
        list.setLayoutManager(StartConversationFragment.this.layoutManager);
        RecyclerView list1 = (RecyclerView) StartConversationFragment.this._$_findCachedViewById(ResourceIds.list);
        kotlin.jvm.internal.Intrinsics.checkNotNull(list1);
        list1.setHasFixedSize(true);
        RecyclerView list2 = (RecyclerView) StartConversationFragment.this._$_findCachedViewById(ResourceIds.list);
        kotlin.jvm.internal.Intrinsics.checkNotNull(list2);
        UserListAdapter adapter = StartConversationFragment.getConversationAdapter$p(StartConversationFragment.this);
        kotlin.jvm.internal.Intrinsics.checkNotNull(adapter);
        // The adapter is wrapped by the base fragment before it is attached.
        list2.setAdapter(StartConversationFragment.this.wrapAdapter(adapter));
        // The progress indicator is faded out on both success and failure, so the screen never
        // stays in a loading state.
        StartConversationFragment.this.fadeOutProgress();
      }

      @Override
      public void onFailure(List<String> errors) {
        StartConversationFragment.this.fadeOutProgress();
        // Load failure here uses an info toast.
        ToastUtils.showInfoToast(StartConversationFragment.this.getActivity(), StartConversationFragment.this.getLabels().getString("chat.message.load_users_failed"));
      }
    });
  }

  @Override
  protected void initViews2() {
    this.loadConversations();
  }

  @Override
  public void onContentShown() {
    // Visible rows are refreshed immediately, before the network result arrives.
    RecyclerViews.notifyVisibleItemsChanged(this.conversationAdapter, this.layoutManager);
    ConversationRepository $this$apply = this.conversationsService;
    // This fetch is separate from the local one in loadConversations; its result only decides
    // whether to reload.
    $this$apply.fetchParticipants(new LoadCallback<UserList>() {
      @Override
      public void onSuccess(UserList data) {
        // Reload only when the participants differ from what is shown
        if(StartConversationFragment.this.isViewReady() && !kotlin.jvm.internal.Intrinsics.areEqual(StartConversationFragment.this.conversations, data)) {
          StartConversationFragment.this.loadConversations();
        }
      }

      @Override
      public void onFailure(List<String> errors) {
        // A failed refresh keeps the list already shown and only reports the error.
        ToastUtils.showErrorToast(StartConversationFragment.this.getActivity(), StartConversationFragment.this.getLabels().getString("chat.message.load_users_failed"));
      }
    });
  }

  @Override
  public void refresh() {
    // Themes the root card with no extra views, then the new-group card with its label as the
    // styled text.
    this.getThemer().styleCardWithText(this.requireView(), kotlin.collections.CollectionsKt.emptyList(), kotlin.collections.CollectionsKt.emptyList());
    this.getThemer().styleCardAll((RelativeLayout) this._$_findCachedViewById(ResourceIds.new_group_conversation_card), kotlin.collections.CollectionsKt.emptyList(), kotlin.collections.CollectionsKt.listOf((TextView) this._$_findCachedViewById(ResourceIds.new_group)));
    TextView newGroup = (TextView) this._$_findCachedViewById(ResourceIds.new_group);
    newGroup.setText(this.getLabels().getString("chats.labels.new_group"));
    CardView card = (CardView) this._$_findCachedViewById(ResourceIds.card);
    // Zero elevation on both the card and the app bar removes their shadows, so they render flat
    // together.
    card.setElevation(0.0F);
    AppBarLayout appBar = (AppBarLayout) this._$_findCachedViewById(ResourceIds.appbarlayout);
    appBar.setElevation(0.0F);
    AvatarView avatar = (AvatarView) this._$_findCachedViewById(ResourceIds.image);
    // The group avatar is tinted with the accent colour, the same way the dialog icons are.
    Bitmap bitmap = ImageUtils.getTintedBitmap(this.requireActivity(), R.drawable.groups_selected, this.getThemer().accentColor());
    avatar.setImageBitmap(bitmap);
  }

  @Override
  public void initData() {
    ((TextView) this._$_findCachedViewById(ResourceIds.new_group)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        Intent intent = new Intent(StartConversationFragment.this.getContext(), NewGroupConversationModalActivity.class);
        IntentBuilder $this$run = new IntentBuilder(intent);
        $this$run.withLevel(StartConversationFragment.access$getLevel(StartConversationFragment.this));
        $this$run.withString("feature_id", StartConversationFragment.getFeatureId$p(StartConversationFragment.this));
        $this$run.build();
        Activity activity = StartConversationFragment.this.getActivity();
        // getActivity() can be null once the fragment is detached, so both calls are guarded.
        if(activity != null) {
          activity.startActivity(intent);
        }

        Activity current = StartConversationFragment.this.getActivity();
        if(current != null) {
          current.finish();
        }

      }
    });
    SearchController controller = new SearchController();
    this.searchableComponent = controller;
    // The controller is kept in a field so it lives as long as the fragment.
    controller.setup(this.getActivity(), this.requireView(), this.getThemer(), Boolean.FALSE, null, new SearchListener() {
      @Override
      protected void onClear() {
        // Clearing the search runs the same filter path with an empty query.
        onSearch("");
      }

      @Override
      protected void onClose() {
      }

      @Override
      protected void onSearch(String s) {
        UserListAdapter adapter = StartConversationFragment.getConversationAdapter$p(StartConversationFragment.this);
        // Queries typed before the first load completes are dropped, because no adapter exists
        // yet.
        if(adapter != null) {
          adapter.filter(s);
        }

      }
    });
    // A missing chatConfig is treated the same as group chat not being allowed.
    GroupChatOptions options = this.chatConfig;
    // GONE also removes the card's space from the layout.
    if(options != null && options.isGroupChatAllowed()) {
      RelativeLayout groupCard = (RelativeLayout) this._$_findCachedViewById(ResourceIds.new_group_conversation_card);
      groupCard.setVisibility(View.VISIBLE);
    } else {
      RelativeLayout groupCard = (RelativeLayout) this._$_findCachedViewById(ResourceIds.new_group_conversation_card);
      groupCard.setVisibility(View.GONE);
    }

  }

  @Override
  public void initViews() {
    // Change animations are turned off for the list, so item refreshes such as
    // notifyVisibleItemsChanged update rows without animation.
    RecyclerViews.disableChangeAnimations((RecyclerView) this._$_findCachedViewById(ResourceIds.list));
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.start_conversation;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = this.getArguments();
    String id;
    if(arguments != null) {
      id = arguments.getString("feature_id");
    } else {
      id = null;
    }
    // A missing feature_id argument throws here instead of leaving featureId null.
    kotlin.jvm.internal.Intrinsics.checkNotNull(id);
    this.featureId = id;
    FragmentActivity activity = this.requireActivity();
    this.conversationsService = new ConversationRepository(activity, this.getLevel());
    FragmentActivity current = this.getActivity();
    this.layoutManager = new LinearLayoutManager(current);
    // The feature is read from the app model in the level's database.
    PlatoApp app = this.getLevel().createDatabase(this.requireActivity()).getApp();
    Feature feature = app.getFeature(this.featureId);
    if(feature != null) {
      JsonAccessor config = feature.getFeatureConfig();
      this.chatConfig = new GroupChatOptions(config);
    } else {
      // With no matching feature the host is finished and chatConfig stays null.
      Activity host = this.getActivity();
      if(host != null) {
        host.finish();
      }
    }
  }

  /**
   * On a miss this asks the root view and stores the result; it returns null when the fragment has
   * no view.
   */
  public View _$_findCachedViewById(int id) {
    if(this.$_$_findViewCache == null) {
      this.$_$_findViewCache = new HashMap();
    }

    View view = (View)this.$_$_findViewCache.get(Integer.valueOf(id));
    if(view == null) {
      View root = this.getView();
      if(root == null) {
        return null;
      }

      view = root.findViewById(id);
      // A null from findViewById is stored too, but a null entry counts as a miss, so the next
      // call looks it up again.
      this.$_$_findViewCache.put(Integer.valueOf(id), view);
    }

    return view;
  }
  public void _$_clearFindViewByIdCache() {
    if(this.$_$_findViewCache != null) {
      this.$_$_findViewCache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing on view destruction stops a recreated view from being served views of the old one.
    this._$_clearFindViewByIdCache();
  }

  /**
   * These static accessors let the anonymous callbacks and listeners read and write the fragment's
   * private state and protected helpers.
   */
  public static final UserList getConversations$p(StartConversationFragment $this) {
    return $this.conversations;
  }

  public static final String getFeatureId$p(StartConversationFragment $this) {
    return $this.featureId;
  }

  public static final LinearLayoutManager getLayoutManager$p(StartConversationFragment $this) {
    return $this.layoutManager;
  }

  public static final Level access$getLevel(StartConversationFragment $this) {
    return $this.getLevel();
  }

  public static final UserListAdapter getConversationAdapter$p(StartConversationFragment $this) {
    return $this.conversationAdapter;
  }

  public static final LocalizedStringProvider access$getLabels(StartConversationFragment $this) {
    return $this.getLabels();
  }

  public static final UserApi access$getUserService$p(StartConversationFragment $this) {
    return $this.getUserService();
  }

  public static final void access$fadeOutProgress(StartConversationFragment $this) {
    $this.fadeOutProgress();
  }

  public static final void setConversations$p(StartConversationFragment $this, UserList conversations) {
    $this.conversations = conversations;
  }

  /**
   * Calls loadConversations, which rebuilds the adapter.
   */
  public static final void updateConversations(StartConversationFragment $this) {
    $this.loadConversations();
  }

  public static final void setConversationAdapter$p(StartConversationFragment $this, UserListAdapter adapter) {
    $this.conversationAdapter = adapter;
  }
}
