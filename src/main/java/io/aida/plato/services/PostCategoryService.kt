package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.SectionList
import io.aida.plato.repository2.ForumsFeature

/**
 * The post categories of one feature: its sections, each with categories and sub categories.
 */
class PostCategoryService(context: Context, featureId: String, level: Level) {

    private val sections = ForumsFeature(context, featureId, level)

    /**
     * The sections as last stored on the device; no request is made.
     */
    val cached: SectionList
        get() = sections.getFromRepository()
}
