/*
 * Lets the user type an event code, look up the matching app, save it and open that event's home
 * screen. initViews sets the layout and creates the two services, initData wires the close and
 * join buttons, and refresh applies theme colours and localised text. A join runs as a chain of
 * callbacks: code lookup, then saving under the joined app's own level, then an optional lookup of
 * the signed-in user, then launch. The join button stays disabled while the chain runs and is
 * re-enabled only when it fails.
 */
package io.aida.plato.activities.nunify.container.my_events

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import io.aida.plato.AppConfig
import io.aida.plato.activities.nunify.event_home.EventHomeModalActivity
import io.aida.plato.base.OrganisationActivity
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationFeature
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ToastUtils
import java.util.Locale

class NunifyJoinEventActivity : OrganisationActivity() {

    override fun initData() {
        val close = findViewById<ImageView>(ResourceIds.close_no_toolbar)
        close.setOnClickListener {
            finish()
        }

        val join = findViewById<Button>(ResourceIds.join)
        join.setOnClickListener {
            joinEvent()
        }
    }

    /**
     * Creates the services that joinEvent uses, so it must run before the join button can be
     * pressed.
     */
    override fun initViews() {
        setTitle("Join Event")
        setContentView(R.layout.nunify_join_event)

        UserApi(this, level)
        organisationsService = OrganisationRepository(this, level)
        subOrganisationsService = OrganisationFeature(this, level.organisationId, level)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun refresh() {
        // The runtime version check is what keeps older devices off these window calls; @TargetApi
        // only tells lint that the check exists.
        if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.toolbarColor()
        }

        val main = findViewById<RelativeLayout>(ResourceIds.nunify_join_event_main)
        themer.styleCardWithText(main, emptyList(), emptyList())


        val code = findViewById<EditText>(ResourceIds.event_code)
        themer.styleBackgroundTexts(listOf(code))


        val join = findViewById<Button>(ResourceIds.join)
        themer.styleAccentButtons(listOf(join))

        val card = findViewById<CardView>(ResourceIds.container)
        val heading = findViewById<TextView>(ResourceIds.join_event_label)
        val label = findViewById<TextView>(ResourceIds.event_code_label)
        themer.styleCardAll(card, listOf(heading, label), ArrayList())

        val close = findViewById<ImageView>(ResourceIds.close_no_toolbar)
        // Assumes the close button's background is a GradientDrawable, and throws
        // ClassCastException otherwise. The cast keeps the shape and only swaps its fill colour.
        val bg = close.background as GradientDrawable
        // White at half opacity, so the close button stays visible over any card colour.
        val closeBg = ImageUtils.withAlpha(themer.whiteColor(), 0.5f)
        bg.setColor(closeBg)

        join.text = localiser.getString("join_event.labels.join")
        code.hint = localiser.getString("join_event.labels.code")
        heading.text = localiser.getString("events.labels.join_event")
        label.text = localiser.getString("join_event.message.enter_code")
    }

    private fun joinEvent() {
        val code = findViewById<EditText>(ResourceIds.event_code)
        val enteredCode = code.text.toString()
        val join = findViewById<Button>(ResourceIds.join)
        // Dims and disables the button so a second tap cannot start a parallel lookup while one is
        // in flight.
        join.alpha = 0.5f
        join.isEnabled = false
        // Uppercases with Locale.ROOT so the code is matched the same way on any device locale,
        // for example "ab12x" is sent as "AB12X".
        organisationsService.loadSubOrganisations(enteredCode.toUpperCase(Locale.ROOT), object : LoadCallback<PlatoApp>() {
            override fun onSuccess(result: PlatoApp) {
                subOrganisationsService.setItemFlag(result, false)
                // The repository is built at the found app's appSource level rather than this
                // screen's level, so the organisation is stored under the joined app.
                val eventService = OrganisationRepository(this@NunifyJoinEventActivity, result.appSource)
                eventService.saveOrganisation(result)

                // The signed-in user is read at the default level because the joined app may hold
                // no user record yet.
                val user = UserApi(this@NunifyJoinEventActivity, AppConfig.defaultLevel).currentUser
                if (user != null) {
                    val userService = UserApi(this@NunifyJoinEventActivity, result.appSource)
                    userService.fetchUser(AppConfig.defaultLevel, user, object : IndexedCallback<User>() {
                        override fun onSuccess(id: Int, fetchedUser: User) {
                            launchEventHome(result)
                        }

                        override fun onFailure(id: Int, errors: List<String>) {
                            // A 404 means the user has no record in the joined app yet, which
                            // still counts as joined. Other errors show a toast and re-enable the button.
                            if (id == 404) {
                                launchEventHome(result)
                            } else {
                                join.alpha = 1f
                                join.isEnabled = true
                                ToastUtils.showInfoToast(this@NunifyJoinEventActivity, localiser.getString("global.message.error"))
                            }
                        }
                    })
                } else {
                    // With nobody signed in there is no user record to check, so the event opens
                    // at once.
                    launchEventHome(result)
                }
            }

            override fun onFailure(result: List<String>) {
                // Re-enabled here and on a failed user lookup; otherwise the success path leaves
                // the screen through launchEventHome.
                join.alpha = 1f
                join.isEnabled = true
                ToastUtils.showInfoToast(this@NunifyJoinEventActivity, localiser.getString("join_event.message.error"))
            }

        })

    }

    /**
     * Opens the joined app's event home at its own level, with the toolbar and status bar hidden.
     * It then finishes this screen, so Back does not return to the code form.
     */
    private fun launchEventHome(app: PlatoApp) {
        val intent = Intent(this, EventHomeModalActivity::class.java)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.withLevel(app.appSource)
        intentBuilder.putExtra("hide_toolbar", true)
        intentBuilder.putExtra("hide_status_bar", true)
        // startActivity receives the same Intent object that was handed to IntentBuilder, and
        // build()'s return value is not used.
        intentBuilder.build()
        startActivity(intent)
        finish()
    }

    /**
     * Both services are assigned in initViews; touching them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var organisationsService: OrganisationRepository
    lateinit var subOrganisationsService: OrganisationFeature

}
