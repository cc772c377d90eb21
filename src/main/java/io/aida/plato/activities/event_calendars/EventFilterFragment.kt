/*
 * Hosts the event filter list. onCreate reads a feature id and a JSON filter from the arguments
 * and builds the starting location and category picks from them. loadEvents then loads the event
 * list through the repository. When it returns, it builds the adapter, attaches sticky headers and
 * wires the clear button. The apply button posts a FilterAppliedEvent on the default EventBus with
 * the adapter's current picks. The adapter is assigned only inside the load callback, and the
 * apply handler reads it.
 */
package io.aida.plato.activities.event_calendars

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import de.greenrobot.event.EventBus
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.models.EventCategoryList
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.EventList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.EventAttendeeRepository
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.json.JsonParser
import java.util.Arrays

class EventFilterFragment : StarterFragment() {

    private lateinit var adapter: EventFilterAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var backgroundView: View
    private lateinit var filterButton: FloatingActionButton
    private lateinit var applyButton: Button
    private lateinit var featureId: String
    private lateinit var presenter: EventAttendeeRepository
    private lateinit var locations: NamedLocationList
    private lateinit var categories: EventCategoryList


    override fun getLayoutResId(): Int {
        return R.layout.event_filter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must be present and hold "feature_id" and "filter"; if either is missing,
        // a non-null assertion throws during creation.
        val arguments = arguments!!
        featureId = arguments.getString("feature_id")!!
        val filter = arguments.getString("filter")
        val jsonFilter = JsonParser.parseObject(filter!!)
        // Each of "locations" and "eventCategories" is read as a string and then parsed again as a
        // JSON array, so the filter object carries the arrays as text.
        locations = NamedLocationList(JsonParser.parseArray(JsonParser.getString(jsonFilter,"locations")!!))
        categories = EventCategoryList(JsonParser.parseArray(JsonParser.getString(jsonFilter,"eventCategories")!!))
        // The repository is tied to this feature id and the fragment's level; loadEvents uses it.
        presenter = EventAttendeeRepository(requireActivity(), featureId, level)
    }

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list)
        backgroundView = requireView().findViewById(R.id.background)
        filterButton = requireView().findViewById(R.id.filter_btn)
        applyButton = requireView().findViewById(R.id.apply)
    }

    override fun refresh() {
        val styler = themer
        styler.styleGradientCard(backgroundView)
        filterButton.setColorNormal(styler.accentColor())
        // The clear-filter icon is tinted with the secondary colour and laid over the
        // accent-coloured button.
        filterButton.setIconDrawable(BitmapDrawable(resources, ImageUtils.tintedBitmap(requireActivity(), R.drawable.floating_clear_filter, styler.secondaryColor())))
        styler.styleButtonsPlain(Arrays.asList(applyButton))
    }

    override fun initData() {
        applyButton.setOnClickListener {
            // Subscribers receive the adapter's live selection lists, which are the same objects
            // the adapter keeps editing.
            EventBus.getDefault().post(FilterAppliedEvent(adapter.getSelectedCategories(), adapter.getSelectedLocations()))
        }
    }


    override fun initViews2() {
        loadEvents()
    }

    override fun onContentShown() {

    }

    protected fun loadEvents() {

        presenter.loadAsync(object : FragmentCallback<EventList>(this) {
            // The success flag is passed in here, but the callback builds the list from the
            // schedule either way.
            override fun onResult(success: Boolean, schedule: EventList) {
                val layoutManager = LinearLayoutManager(activity)
                // The locations and categories parsed from the arguments are passed on as the
                // starting picks, and the adapter then edits them in place.
                adapter = EventFilterAdapter(requireActivity(), schedule, level, featureId, locations, categories )
                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(true)
                // The base class's wrapAdapter wraps what the RecyclerView gets, while the sticky
                // decoration reads headers straight from the unwrapped adapter.
                recyclerView.adapter = wrapAdapter(adapter)
                recyclerView.addItemDecoration(StickyHeaderDecoration(adapter))
                filterButton.setOnClickListener {
                    // Clearing redraws the rows with empty picks; it is wired only here, once the
                    // adapter exists.
                    adapter.clearFilters()
                }
                // The progress indicator is hidden only after the list is fully set up.
                fadeOutProgress()
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
