/*
 * Shows today's attendance for one feature and lets the user punch in, pick a route, check in at
 * that route's locations and punch out. Each action builds a new TimeEntry JSON from the current
 * entry plus the new data, passes it to AttendanceFeature.saveAndSync, then calls updateViews.
 * updateViews reloads today's entry by its year-month-day key and chooses which buttons, route
 * list or route-location list to show. Route picks and check-ins arrive as EventBus events, which
 * are received only between onViewCreated and onDestroyView. onCreate must run first, because it
 * sets the lateinit features and settings that every other method reads.
 */
package io.aida.plato.attendance

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.PeriodicWorkRequest
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import de.greenrobot.event.EventBus
import io.aida.plato.background.AttendanceWorker
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.RouteContainer
import io.aida.plato.models.TimeEntry
import io.aida.plato.models.Venue
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.AttendanceConfigFeature
import io.aida.plato.repository2.AttendanceFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.DateUtil
import io.aida.plato.util.LocationSettingsHelper
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.util.Arrays
import java.util.Date
import java.util.concurrent.TimeUnit
import io.sentry.Sentry
import org.json.JSONArray
import org.json.JSONObject

class AttendanceFragment : StarterFragment() {
    /**
     * Read from the "feature_id" argument; it keys both features, the tracking settings, the
     * worker input and attendanceKey.
     */
    private lateinit var featureId: String
    private lateinit var attendanceFeature: AttendanceFeature
    private lateinit var configFeature: AttendanceConfigFeature
    /**
     * Built from the feature's config in onCreate; it supplies the punch-in and punch-out time
     * windows, the tracking switch and the tracking frequency.
     */
    private lateinit var settings: TrackingSettings
    /**
     * Today's entry; null means the user has not punched in today. updateViews sets it from the
     * repository on every call.
     */
    private var timeEntry: TimeEntry? = null
    private lateinit var layoutManager: LinearLayoutManager
    private var routesAdapter: RoutesAdapter? = null
    private var routeLocationsAdapter: RouteLocationsAdapter? = null
    /**
     * Before punch-in this is the route chosen through a RouteHolder event; after punch-in
     * updateViews resolves it from the entry's routeId. Punch-in is refused while routes exist and
     * this is null.
     */
    private var selectedVenue: Venue? = null
    /**
     * Locations of the selected route that are already checked into, rebuilt by updateViews;
     * onEvent uses it to skip repeated check-ins.
     */
    private var checkinLocations = NamedLocationList()
    /**
     * Starts from empty JSON so hasRoutes can be called before the cached configuration is loaded
     * in initViews2.
     */
    private var routeContainer = RouteContainer(JSONObject())

    override fun getLayoutResId(): Int {
        return R.layout.attendance
    }

    /**
     * Baseline layout with both lists hidden and only the route name label shown; the other show
     * methods call this first and then re-show what they need. When selectedVenue is null the
     * label keeps its previous text.
     */
    private fun showSelectedRoute() {
        requireView().findViewById<TextView>(R.id.routes_label).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.routes_list).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.route_locations_label).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.route_locations_list).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.selected_route).visibility = View.VISIBLE
        selectedVenue?.run {
            requireView().findViewById<TextView>(R.id.selected_route).text = name
        }
    }

    private fun updateViews() {

        // Looked up by the same year-month-day key stored as item_id at punch-in, so on a new day
        // this is null and the punch-in state is drawn.
        val timeEntry = attendanceFeature.findById(DateUtil.toYearMonthDay(Date()))
        // Both branches leave this.timeEntry equal to the looked-up entry; equal entries are
        // simply not reassigned.
        if (timeEntry == null)
            this.timeEntry = null
        else if (timeEntry != this.timeEntry)
            this.timeEntry = timeEntry

        // Hide everything first, then each branch below re-shows only what applies.
        hidePunchButtons()
        showSelectedRoute()

        val today = DateUtil.toHourMinute(Date())

        if (this.timeEntry == null) {
            requireView().findViewById<TextView>(R.id.punch_in_time).text = "--:-- -"
            requireView().findViewById<TextView>(R.id.punch_out_time).text = "--:-- -"

            // Times are compared as strings in the same format as the settings values
            val spanDoesNotHaveStarted = settings.punchInAfterTime.isNotBlank() && settings.punchInAfterTime.compareTo(today) > 0
            // For example, with settings "09:00" and "11:00" and a current time of "10:30",
            // neither flag is set and the punch-in button shows; at "11:05", "11:00" is less than
            // "11:05" and the span has ended. A blank setting removes that bound.
            val spanHasEnded = settings.punchInBeforeTime.isNotBlank() && settings.punchInBeforeTime.compareTo(today) < 0

            if (!spanDoesNotHaveStarted && !spanHasEnded) {
                showPunchInButton()
                // The route list is offered only before punch-in, and only when the configuration
                // has routes.
                if (routeContainer.hasRoutes()) {
                    showRoutes()
                }
            }
        } else {
            // After punch-in the route comes from the stored routeId rather than from the earlier
            // in-memory pick, so it still resolves after the fragment is recreated.
            val routeId = this.timeEntry?.routeId
            if (routeContainer.hasRoutes() && routeId != null) {
                selectedVenue = this.routeContainer.findRoute(routeId)
                selectedVenue?.run {
                    if (settings.canCheckinLocations()) {
                        checkinLocations = NamedLocationList()
                        // Each stored check-in is matched by locationId among the route's
                        // locations; ids that are not found are dropped from checkinLocations.
                        this@AttendanceFragment.timeEntry?.routeLocations?.forEach { routeLocation ->
                            this.locations.findById(routeLocation.locationId)?.let { location ->
                                checkinLocations.add(location)
                            }
                        }
                        showRouteLocations()
                    } else {
                        showSelectedRoute()
                    }
                } ?: run {
                    showSelectedRoute()
                }
            } else {
                showSelectedRoute()
            }

            requireView().findViewById<TextView>(R.id.punch_in_time).text = this.timeEntry?.punchInTime
            showPunchOutButton()
            requireView().findViewById<TextView>(R.id.punch_out_time).text = this.timeEntry?.punchOutTime ?: "--:-- -"

            // The punch-out button is hidden once a punch-out time exists or when the current time
            // is outside the punch-out window; for example, with punchOutAfterTime "17:00" it
            // stays hidden at "16:30".
            val shouldStopTracking = this.timeEntry?.punchOutTime != null
            val spanHasEnded = settings.punchOutBeforeTime.isNotBlank() && settings.punchOutBeforeTime.compareTo(today) < 0
            val spanHasNotStarted = settings.punchOutAfterTime.isNotBlank() && settings.punchOutAfterTime.compareTo(today) > 0
            if (shouldStopTracking || spanHasEnded || spanHasNotStarted) {
                hidePunchButtons()
            }
        }

        requireView().findViewById<TextView>(R.id.date).text = DateUtil.toDisplayDate(Date())


    }

    /**
     * Does nothing unless tracking is enabled. It asks for fine location through Dexter, and only
     * a granted permission schedules work; a denial leaves nothing scheduled.
     */
    private fun requestPermissionAndSchedule() {
        if (settings.isTrackingEnabled) {
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {

                            // Gives the worker the ids it needs for today's entry; job_id and the
                            // tag are featureId, a hyphen and today's date key, the same value
                            // attendanceKey returns.
                            val data = Data.Builder()
                                    .putString("job_id", attendanceKey())
                                    .putString("date", DateUtil.toYearMonthDay(Date()))
                                    .putString("platform_id", level.platformId)
                                    .putString("domain_id", level.domainId)
                                    .putString("organisation_id", level.organisationId)
                                    .putString("feature_id", featureId)
                                    .build()

                            // The interval comes from trackingFrequency in minutes; WorkManager
                            // raises any periodic interval below its 15-minute minimum to that
                            // minimum.
                            val request = PeriodicWorkRequest.Builder(AttendanceWorker::class.java,
                                    settings.trackingFrequency.toLong(), TimeUnit.MINUTES)
                                    .addTag(attendanceKey())
                                    .setInputData(data)
                                    .build()

                            // A fixed unique name with REPLACE means a repeated punch-in replaces
                            // the earlier schedule, and punch-out cancels the work by this same
                            // name.
                            WorkManager.getInstance().enqueueUniquePeriodicWork("Attendance Tracking",
                                    ExistingPeriodicWorkPolicy.REPLACE, request)


                            // The GPS check runs after the work is enqueued. It only prompts when
                            // the GPS provider is off and does not wait for the user's answer.
                            val locationManager = requireActivity().getSystemService(
                                    Context.LOCATION_SERVICE) as LocationManager
                            if (!locationManager
                                            .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                LocationSettingsHelper.promptEnableGps(
                                        activity, localiser)
                            }
                        }
                    }).check()
        }
    }

    /**
     * Builds a new adapter on each call from the route's locations, the already checked-in ones
     * and a flag that is true once a punch-out time exists. timeEntry must be non-null, which
     * holds because updateViews calls this only in its punched-in branch.
     */
    private fun showRouteLocations() {
        showSelectedRoute()
        requireView().findViewById<TextView>(R.id.route_locations_label).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.route_locations_list).visibility = View.VISIBLE
        selectedVenue?.run {
            requireView().findViewById<TextView>(R.id.selected_route).text = this.name
            layoutManager = LinearLayoutManager(activity)
            routeLocationsAdapter = RouteLocationsAdapter(requireActivity(), this.locations, level,
                    checkinLocations,
                    StringUtils.isNotBlank(timeEntry!!.punchOutTime))
            requireView().findViewById<RecyclerView>(R.id.route_locations_list).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.route_locations_list).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.route_locations_list)
                    .adapter = wrapAdapter(routeLocationsAdapter!!)
        }
    }

    /**
     * Recreated on every updateViews call. The current selectedVenue is passed in, so a new
     * RouteHolder pick is reflected in the rebuilt list.
     */
    private fun showRoutes() {
        requireView().findViewById<TextView>(R.id.routes_label).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.routes_list).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.route_locations_label).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.route_locations_list).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.selected_route).visibility = View.GONE
        layoutManager = LinearLayoutManager(activity)
        routesAdapter = RoutesAdapter(requireActivity(), this.routeContainer.routes, level, selectedVenue)
        requireView().findViewById<RecyclerView>(R.id.routes_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.routes_list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.routes_list).adapter = wrapAdapter(routesAdapter!!)
    }

    /**
     * The cached routes must be loaded before updateViews, because updateViews decides between the
     * route list and the punch button from routeContainer.
     */
    override fun initViews2() {
        routeContainer = configFeature.getFromRepository() as RouteContainer

        updateViews()
        refresh()
        fadeOutProgress()
    }

    /**
     * Draws at once with the cached configuration, then fetches the remote copy. The view is
     * redrawn only if content is still shown and the fetched data differs; a failed fetch keeps
     * the cached configuration.
     */
    override fun onContentShown() {
        routeContainer = configFeature.getFromRepository() as RouteContainer
        configFeature.fetchRemote(object: LoadCallback<RouteContainer>() {
            override fun onSuccess(data: RouteContainer) {
                if (isContentShown()) {
                    if (routeContainer != data) {
                        routeContainer = data
                        updateViews()
                    }
                }
            }

            override fun onFailure(errors: List<String>) {

            }

        })
        updateViews()
    }

    /**
     * A component event reloads the configuration and redraws, the same as showing the content
     * again.
     */
    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    /**
     * At most one punch button is visible at a time; updateViews picks which one or hides both.
     */
    fun showPunchInButton() {
        requireView().findViewById<Button>(R.id.punch_in).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.punch_out).visibility = View.GONE
    }

    fun showPunchOutButton() {
        requireView().findViewById<Button>(R.id.punch_in).visibility = View.GONE
        requireView().findViewById<Button>(R.id.punch_out).visibility = View.VISIBLE
    }

    fun hidePunchButtons() {
        requireView().findViewById<Button>(R.id.punch_in).visibility = View.GONE
        requireView().findViewById<Button>(R.id.punch_out).visibility = View.GONE

    }

    /**
     * Wires both buttons. Each action runs only in the confirm dialog's onSuccess and only while
     * content is shown; the Boolean response is not checked.
     */
    override fun initData() {
        requireView().findViewById<Button>(R.id.punch_in).setOnClickListener {

            // When routes are configured, a route must be picked before punching in; without
            // routes, routeId below is null.
            if (routeContainer.hasRoutes() && selectedVenue == null) {
                ToastUtils.showError(activity, "Please select a location before checkin")
            } else {
                ConfirmDialog.show(activity, level,
                        localiser.translate("attendance.labels.punch_in"),
                        localiser.translate("attendance.labels.confirm_punch_in"),
                        object : LoadCallback<Boolean>() {
                            override fun onSuccess(response: Boolean) {
                                if (isContentShown()) {
                                    val date = DateUtil.toYearMonthDay(Date())
                                    val punchInTime = DateUtil.toDisplayTime(Date())
                                    val routeId = selectedVenue?.id

                                    // A fresh entry with empty location and check-in arrays;
                                    // item_id is today's key, so updateViews finds this entry
                                    // through findById.
                                    val jsonObject = JsonBuilder().apply {
                                        putArray("location", JSONArray())
                                        putArray("route_locations", JSONArray())
                                        putString("punch_in_time", punchInTime)
                                        putString("item_id", date)
                                        putString("route_id", routeId)
                                    }.build()

                                    timeEntry = TimeEntry(jsonObject)
                                    // The entry is saved first, then tracking is scheduled and the
                                    // view is redrawn with the punched-in state.
                                    attendanceFeature.saveAndSync(timeEntry!!)

                                    requestPermissionAndSchedule() // schedules location tracking when the tracking setting is enabled
                                    updateViews()

                                }
                            }

                            override fun onFailure(errors: List<String>) {

                            }

                        })
            }
        }

        requireView().findViewById<Button>(R.id.punch_out).setOnClickListener {
            ConfirmDialog.show(activity, level,
                    localiser.translate("attendance.labels.punch_out"),
                    localiser.translate("attendance.labels.confirm_punch_out"),
                    object : LoadCallback<Boolean>() {
                        override fun onSuccess(response: Boolean) {
                            if (isContentShown()) {

                                val date = DateUtil.toYearMonthDay(Date())
                                val punchOutTime = DateUtil.toDisplayTime(Date())
                                // The entry is rebuilt rather than edited in place. It carries
                                // over collected locations, route check-ins, punch-in time and
                                // route, and adds only punch_out_time.
                                val jsonObject = JsonBuilder().apply {
                                    putArray("location", timeEntry!!.locationsJson.toJsonArray())
                                    putArray("route_locations", timeEntry!!.routeLocationsJson.toJsonArray())
                                    putString("punch_in_time", timeEntry!!.punchInTime)
                                    putString("punch_out_time", punchOutTime)
                                    putString("route_id", timeEntry!!.routeId)
                                    putString("item_id", date)
                                }.build()

                                timeEntry = TimeEntry(jsonObject)

                                attendanceFeature.saveAndSync(timeEntry!!)
                                // Cancels the tracking work by the same unique name used when it
                                // was enqueued at punch-in.
                                WorkManager.getInstance().cancelUniqueWork("Attendance Tracking")
                                // Because punchOutTime is now set, updateViews hides both punch
                                // buttons and the route-location adapter receives the punched-out
                                // flag.
                                updateViews()
                            }
                        }

                        override fun onFailure(errors: List<String>) {

                        }

                    })
        }
    }

    override fun initViews() {
        themer.applyBackground(requireView().findViewById<RelativeLayout>(R.id.container))
    }

    /**
     * Applies theme colours and translated labels only; it changes no attendance data or
     * visibility.
     */
    override fun refresh() {
        themer.applyTextColors(requireView().findViewById<RelativeLayout>(R.id.container),
                listOf(requireView().findViewById<TextView>(R.id.date), requireView().findViewById<TextClock>(R.id.time)),
                listOf(requireView().findViewById<TextView>(R.id.routes_label),
                        requireView().findViewById<TextView>(R.id.route_locations_label),
                        requireView().findViewById<TextView>(R.id.selected_route)))

        themer.applyCard(requireView().findViewById<LinearLayout>(R.id.punch_in_container),
                Arrays.asList(requireView().findViewById<TextView>(R.id.punch_in_time)),
                Arrays.asList(requireView().findViewById<TextView>(R.id.punch_in_time_lbl)))

        themer.applyCard(requireView().findViewById<LinearLayout>(R.id.punch_out_container),
                Arrays.asList(requireView().findViewById<TextView>(R.id.punch_out_time)),
                Arrays.asList(requireView().findViewById<TextView>(R.id.punch_out_time_lbl)))

        themer.applyButtons(listOf(requireView().findViewById<Button>(R.id.punch_in),
                requireView().findViewById<Button>(R.id.punch_out)))

        requireView().findViewById<Button>(R.id.punch_in).text = localiser.translate("attendance.labels.punch_in")
        requireView().findViewById<Button>(R.id.punch_out).text = localiser.translate("attendance.labels.punch_out")

        requireView().findViewById<TextView>(R.id.route_locations_label).text = localiser.translate("attendance.labels.checkin_to_location")
        requireView().findViewById<TextView>(R.id.routes_label).text = localiser.translate("attendance.labels.select_routes")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing feature_id argument, or a feature with that id missing from the app
        // configuration, throws here through the non-null assertions.
        featureId = arguments!!.getString("feature_id")!!
        attendanceFeature = AttendanceFeature(requireActivity(), featureId, level)
        configFeature = AttendanceConfigFeature(requireActivity(), featureId, level)
        val platoApp = level.appFeature(requireActivity()).getFromRepository()
        settings = TrackingSettings(platoApp.findFeature(featureId)!!.config)
    }

    override fun onDestroyView() {
        // Unregisters together with the view, because the event handlers call requireView.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * Check-in at a route location. It is skipped when the location is already in checkinLocations
     * or the user has punched out, and it requires a non-null timeEntry. The stored record has a
     * timestamp in milliseconds, the coordinates and the location id.
     */
    fun onEvent(pair: RouteLocationPair) {
        if (!checkinLocations.contains(pair.routeLocation)) {
            if (StringUtils.isBlank(timeEntry!!.punchOutTime)) {
                try {
                    val routeLocationJson = JsonBuilder().apply {
                        putLong("time", System.currentTimeMillis())
                        putDouble("lat", pair.location.latitude)
                        putDouble("lng", pair.location.longitude)
                        putString("location_id", pair.routeLocation.id)
                    }.build()

                    val routeLocations = timeEntry!!.routeLocationsJson
                    routeLocations.add(routeLocationJson)

                    // Keeps the current entry's key and fields and adds the extended check-in
                    // list; the timeEntry field itself is not reassigned here, because updateViews
                    // reloads it from the repository.
                    val json = JsonBuilder().apply {
                        putString("item_id", timeEntry!!.key)
                        putString("punch_in_time", timeEntry!!.punchInTime)
                        putString("route_id", timeEntry!!.routeId)
                        // Locations are copied by converting them to a string and parsing that
                        // string back into a JSON array.
                        putArray("location", JsonParser.parseArray(timeEntry!!.locations.toString()))
                        putArray("route_locations", routeLocations.toJsonArray())
                    }.build()

                    attendanceFeature.saveAndSync(TimeEntry(json))
                    ToastUtils.showSuccess(activity, localiser.translate("attendance.labels.checkin_success"))
                    updateViews()

                } catch (e: Exception) {
                    Sentry.capture(e)
                }
            }
        }
    }

    /**
     * A route pick before punch-in; the redraw rebuilds the route list with this selection.
     */
    fun onEvent(routeHolder: RouteHolder) {
        this.selectedVenue = routeHolder.route
        updateViews()
    }

    private fun attendanceKey() :String {
        return "$featureId-${DateUtil.toYearMonthDay(Date())}"
    }

}
