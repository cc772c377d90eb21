package io.aida.plato.activities.posts

/**
 * Opened from a post link: shows the post "item_id" of the feature "feature_id" as a single card,
 * the same way TimelineItemModalActivity does.
 */
class PostModalActivity : TimelineItemModalActivity()
