package io.aida.plato.background

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import io.aida.plato.Level
import io.aida.plato.models.ItemFeedbackData
import io.aida.plato.models.TimeEntry
import io.aida.plato.repository2.AttendanceFeature
import io.aida.plato.repository2.AttendanceTelemetryFeature
import io.aida.plato.util.DateUtil
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import io.sentry.Sentry
import org.json.JSONObject
import java.util.Date

/**
 * Periodic location tracking of a punched-in day (scheduled by AttendanceFragment at punch-in).
 * Each run takes the device's last known location, adds it to the day's time entry and sends it
 * as an attendance telemetry. The work ends itself once the day is punched out or over.
 *
 * Input: job_id, date (yyyy-MM-dd of the punch-in), platform_id, domain_id, organisation_id and
 * feature_id.
 */
class AttendanceWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val featureId = inputData.getString("feature_id") ?: return Result.failure()
        val date = inputData.getString("date") ?: return Result.failure()
        val level = Level(inputData.getString("platform_id"), inputData.getString("domain_id"),
                inputData.getString("organisation_id"))
        val context = applicationContext

        return try {
            val attendanceFeature = AttendanceFeature(context, featureId, level)
            val timeEntry: TimeEntry? = attendanceFeature.findById(date)
            if (timeEntry == null || timeEntry.punchOutTime != null || date != DateUtil.toYearMonthDay(Date())) {
                stopTracking()
                return Result.success()
            }

            val location = lastKnownLocation(context) ?: return Result.success()
            val point = JsonBuilder().apply {
                putLong("time", location.time)
                putDouble("lat", location.latitude)
                putDouble("lng", location.longitude)
            }.build()

            // The day's entry keeps every tracked point, in the order they were taken.
            val locations = timeEntry.locationsJson
            locations.add(point)
            val entry = JsonBuilder().apply {
                putString("item_id", timeEntry.key)
                putString("punch_in_time", timeEntry.punchInTime)
                putString("route_id", timeEntry.routeId)
                putArray("location", locations.toJsonArray())
                putArray("route_locations", timeEntry.routeLocationsJson.toJsonArray())
            }.build()
            attendanceFeature.saveAndSync(TimeEntry(entry))

            val telemetry = JsonBuilder().apply {
                putString("item_id", date)
                putArray("data", JsonArrayBuilder().add(JSONObject(point.toString())
                        .put("message", "${location.latitude},${location.longitude}")).build())
            }.build()
            AttendanceTelemetryFeature(context, featureId, level).saveAndSync(ItemFeedbackData(telemetry))
            Result.success()
        } catch (e: Exception) {
            Sentry.capture(e)
            Result.retry()
        }
    }

    private fun stopTracking() {
        WorkManager.getInstance(applicationContext).cancelUniqueWork(UNIQUE_WORK_NAME)
    }

    private fun lastKnownLocation(context: Context): Location? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var best: Location? = null
        for (provider in manager.getProviders(true)) {
            val candidate = manager.getLastKnownLocation(provider) ?: continue
            if (best == null || candidate.time > best.time) {
                best = candidate
            }
        }
        return best
    }

    companion object {
        // The unique work name AttendanceFragment schedules the tracking under.
        const val UNIQUE_WORK_NAME = "Attendance Tracking"
    }
}
