/*
 * Runs a GPS check-in for one challenge task: it shows the distance from the device to the task's
 * location and enables the check-in button only inside the task's check-in radius. onCreate reads
 * the feature id and the task and challenge JSON from the extras, and onPostCreate schedules a
 * location permission request one second later. Once permission is granted and GPS is on, location
 * updates feed updateDistance. Pressing the enabled button saves a completed submission and closes
 * the screen. onStop drops the pending request and the updates, and onRestart asks again.
 */
package io.aida.plato.activities.challenges.gpscheckin

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.InsetDrawable
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.facebook.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.components.geo.LocationUtils
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeSubmission
import io.aida.plato.models.ChallengeTask
import io.aida.plato.repository2.ChallengeTaskRepository
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Arrays
import java.util.Date

class ChallengeTaskGpsCheckinModalActivity : ModalActivity() {

    private lateinit var featureId: String
    private lateinit var presenter : ChallengeTaskRepository
    private lateinit var challengeTask : ChallengeTask
    private lateinit var challenge : Challenge

    /**
     * Nullable and set in initViews; updateDistance and refresh use !!, so initViews has to run
     * before either of them.
     */
    private var distanceView : TextView? = null

    private lateinit var icon: Bitmap
    private lateinit var iconDrawable : InsetDrawable

    private lateinit var locationManager: LocationManager
    private lateinit var locationListener: LocationListener

    private val handler = Handler()
    /**
     * Kept as a field so onStop can remove this same runnable and cancel a request that is still
     * pending.
     */
    private val requestLocationRunnable = Runnable { requestLocationPermission() }

    override fun onAction() {
        markReady()
    }

    override fun dismiss() {
        finish()
        // Finishes with a fade-in for the screen underneath and a top-to-bottom exit for this one.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit)
    }


    private fun requestLocationPermission () {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(object: BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        // Dexter is asked only for fine location, yet both fine and coarse are
                        // checked here, and nothing happens unless both are granted.
                        if (ContextCompat.checkSelfPermission(this@ChallengeTaskGpsCheckinModalActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this@ChallengeTaskGpsCheckinModalActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return
                        }
                        // With GPS off, the dialog sends the user to the settings screen;
                        // onRestart runs this method again on return.
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showGpsDialog()
                        } else {
                            // Updates arrive at most every 1000 ms and after 1 metre of movement.
                            // The last known fix then gives a distance right away instead of
                            // waiting for the first update.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0f, locationListener)
                            // With the false flag, the best provider is picked among disabled
                            // providers too; !! throws if none is returned.
                            val locProvider = locationManager.getBestProvider(Criteria(), false)!!
                            val location = locationManager.getLastKnownLocation(locProvider)
                            if (location != null) {
                                updateDistance(location.latitude, location.longitude)
                            }
                        }
                    }
                }).check()
    }


    private fun updateDistance(lat: Double, lng: Double) {
        // Requires the task to carry a location with both lat and lng; each !! throws otherwise.
        val distanceToCheckin = LocationUtils.distanceBetween(lat, lng, challengeTask.location!!.lat!!, challengeTask.location!!.lng!!)
        // The comparison is strict: at a distance exactly equal to checkinRadius, the button stays
        // disabled and dimmed to half alpha.
        if (distanceToCheckin < challengeTask.checkinRadius) {
            val checkinButton = findViewById<Button>(ResourceIds.check_in)
            checkinButton.isEnabled = true
            checkinButton.alpha = 1.0f
        } else {
            val checkinButton = findViewById<Button>(ResourceIds.check_in)
            checkinButton.isEnabled = false
            checkinButton.alpha = 0.5f
        }
        // Building from the Double's string form keeps the decimal as printed. For example, 12.345
        // rounds HALF_UP at two places to 12.35, shown as 12.35 followed by the localized distance
        // label.
        val bd = BigDecimal(distanceToCheckin.toString())
        val distanceRounded = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
        distanceView!!.text = "" + distanceRounded.toFloat() + " " + localiser.getString("checkin_task.labels.distance")
    }



    private fun showGpsDialog() {
        val alert = AlertDialog.Builder(this)
        alert.setMessage(localiser.getString("global.message.enable_gps"))
        // Not cancelable, so only its buttons close it: OK opens the system location settings, and
        // Cancel just closes the dialog.
        alert.setCancelable(false)
        alert.setPositiveButton(localiser.getString("global.labels.ok"), DialogInterface.OnClickListener {
            _, _ ->  run {
                val callGPSSettingIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(callGPSSettingIntent)
            }
        } )
        alert.setNegativeButton(localiser.getString("global.labels.cancel"), DialogInterface.OnClickListener {
            dialogInterface, _ -> dialogInterface.cancel()
        })

        val dialog = alert.create()
        dialog.show()
    }

    override fun initData() {
        val checkinButton = findViewById<Button>(ResourceIds.check_in)
        // Each tap builds a complete submission for this task and hands it to saveAndSync before
        // closing. The timestamp is in whole seconds by integer division, so 12,345 ms becomes 12.
        checkinButton.setOnClickListener {
            val taskSubmission = JsonBuilder()
            taskSubmission.put("challenge_task_id", challengeTask.id)
            taskSubmission.put("is_complete", true)
            taskSubmission.put("timestamp", Date().time / 1000)
            val json = taskSubmission.build()
            val challSubmission = ChallengeSubmission(json)
            presenter.saveAndSync(challSubmission)
            finish()
        }
    }

    override fun initViews() {
        distanceView = findViewById(ResourceIds.distance)
        val checkinButton = findViewById<Button>(ResourceIds.check_in)
        // Starts disabled and half transparent until updateDistance finds the device within the
        // radius.
        checkinButton.setEnabled(false)
        checkinButton.alpha = 0.5f
    }

    override fun refresh() {
        if (challenge.hasCover()) {
            // The first cover item becomes the background; the cast requires it to be a String.
            themer.loadBackgroundImage(contentView, challenge.cover.items.get(0) as String)
        } else {
            themer.styleGradientCard(contentView)
        }
        val checkinButton = findViewById<Button>(ResourceIds.check_in)
        themer.styleButtonsPlain(Arrays.asList<Button>(checkinButton))
        themer.styleSecondaryTexts(Arrays.asList<TextView>(distanceView!!), ArrayList<Button>())


        // The location icon is tinted with the theme's icon color and inset by 16 dp, converted to
        // pixels, inside the circular task image.
        icon = ImageUtils.getTintedBitmap(this@ChallengeTaskGpsCheckinModalActivity, io.aida.plato.app.R.drawable.location_black_filled, themer.iconColor())
        iconDrawable = InsetDrawable(BitmapDrawable(resources, icon), ImageUtils.dpToPx(this@ChallengeTaskGpsCheckinModalActivity, 16))
        val taskImage = findViewById<CircleImageView>(ResourceIds.task_image)
        taskImage.setImageDrawable(iconDrawable)
        taskImage.setBorderColor(themer.whiteColor())

        distanceView!!.setTextColor(themer.whiteColor())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras and the feature_id, challenge_task and challenge strings are required; each
        // !! throws when one is missing.
        val extras = intent.extras!!
        this.featureId = extras.getString("feature_id")!!
        this.challengeTask = ChallengeTask(JsonParser.parseObject(extras.getString("challenge_task")!!))
        this.challenge = Challenge(JsonParser.parseObject(extras.getString("challenge")!!))
        this.locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        this.presenter = ChallengeTaskRepository(this, featureId, challenge.identity, level)
        hideActionButton()
        // Only recomputes the distance; status and provider changes are ignored.
        this.locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                updateDistance(location.latitude, location.longitude)
            }
            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        // initViews must run before refresh, which reads distanceView with !!.
        initViews()
        refresh()
    }

    /**
     * The request goes through the handler so that onStop can cancel it if the screen stops within
     * that second.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // request location after 1 second
        handler.postDelayed(requestLocationRunnable, 1000L)
    }

    override fun onRestart() {
        super.onRestart()
        // onStop removed the updates, so coming back, including from the settings screen opened by
        // the GPS dialog, requests permission and updates again.
        requestLocationPermission()
    }

    override fun onStop() {
        // Cancels a permission request that is still pending and stops GPS updates while the
        // screen is not visible.
        handler.removeCallbacks(requestLocationRunnable)
        this.locationManager.removeUpdates(locationListener)
        super.onStop()
    }


    override val layoutResId: Int get() {
        return io.aida.plato.app.R.layout.challenge_task_gps
    }

    override val modalTitle: String get() {
        return challengeTask.title
    }

}
