/*
 * Shows a splash screen, optionally playing a splash GIF once, then after a delay either opens a
 * passed link or continues the normal start flow through SplashRouter. The delay is 2000 ms by
 * default, or the GIF's length plus 1000 ms. It is fixed in onCreate before the delayed task is
 * posted, so the GIF must load first. A link is resolved through the organisation it names and
 * opened as a task stack. Any failure there is sent to Sentry and falls back to the normal flow,
 * and onDestroy drops the pending task.
 */
package io.aida.plato.activities.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.models.AppNotification
import io.aida.plato.models.ResourceUri
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.ToastUtils
import java.io.IOException
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class SplashActivity : AppCompatActivity() {

    /**
     * For example, a 1500 ms GIF changes this to 2500 ms.
     */
    private var delayMillis = 2000

    private val handler = Handler(Looper.getMainLooper())
    private var gifDrawable: GifDrawable? = null
    private var gif_resource = 0
    private lateinit var gif_drawable: GifImageView
    private lateinit var splash_image: ImageView
    private lateinit var container: View

    private fun routeToHome() {
        SplashRouter.INSTANCE.navigate(
            SplashRouter.INSTANCE.stepFirstTimeDownload,
            this,
            AppConfig.defaultLevel
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        gif_drawable = findViewById(R.id.splash_gif)
        splash_image = findViewById(R.id.splash_image)
        container = findViewById(R.id.container)
        container.setBackgroundColor(ColorTheme(this).whiteColor())
        // getIdentifier returns 0 when no splash_gif drawable is packaged, and then the static
        // splash image stays.
        gif_resource = resources.getIdentifier("splash_gif", "drawable", packageName)
        if (gif_resource != 0) {
            try {
                gifDrawable = GifDrawable(
                    resources,
                    gif_resource
                )
                gif_drawable.background = gifDrawable
                delayMillis = gifDrawable!!.duration + 1000
                splash_image.visibility = View.INVISIBLE
                gif_drawable.visibility = View.VISIBLE
                // A loop count of 1 plays the GIF once, which matches a delay built from a single
                // run.
                gifDrawable!!.setLoopCount(1)
                gifDrawable!!.start()
            } catch (e: IOException) {
                // On a load error the default delay and the static image remain.
                ToastUtils.showInfoToast(application, "Error Loading Gif")
            }

        }
        val linkUrl = intent.extras?.getString("link_url")
        // A missing id becomes an empty string.
        val id = intent.extras?.getString("id") ?: ""
        // Opens the passed link once the splash delay is over, otherwise continues the normal start flow
        handler.postDelayed(Runnable {
            if (linkUrl != null) {
                try {
                    val resourceUri = ResourceUri(linkUrl)
                    val schemeRest = resourceUri.schemeRest
                    // The part of the link after the scheme picks the organisation, and that
                    // organisation's app source becomes the level the link opens under.
                    val jsonUrl = Level.factory.create("", "", schemeRest)
                    val organisationRepository = OrganisationRepository(this, jsonUrl)
                    val organisation = organisationRepository.currentOrganisation
                    val level = organisation.appSource
                    val intentOrgInfo =
                        AppNotification.resolveIntent(this, resourceUri, level, id, true)
                    val intents =
                        AppNotification.buildTaskStack(this, level, id, intentOrgInfo)
                    // Launches the built stack so that Back from the target leads through the
                    // stack's parents.
                    intents.startActivities()
                } catch (e: Exception) {
                    val logEntry = io.sentry.event.EventBuilder()
                    logEntry.withLevel(io.sentry.event.Event.Level.ERROR)
                    logEntry.withMessage(e.message)
                    io.sentry.Sentry.capture(logEntry.build())
                    routeToHome()
                }
            } else {
                routeToHome()
            }
        }, delayMillis.toLong())
    }

    override fun onDestroy() {
        // A null token removes every pending callback on this handler, so routing never fires
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
