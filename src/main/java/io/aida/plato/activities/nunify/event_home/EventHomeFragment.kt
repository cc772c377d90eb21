/*
 * Builds the event home once the base fragment calls initViews2. It reads the current organisation
 * from the level's database, fills the header from it, and puts the organisation's tabs in a grid.
 * It then runs the one-shot forward. The forwardTo field is read from the arguments in onCreate
 * and cleared in forward. A tapped grid cell and a forward to a feature both end in openFeature,
 * which starts FeatureModalActivity with the feature's id. Colours are applied separately in
 * refresh.
 */
package io.aida.plato.activities.nunify.event_home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.nunify.event_registration.EventRegistrationFormModalActivity
import io.aida.plato.activities.nunify.lounge.LoungeModalActivity
import io.aida.plato.base.StarterFragment
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.fragments.FeatureScreenFactory
import io.aida.plato.models.Feature
import io.aida.plato.models.FeatureList
import io.aida.plato.models.PlatoApp
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.DateUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

/**
 * Home screen of one event (the level of a sub-organisation): its picture, name and start time,
 * then a grid of the event's features. A tapped feature opens in FeatureModalActivity.
 * The "forward_to" argument opens a target once, on the first load: "Register" opens the
 * registration form, "Lounge" the lounge, any other value the feature of that type.
 */
class EventHomeFragment : StarterFragment() {

    /**
     * Assigned in initViews2. bindHeader reads it, so it must be assigned first; reading a
     * lateinit before it is set throws.
     */
    private lateinit var organisation: PlatoApp
    private var forwardTo: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.event_home
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments. A missing key
        // leaves forwardTo null, which makes forward a no-op.
        forwardTo = requireArguments().getString("forward_to")
    }

    override fun initViews() {
    }

    override fun initViews2() {
        // Must run before bindHeader, which reads organisation.
        organisation = level.createDatabase(requireActivity()).currentOrganisation
        bindHeader()
        val features = organisation.getTabs(localiser)
        val list = requireView().findViewById<RecyclerView>(R.id.features_list)
        // Three cells per row, so seven features fill rows of 3, 3 and 1.
        list.layoutManager = GridLayoutManager(requireActivity(), 3)
        list.adapter = wrapAdapter(FeaturesAdapter(features))
        fadeOutProgress()
        // Runs after the grid is set and the progress faded, so the home is already built beneath
        // the activity that forward starts.
        forward(features)
    }

    override fun initData() {
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
        themer.styleCardWithText(requireView().findViewById(R.id.header_container),
                listOf(requireView().findViewById(R.id.start_time)),
                listOf(requireView().findViewById(R.id.title)))
    }

    private fun bindHeader() {
        val picasso = Picasso.get()
        val imageUrl = organisation.storeConfig.imageUrl
        // A null or empty URL leaves the image view as the layout has it.
        if (StringUtils.isNotEmpty(imageUrl)) {
            picasso.load(imageUrl).into(requireView().findViewById<ImageView>(R.id.app_icon))
        }
        val backgroundUrl = organisation.theme.backgroundImageUrl
        if (StringUtils.isNotEmpty(backgroundUrl)) {
            picasso.load(backgroundUrl).into(requireView().findViewById<ImageView>(R.id.background))
        }
        requireView().findViewById<TextView>(R.id.title).text = organisation.name
        val startTime = organisation.storeConfig.startDate
        val startTimeView = requireView().findViewById<TextView>(R.id.start_time)
        // With a start date the text is the weekday date, two spaces, then the 12-hour date and
        // time. Without one, the view is removed from the layout rather than left blank.
        if (startTime != null) {
            startTimeView.text = DateUtils.formatWeekdayDate(startTime) + "  " + DateUtils.formatDateTime12(startTime)
            startTimeView.visibility = View.VISIBLE
        } else {
            startTimeView.visibility = View.GONE
        }
    }

    /**
     * Runs the "forward_to" target once; the argument is cleared so a reload stays on the home.
     */
    private fun forward(features: FeatureList) {
        val target = forwardTo ?: return
        // Clearing the field stops a repeat on this instance; removing the argument stops a
        // fragment rebuilt from its arguments from forwarding again.
        forwardTo = null
        requireArguments().remove("forward_to")
        // The comparison is exact and case-sensitive, so "register" falls through to the feature
        // lookup.
        if (target == "Register") {
            val intent = Intent(requireActivity(), EventRegistrationFormModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.addLevel(level)
            builder.putBoolean("hide_toolbar", true)
            builder.putBoolean("hide_status_bar", true)
            builder.build()
            startActivity(intent)
            return
        }
        if (target == "Lounge") {
            val intent = Intent(requireActivity(), LoungeModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.addLevel(level)
            builder.putBoolean("hide_toolbar", true)
            builder.putBoolean("hide_status_bar", true)
            builder.build()
            startActivity(intent)
            return
        }
        // The first feature whose isType matches wins. If none matches, nothing opens and the user
        // stays on the home.
        val feature = features.firstOrNull { it.isType(target) } ?: return
        openFeature(feature)
    }

    private fun openFeature(feature: Feature) {
        val intent = Intent(requireActivity(), FeatureModalActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.withLevel(level)
        builder.putString("feature_id", feature.id)
        builder.build()
        startActivity(intent)
    }

    /**
     * It is an inner class so holders can reach openFeature, themer and requireActivity. The list
     * is fixed at construction; a new list needs a new adapter.
     */
    private inner class FeaturesAdapter(private val features: FeatureList) : RecyclerView.Adapter<FeatureViewHolder>() {
        override fun getItemCount(): Int = features.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
            return FeatureViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.nav_item_top_tab, parent, false))
        }

        override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
            holder.bind(features[position])
        }
    }

    private inner class FeatureViewHolder(view: View) : ViewHolderBase(view) {
        private val titleView: TextView = view.findViewById(com.facebook.R.id.text)
        private val iconView: ImageView = view.findViewById(com.facebook.R.id.icon)
        /**
         * Stays null until bind. A click before the first bind opens nothing.
         */
        private var feature: Feature? = null

        init {
            // The badge is hidden once per holder, because bind never shows it again.
            view.findViewById<View>(R.id.badge).visibility = View.GONE
            titleView.setTextColor(themer.iconColor())
            // The listener is set once and reads the feature field at click time, so a recycled
            // holder opens the item it currently shows.
            view.setOnClickListener {
                feature?.let { openFeature(it) }
            }
        }

        fun bind(item: Feature) {
            feature = item
            titleView.text = item.name
            iconView.setImageBitmap(FeatureScreenFactory.getFeatureIcon(requireActivity(), themer, item, false))
        }
    }
}
