/*
 * Shows a single poll: an optional question image, the question text, an options list and a
 * relative update time. onCreate builds a PollFeature for the fragment's feature and a
 * locale-aware PrettyTime. If the feature is missing from the organisation's hidden features,
 * onCreate finishes the host activity. initViews2 first takes this item from the repository's poll
 * list via loadAsync and then calls loadData, which fetches the poll's raw JSON by item id and
 * redraws only when the result differs. The static accessors give the anonymous callbacks access
 * to private state and inherited helpers.
 */
package io.aida.plato.activities.polls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.PollFeature;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LoadingRetryFragment;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PollFragment extends LoadingRetryFragment {
    private PollFeature pollsService;
    /**
     * The poll on screen; null until a load finds it. loadData compares fresh results against it
     * to skip redundant redraws.
     */
    private Poll poll;
    /**
     * Rebuilt by every displayPoll call for the current poll.
     */
    private PollOptionAdapter optionsAdapter;
    /**
     * Set in onCreate; displayPoll throws if it is used before then.
     */
    private org.ocpsoft.prettytime.PrettyTime prettyTime;
    private HashMap _$_findViewCache;

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    /**
     * Finds a view by id under the root and memoizes it; returns null without caching when there
     * is no root view yet.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = getView();
            if (view == null) {
                return null;
            }
            view = view.findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    /**
     * Does nothing until poll is set. Every call builds a new PollOptionAdapter for the current poll.
     */
    private void displayPoll() {
        Poll current = this.poll;
        if (current == null) {
            return;
        } else {
            Poll poll = current;
            FragmentActivity context = this.getActivity();
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            // Hiding the view when the URL is invalid keeps
            // an earlier poll's image from staying on screen.
            if (StringUtils.isValid(poll.getQuestionImageUrl())) {
                ImageView contentImage = (AspectImageView) this._$_findCachedViewById(ResourceIds.content_image);
                Intrinsics.checkNotNullExpressionValue(contentImage, "this.content_image");
                contentImage.setVisibility(View.VISIBLE);
                RequestCreator request = Picasso.get().load(poll.getQuestionImageUrl());
                request.placeholder(R.drawable.image_loading_placeholder);
                request.into((AspectImageView) this._$_findCachedViewById(ResourceIds.content_image));
            } else {
                ImageView contentImage = (AspectImageView) this._$_findCachedViewById(ResourceIds.content_image);
                Intrinsics.checkNotNullExpressionValue(contentImage, "this.content_image");
                contentImage.setVisibility(View.GONE);
            }

            TextView question = (TextView) this._$_findCachedViewById(ResourceIds.question);
            Intrinsics.checkNotNullExpressionValue(question, "question");
            question.setText(poll.getQuestion());
            FragmentActivity activity = this.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            Level level = this.getLevel();
            String featureId = this.getFeatureId();
            Intrinsics.checkNotNull(featureId);
            this.optionsAdapter = new PollOptionAdapter(activity, level, featureId, poll, this);
            RecyclerView options = (RecyclerView) this._$_findCachedViewById(ResourceIds.options);
            Intrinsics.checkNotNullExpressionValue(options, "options");
            options.setLayoutManager(layoutManager);
            ((RecyclerView) this._$_findCachedViewById(ResourceIds.options)).setHasFixedSize(true);
            RecyclerView options1 = (RecyclerView) this._$_findCachedViewById(ResourceIds.options);
            Intrinsics.checkNotNullExpressionValue(options1, "options");
            PollOptionAdapter adapter = this.optionsAdapter;
            Intrinsics.checkNotNull(adapter);
            options1.setAdapter(this.wrapAdapter(adapter));
            TextView time = (TextView) this._$_findCachedViewById(ResourceIds.time);
            Intrinsics.checkNotNullExpressionValue(time, "time");
            org.ocpsoft.prettytime.PrettyTime formatter = this.prettyTime;
            if (formatter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prettyTime");
                throw null;
            }
            // PrettyTime formats the update time relative to now in the locale set in onCreate, as
            // a phrase such as "5 minutes ago".
            time.setText(formatter.format(poll.getUpdatedAt()));
        }
    }

    @Override
    public void initViews() {
    }

    /**
     * When the item is missing from the poll list, loadData runs with the loading overlay. When it
     * is found, the poll is drawn at once and refreshed in the background without the overlay. The
     * progress indicator fades out in both cases.
     */
    @Override
    protected void initViews2() {
        BaseRemoteRepository repository = this.pollsService;
        if (repository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pollsService");
            throw null;
        }

        repository.loadAsync(new FragmentCallback<PollList>(this) {
            @Override
            public void onResult(boolean update, PollList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                PollFragment fragment = PollFragment.this;
                PollFragment.setPoll(fragment, data.findByItemId(PollFragment.getItemId(fragment)));
                if (PollFragment.getPoll(PollFragment.this) == null) {
                    PollFragment.this.loadData(true);
                } else {
                    PollFragment.displayPoll(PollFragment.this);
                    PollFragment.this.loadData(false);
                }

                PollFragment.fadeOutProgress(PollFragment.this);
            }
        });
    }

    /**
     * With showLoading, hides the content and retry overlay and spins the wheel before fetching;
     * the callbacks reverse this only in that mode, so a background refresh never touches the
     * overlays. Both callbacks do nothing once the view is no longer ready.
     */
    @Override
    protected void loadData(final boolean showLoading) {
        if (showLoading) {
            LinearLayout container = (LinearLayout) this._$_findCachedViewById(ResourceIds.container);
            Intrinsics.checkNotNullExpressionValue(container, "container");
            container.setVisibility(View.GONE);
            this.getRetryOverlay().setVisibility(View.GONE);
            this.getLoadingOverlay().setVisibility(View.VISIBLE);
            this.getProgressWheel().spin();
        }

        BaseRemoteRepository repository = this.pollsService;
        if (repository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pollsService");
            throw null;
        }

        String itemId = this.getItemId();
        Intrinsics.checkNotNull(itemId);
        repository.fetchRaw(itemId, new LoadCallback<String>() {
            @Override
            public void onFailure(List<String> errors) {
                if (PollFragment.this.isViewReady()) {
                    ToastUtils.showInfoToast(PollFragment.this.getActivity(), PollFragment.getStrings(PollFragment.this).getString("poll.message.error"));
                    // During a visible load the retry view replaces the loading overlay; a
                    // background failure only shows the toast.
                    if (showLoading) {
                        PollFragment.getLoadingView(PollFragment.this).setVisibility(View.GONE);
                        PollFragment.getRetryView(PollFragment.this).setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onSuccess(String result) {
                Intrinsics.checkNotNullParameter(result, "data");
                if (PollFragment.this.isViewReady()) {
                    Poll loaded = new Poll(JsonParser.INSTANCE.parseObject(result));
                    // Intrinsics.areEqual uses Poll's equals, so an identical fetch skips
                    // rebuilding the adapter and reloading the image, while a first fetch after a
                    // null poll always draws.
                    if (!Intrinsics.areEqual(loaded, PollFragment.getPoll(PollFragment.this))) {
                        PollFragment.setPoll(PollFragment.this, loaded);
                        PollFragment.displayPoll(PollFragment.this);
                    }

                    // Only a visible load has hidden the content, so only it shows the content
                    // again.
                    if (showLoading) {
                        PollFragment.getLoadingView(PollFragment.this).setVisibility(View.GONE);
                        LinearLayout container = (LinearLayout) PollFragment.this._$_findCachedViewById(ResourceIds.container);
                        Intrinsics.checkNotNullExpressionValue(container, "container");
                        container.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    @Override
    public void onContentShown() {
    }

    @Override
    public void initData() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.poll;
    }

    /**
     * Styles the root as a gradient card, the question block with its three labels as a card and
     * the options list as a primary card, then tints the polls icon with the theme's link colour.
     */
    @Override
    public void refresh() {
        super.refresh();
        ColorTheme theme = this.getThemer();
        View root = this.requireView();
        Intrinsics.checkNotNullExpressionValue(root, "requireView()");
        theme.styleGradientCard(root);
        ColorTheme cardTheme = this.getThemer();
        LinearLayout questionContainer = (LinearLayout) this._$_findCachedViewById(ResourceIds.question_container);
        Intrinsics.checkNotNullExpressionValue(questionContainer, "question_container");
        List labels = Arrays.asList(new TextView[]{(TextView) this._$_findCachedViewById(ResourceIds.question),
                (TextView) this._$_findCachedViewById(ResourceIds.poll_label), (TextView) this._$_findCachedViewById(ResourceIds.time)});
        Intrinsics.checkNotNullExpressionValue(labels, "Arrays.asList<TextView>(\u2026estion, poll_label, time)");
        cardTheme.styleCardAll(questionContainer, labels, new ArrayList<>());
        ColorTheme listTheme = this.getThemer();
        RecyclerView options = (RecyclerView) this._$_findCachedViewById(ResourceIds.options);
        Intrinsics.checkNotNullExpressionValue(options, "options");
        listTheme.applyPrimaryCard(options);
        ((AspectImageView) this._$_findCachedViewById(ResourceIds.poll_image)).setImageBitmap(ImageUtils.drawableWithColor(this.getActivity(), R.drawable.polls, this.getThemer().linkColor()));
    }

    /**
     * Used by the anonymous callbacks; like the accessors below, it forwards to a private field or
     * an inherited method without extra checks.
     */
    public static final String getItemId(PollFragment fragment) {
        return fragment.getItemId();
    }

    public static final View getLoadingView(PollFragment fragment) {
        return fragment.getLoadingOverlay();
    }

    public static final LocalizedStringProvider getStrings(PollFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final Poll getPoll(PollFragment fragment) {
        return fragment.poll;
    }

    public static final View getRetryView(PollFragment fragment) {
        return fragment.getRetryOverlay();
    }

    public static final void fadeOutProgress(PollFragment fragment) {
        fragment.fadeOutProgress();
    }

    public static final void displayPoll(PollFragment fragment) {
        fragment.displayPoll();
    }

    public static final void setPoll(PollFragment fragment, Poll poll) {
        fragment.poll = poll;
    }

    /**
     * Builds the service and formatter before any view work, since initViews2, loadData and
     * displayPoll throw when either is missing. A feature id absent from the current
     * organisation's hidden features finishes the host activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = this.getFeatureId();
        Level level = this.getLevel();
        this.pollsService = new PollFeature(activity, featureId, level);
        org.ocpsoft.prettytime.PrettyTime formatter = new org.ocpsoft.prettytime.PrettyTime();
        AppConfig config = AppConfig.INSTANCE;
        FragmentActivity localeActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(localeActivity, "requireActivity()");
        // PrettyTime output follows the locale that AppConfig resolves for this activity and
        // level.
        formatter.setLocale(config.resolveLocale(localeActivity, this.getLevel()));
        this.prettyTime = formatter;
        Level currentLevel = this.getLevel();
        FragmentActivity databaseActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(databaseActivity, "requireActivity()");
        Feature feature = currentLevel.createDatabase(databaseActivity).getCurrentOrganisation().getHiddenFeatures().getFeatureById(this.getFeatureId());
        if (feature != null) {
            JsonAccessor featureConfig = feature.getFeatureConfig();
            new PollsConfig(featureConfig);
        } else {
            Activity host = this.getActivity();
            if (host != null) {
                host.finish();
            }
        }

    }

    /**
     * Clears cached lookups so a recreated view is not served views from the destroyed one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
}
