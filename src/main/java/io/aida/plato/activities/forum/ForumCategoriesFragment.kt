/*
 * Shows a forum's categories. initViews finds the list, initViews2 loads the forum through
 * ForumsFeature.loadAsync, and onContentShown fetches it again with fetchRemote. Both paths end in
 * showCategories, which stores the forum and sets a new CategoriesAdapter. Tapping a card opens
 * ForumPostsModalActivity with the feature id and the tapped category as text.
 */
package io.aida.plato.activities.forum

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.SectionList
import io.aida.plato.models.OrganizationList
import io.aida.plato.models.Organization
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.ForumsFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.IntentBuilder

/**
 * Start screen of a forum in the "layout_default" style: its categories as cards. Tapping one
 * opens that category's posts in ForumPostsModalActivity.
 */
class ForumCategoriesFragment : StarterFragment() {

    private lateinit var featureId: String
    private lateinit var feedLoader: ForumsFeature
    /**
     * The forum last shown, or null before the first load. onContentShown compares new data
     * against it so it can skip rebuilding the list.
     */
    private var forum: SectionList? = null
    /**
     * Set in initViews. showCategories uses it, so data must not arrive before initViews has run.
     */
    private lateinit var list: RecyclerView

    override fun getLayoutResId(): Int {
        return R.layout.features_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "feature_id" is required.
        featureId = requireArguments().getString("feature_id")!!
        feedLoader = ForumsFeature(requireActivity(), featureId, level)
    }

    private fun showCategories(data: SectionList) {
        forum = data
        // The forum comes as one section holding the categories; anything else lists nothing.
        val categories = data.onlyCategory?.categories ?: OrganizationList(emptyList<Organization>())
        // A new layout manager and adapter are set each time, so a reload replaces the whole list.
        list.layoutManager = LinearLayoutManager(activity)
        list.setHasFixedSize(true)
        list.adapter = wrapAdapter(CategoriesAdapter(categories))
        fadeOutProgress()
    }

    override fun initViews() {
        list = requireView().findViewById(R.id.list)
    }

    override fun initData() {
    }

    override fun initViews2() {
        feedLoader.loadAsync(object : FragmentCallback<SectionList>(this) {
            // success is ignored; whatever data arrives is shown.
            override fun onResult(success: Boolean, data: SectionList) {
                showCategories(data)
            }
        })
    }

    override fun onContentShown() {
        // The list is rebuilt only when the fetched forum differs from the one shown.
        feedLoader.fetchRemote(object : LoadCallback<SectionList>() {
            override fun onSuccess(data: SectionList) {
                // Example: the first load shows forum A. A fetch that returns data equal to A
                // (Kotlin != uses equals) does nothing, while different data B replaces the list.
                // A reply that arrives after the view is gone is dropped.
                if (isViewReady() && forum != data) {
                    showCategories(data)
                }
            }

            // Failures are ignored; the list on screen stays as it is.
            override fun onFailure(errors: List<String>) {}
        })
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    private inner class CategoriesAdapter(private val categories: OrganizationList) :
            RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder>() {

        private val inflater = LayoutInflater.from(activity)

        override fun getItemCount(): Int {
            return categories.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            return CategoryViewHolder(inflater.inflate(R.layout.tab_section_card, parent, false))
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val category = categories[position]
            // Stored on the holder so that its click listener, set only once, opens the category
            // bound last.
            holder.category = category
            holder.titleView.text = category.name
        }

        inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.title)
            var category: Organization? = null

            init {
                // The card shows the category name only.
                view.findViewById<View>(R.id.content).visibility = View.GONE
                themer.styleCardAll(view, emptyList(), listOf(titleView))
                view.setOnClickListener {
                    val intent = Intent(activity, ForumPostsModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel(level)
                    builder.putString("feature_id", featureId)
                    // category is set in onBindViewHolder. The !! throws if a card is tapped
                    // before any bind has set it.
                    builder.putString("category", category!!.toString())
                    builder.build()
                    // featureId is the fragment's own, so every category opens within the same
                    // forum feature.
                    startActivity(intent)
                }
            }
        }
    }
}
