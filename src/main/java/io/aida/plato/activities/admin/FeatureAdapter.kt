/*
 * Builds the admin task cards shown in a RecyclerView and opens the matching screen when a card is
 * tapped. The constructor reads the level's root features once and turns them into items.
 * Notifications always comes first, and then each feature whose type has tasks in
 * FEATURE_TASKS_MAP adds one item per task, looking inside feature groups too. Binding stores the
 * item on the holder, and the click handler reads that item back to choose between reloading the
 * level, showing a toast or starting an activity.
 */
package io.aida.plato.activities.admin

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.activities.splash.FirstTimeDownloadActivity
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.Feature
import io.aida.plato.models.FeatureList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ToastUtils
import java.util.Arrays

class FeatureAdapter(private val context: Context, private val level: Level) : RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {

    companion object {

        /**
         * These lookup tables are shared by every adapter. The activity and icon tables are keyed
         * by task name, and the task table is keyed by feature type.
         */
        private val ACTIVITY_MAP = ActivityClassMap()
        private val ICON_MAP = IconMap()
        private val FEATURE_TASKS_MAP = FeatureTasksMap()
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val helper = ColorTheme(context, level)
    private val items: List<FeatureItem>

    init {
        // The item list is built only once, so getItemCount stays the same for the life of the
        // adapter.
        items = buildItems(level.model(context).root().features)
    }

    private class ActivityClassMap : HashMap<String, Class<*>>() {

        init {
            put("Notifications", AdminNotificationsModalActivity::class.java)
            put("Polls", AdminPollsModalActivity::class.java)
        }
    }

    private class IconMap : HashMap<String, Int>() {

        init {
            put("Notifications", R.drawable.notifications)
            put("Polls", R.drawable.polls)
            put("Preview", R.drawable.admin_preview)
            put("Check-In", R.drawable.admin_checkin)
        }
    }

    /**
     * icon is null when the task name has no entry in ICON_MAP, but onBindViewHolder dereferences
     * it with !!, so every task name that can become an item needs an icon entry.
     */
    class FeatureItem(val name: String, val feature: Feature, val icon: Int?)

    inner class FeatureViewHolder(itemView: View) : ViewHolderBase(itemView), View.OnClickListener {

        val imageView = itemView.findViewById<View>(R.id.image) as ImageView
        val titleView = itemView.findViewById<View>(R.id.title) as TextView
        /**
         * onBindViewHolder sets this before the card is shown, and onClick dereferences it with
         * !!.
         */
        var item: FeatureItem? = null

        init {
            itemView.setOnClickListener(this@FeatureViewHolder)
        }

        fun trackViews() {
            helper.styleCard(itemView, Arrays.asList(titleView), ArrayList())
        }

        override fun onClick(v: View) {
            // Preview restarts the download screen with reload set to true.
            if (item!!.name == "Preview") {
                val intent = Intent(context, FirstTimeDownloadActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putBoolean("reload", true)
                builder.build()
                context.startActivity(intent)
            } else if (item!!.name == "Check-In") {
                ToastUtils.showInfoToast(context, "Coming Soon!")
            } else if (item!!.name == "Notifications") {
                // Notifications needs no feature id because its item holds an empty placeholder
                // feature.
                val intent = Intent(context, ACTIVITY_MAP[item!!.name])
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.build()
                context.startActivity(intent)
            } else {
                // Every other name, which is Polls with the current maps, opens its activity from
                // ACTIVITY_MAP and passes the id of the feature that produced the item.
                val intent = Intent(context, ACTIVITY_MAP[item!!.name])
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putExtra("feature_id", item!!.feature.id)
                builder.build()
                context.startActivity(intent)
            }
        }
    }

    /**
     * The walk is depth-first and keeps feature order. For example, a FeatureGroup holding two
     * Polls features adds two items named Polls, and each one keeps its own feature for the
     * feature_id extra.
     */
    private fun addFeatures(features: FeatureList, items: MutableList<FeatureItem>) {
        for (f in features) {
            if (FEATURE_TASKS_MAP.keys.contains(f.featureType)) {
                for (task in FEATURE_TASKS_MAP.get(f.featureType)!!) {
                    val icon = ICON_MAP.get(task)
                    items.add(FeatureItem(task, f, icon))
                }
            }
            // Feature groups contribute the tasks of their nested features
            if (f.featureType == "FeatureGroup") {
                addFeatures(f.subFeatures, items)
            }
        }
    }

    private fun buildItems(features: FeatureList): MutableList<FeatureItem> {
        val list = mutableListOf<FeatureItem>()
        // This item is added before any feature items, so it is always at position 0.
        list.add(FeatureItem("Notifications", Feature.FACTORY.createEmpty(), ICON_MAP.get("Notifications")))
        addFeatures(features, list)
        return list
    }


    override fun onBindViewHolder(holder: FeatureViewHolder, i: Int) {
        holder.item = items[i]
        // The bitmap is tinted again with the theme's icon colour every time a card is bound.
        val bitmap = ImageUtils.getTintedBitmap(context, holder.item!!.icon!!, helper.iconColor())
        holder.imageView.setImageBitmap(bitmap)
        holder.titleView.setText(holder.item!!.name)

        holder.trackViews()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): FeatureViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val view = inflater.inflate(R.layout.feature_thumbnail, parent, false)
        return FeatureViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private class PollTaskList : ArrayList<String>() {

        init {
            add("Polls")
        }
    }
    /**
     * This maps a feature type to the task names it contributes. Only the Polls type is listed
     * here, so features of any other type add no items of their own.
     */
    private class FeatureTasksMap : HashMap<String, List<String>>() {

        init {
            put("Polls", PollTaskList())
        }
    }
}
