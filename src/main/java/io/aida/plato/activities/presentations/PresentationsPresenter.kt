/*
 * The adapter creates one PresentationInteractionRepository, three tinted icons and one
 * PresentationVisibility at construction. Every view holder it makes shares these. Holders are
 * bound from the filtered list the FilterableListAdapter base exposes. Paging and filtering are
 * left to that base class, which receives the listener and layout.
 */
package io.aida.plato.activities.presentations

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.components.lists.FilterableListAdapter
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.models.Presentation
import io.aida.plato.models.PresentationList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.PresentationInteractionRepository
import io.aida.plato.util.ImageUtils
import android.view.View

/**
 * Lists the presentations of a feature as cards. Likes and comments are shown as the feature
 * config allows; more pages are loaded through the paging listener.
 */
class PresentationsPresenter(private val activity: Activity,
                             presentations: PresentationList,
                             listener: GenericPagingListener<*>,
                             layout: View,
                             private val level: Level,
                             private val featureId: String,
                             private val themer: ColorTheme,
                             private val localiser: LocalizedStringProvider)
    : FilterableListAdapter<Presentation, PresentationViewHolder>(activity, level, presentations, listener, layout) {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * One repository per adapter, handed to every holder, so all cards use the same instance for
     * their likes and comments.
     */
    private val interactions = PresentationInteractionRepository(activity, level, featureId)

    /**
     * Icons are tinted once with the accent colour at construction. A theme change afterwards
     * reaches new adapters only.
     */
    private val likeIcon = ImageUtils.loadTinted(activity, R.drawable.like, themer.accentColor())
    private val commentIcon = ImageUtils.loadTinted(activity, R.drawable.comments, themer.accentColor())
    private val likeFilledIcon = ImageUtils.loadTinted(activity, R.drawable.like_filled, themer.accentColor())

    /**
     * When the organisation has no feature with this id, the safe call yields null.
     * PresentationVisibility then uses an empty config, so likes and comments both show. The
     * config is read once here.
     */
    private val visibility = PresentationVisibility(
            level.createDatabase(activity).currentOrganisation.getFeature(featureId)?.featureConfig)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresentationViewHolder {
        val view = inflater.inflate(R.layout.presentation_item, parent, false)
        return PresentationViewHolder(view, activity, level, featureId, interactions, themer, localiser,
                likeIcon, commentIcon, likeFilledIcon, visibility.showLikes(), visibility.showComments())
    }

    override fun onBindViewHolder(holder: PresentationViewHolder, position: Int) {
        // position indexes the visible (filtered) items, not the full presentations list.
        holder.bindPresentation(getVisibleItems()[position])
    }
}
