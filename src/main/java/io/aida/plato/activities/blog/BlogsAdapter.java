/*
 * Shows one feature's blog posts as themed cards with cover, title, author name and relative time,
 * and opens a tapped post's item screen through FeatureFragmentFactory. The list, listener and
 * layout go to FilterableListAdapter, and rows are read from its getVisibleItems, so positions
 * count only the posts currently shown. Each view holder keeps the post it was last bound to, and
 * its click listener, set once at creation, reads that field when tapped.
 */
package io.aida.plato.activities.blog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.components.lists.AdapterListener;
import io.aida.plato.components.lists.FilterableListAdapter;
import io.aida.plato.models.Blog;
import io.aida.plato.models.BlogList;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.Arrays;
import java.util.Collections;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Blog posts of one feature as cards (cover, title, author, time). Tapping a card opens the post
 * in its item screen. Paging, filtering and the row updates come from FilterableListAdapter.
 */
public final class BlogsAdapter extends FilterableListAdapter<Blog, BlogsAdapter.BlogViewHolder> {
    private final Context context;
    private final Level level;
    private final String featureId;
    private final LayoutInflater inflater;
    private final ColorTheme themer;
    /**
     * One PrettyTime serves every row and formats creation times relative to now, such as "3 hours
     * ago".
     */
    private final PrettyTime prettyTime;

    public BlogsAdapter(Context context, BlogList blogs, AdapterListener listener, View layout, Level level,
                        String featureId, BottomSheetLayout bottomSheet) {
        super(context, level, blogs, listener, layout);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.themer = new ColorTheme(context, level);
        this.prettyTime = new PrettyTime();
    }

    @Override
    public BlogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card itself.
        View view = this.inflater.inflate(R.layout.blog_card, parent, false);
        return new BlogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BlogViewHolder holder, int position) {
        // position indexes the visible, filtered items, not the full list.
        Blog blog = getVisibleItems().get(position);
        // Stored on the holder so that a tap opens the post the holder now shows, even after it
        // was recycled from another row.
        holder.blog = blog;
        holder.titleView.setText(blog.getTitle());
        User creator = blog.getCreator();
        // A missing author or creation time gives empty text, so a recycled row never keeps the
        // previous post's values.
        holder.nameView.setText(creator != null ? creator.getFullName() : "");
        holder.timeView.setText(blog.getCreatedAt() != null ? this.prettyTime.format(blog.getCreatedAt()) : "");
        // Posts without a cover show no image rather than the previous row's.
        if (blog.hasCover()) {
            holder.coverView.setVisibility(View.VISIBLE);
            holder.coverView.setCover(blog.getCover());
        } else {
            holder.coverView.setVisibility(View.GONE);
        }
    }

    final class BlogViewHolder extends ViewHolderBase {
        final CoverImageView coverView;
        final TextView titleView;
        final TextView nameView;
        final TextView timeView;
        Blog blog;

        BlogViewHolder(View view) {
            super(view);
            this.coverView = view.findViewById(R.id.image);
            this.titleView = view.findViewById(R.id.title);
            this.nameView = view.findViewById(R.id.name);
            this.timeView = view.findViewById(R.id.time);
            // Styling runs once per holder, not on every bind; the title view appears in both
            // lists passed to styleCard.
            themer.styleCard(view, Arrays.asList(this.titleView, this.nameView, this.timeView), Collections.singletonList(this.titleView));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getId2() of the bound post is the item id, the last argument is null, and
                    // the intent starts from the adapter's context.
                    Intent intent = FeatureFragmentFactory.INSTANCE.createIntent(context, level, featureId, blog.getId2(), null);
                    context.startActivity(intent);
                }
            });
        }
    }
}
