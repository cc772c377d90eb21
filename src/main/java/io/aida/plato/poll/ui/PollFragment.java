/*
 * Shows one poll: an optional question image, the question text, a list of options and a relative
 * update time. onCreate parses the poll from the JSON string in the "item" argument and builds a
 * PrettyTime for the resolved locale, and bindViews then draws it through bindPoll. The fragment
 * registers with EventBus once its view exists and unregisters when the view is destroyed. While
 * registered, onEvent swaps in a newer copy of the same poll and rebinds. Every view lookup goes
 * through findCachedView, whose id-to-view cache is cleared in releaseResources when the view goes
 * away.
 */
package io.aida.plato.poll.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Poll;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.PollFeature;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.ocpsoft.prettytime.PrettyTime;

public final class PollFragment extends BaseFragment {

    /**
     * Set in onCreate and replaced only by onEvent when an update for the same poll identity
     * arrives.
     */
    private Poll poll;
    private PollOptionAdapter optionsAdapter;
    private PrettyTime prettyTime;
    /**
     * Raw map from Integer id to View, created on first lookup and emptied when the view is
     * destroyed, so views from an old layout are not handed out.
     */
    private HashMap viewCache;

    /**
     * Can run again for each matching update, so it rebuilds the options adapter every time rather
     * than updating the old one.
     */
    private void bindPoll() {
        if (poll == null) return;
        Poll poll = this.poll;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        // With no image URL the image view is set to GONE, so it takes no space in the layout.
        if (StringUtils.isNotEmpty(poll.getQuestionImageUrl())) {
            findCachedView(ResourceIds.content_image).setVisibility(View.VISIBLE);
            RequestCreator request = Picasso.get().load(poll.getQuestionImageUrl());
            request.placeholder(R.drawable.image_loading_placeholder);
            request.into((AspectImageView) findCachedView(ResourceIds.content_image));
        } else {
            findCachedView(ResourceIds.content_image).setVisibility(View.GONE);
        }

        ((TextView) findCachedView(ResourceIds.question)).setText(poll.getQuestion());

        // The fragment itself is passed in as the last argument, and the adapter goes through
        // wrapAdapter before it reaches the RecyclerView.
        optionsAdapter = new PollOptionAdapter(requireActivity(), getLevel(), getFeatureId(), getUserService(), poll, this);
        ((RecyclerView) findCachedView(ResourceIds.options)).setLayoutManager(linearLayoutManager);
        ((RecyclerView) findCachedView(ResourceIds.options)).setHasFixedSize(true);
        ((RecyclerView) findCachedView(ResourceIds.options)).setAdapter(wrapAdapter(optionsAdapter));

        ((TextView) findCachedView(ResourceIds.time)).setText(prettyTime.format(poll.getUpdatedAt()));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.nunify_poll;
    }

    @Override
    protected void bindViews() {
        bindPoll();
        // The progress wheel is hidden only after the poll has been bound.
        hideProgressWheel();
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void refresh() {
        getThemer().styleGradientCard(requireView());
        getThemer().styleCardAll((LinearLayout) findCachedView(ResourceIds.question_container),
                Arrays.asList((TextView) findCachedView(ResourceIds.question),
                        (TextView) findCachedView(ResourceIds.poll_label),
                        (TextView) findCachedView(ResourceIds.time)),
                new ArrayList<>());
        getThemer().applyPrimaryCard((RecyclerView) findCachedView(ResourceIds.options));
        ((AspectImageView) findCachedView(ResourceIds.poll_image))
                .setImageBitmap(ImageUtils.tintBitmap(getActivity(), R.drawable.polls, getThemer().linkColor()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry an "item" JSON string; if no arguments were set, extras is null
        // and the getString call throws.
        Bundle extras = getArguments();
        PollFeature feature = new PollFeature(requireActivity(), getFeatureId(), getLevel());
        // PrettyTime uses the locale resolved for this level, so relative times follow the app's
        // language setting.
        prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.resolveLocale(requireActivity(), getLevel()));
        JsonParser parser = JsonParser.INSTANCE;
        poll = new Poll(parser.parseObject(extras.getString("item")));
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated, so onEvent cannot try
        // to bind views that no longer exist.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Runs after super so the cache is emptied once the old view is gone; the next view then
        // gets fresh lookups.
        releaseResources();
    }

    public final void onEvent(final PostEvent event) {
        // Only events whose type equals the poll type are parsed; all other post events are
        // ignored.
        if (Objects.equals(event.getType(), Poll.Companion.getType())) {
            Poll newPoll = new Poll(JsonParser.INSTANCE.parseObject(event.getData()));
            // An update is applied only when a poll is already held and the identities match, so
            // updates for other polls leave this screen unchanged.
            if (poll != null && Objects.equals(newPoll.getIdentity(), poll.getIdentity())) {
                poll = newPoll;
                bindPoll();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration waits until the view exists because onEvent calls bindPoll, which needs
        // real views.
        EventBus.getDefault().register(this);
    }

    // Looks up a view by id once and keeps it for later calls.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            // Before the view is created or after it is destroyed, the method returns null and
            // caches nothing.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            // If findViewById also returns null, that null is stored, but the null check above
            // treats it as a miss and looks the view up again on the next call.
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }


    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void releaseResources() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
