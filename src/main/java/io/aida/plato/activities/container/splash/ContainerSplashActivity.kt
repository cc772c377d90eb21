/*
 * Shows the splash screen for one level and then hands control to the splash router. The level
 * arrives as JSON in the "level" intent extra, and the organisation config for that level decides
 * whether a static image, a GIF, or both are shown from the level's content directory. A GIF plays
 * once, and the routing delay grows to cover it. Errors while resolving the directory or reading
 * the GIF are sent to Sentry, and the splash carries on with whatever did load.
 */
package io.aida.plato.activities.container.splash

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.Picasso
import io.sentry.Sentry
import io.aida.plato.Level
import io.aida.plato.activities.splash.SplashRouter
import io.aida.plato.base.ColorTheme
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.FileUtils
import io.aida.plato.util.json.JsonParser
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class ContainerSplashActivity : AppCompatActivity() {

    private var level: Level? = null
    private var contentDir: File? = null
    /**
     * Milliseconds to wait before routing. It stays 2000 unless a GIF decodes, in which case it
     * becomes the GIF's duration plus 2000; a 3500 ms GIF gives 5500.
     */
    private var splashDelay = 2000

    @Throws(IOException::class)
    private fun readFileBytes(file: File): ByteArray {
        // The buffer is sized from the file's length at call time, and readFully throws
        // EOFException, an IOException, if fewer bytes than that can be read.
        val buffer = ByteArray(file.length().toInt())
        // use closes the whole stream chain even when readFully throws.
        DataInputStream(BufferedInputStream(FileInputStream(file))).use { input ->
            input.readFully(buffer)
        }

        return buffer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        // The "level" extra must hold the level's JSON; a missing extra fails at the !! operators
        // before any null check.
        this.level = Level.factory.fromJson(JsonParser.parseObject(extras!!.getString("level")!!))
        if (this.level == null) {
            throw RuntimeException("Cannot work without a level")
        }

        val appConfig = OrganisationRepository(this, this.level!!).fetchCurrentOrganisation()
        setContentView(R.layout.splash)
        val splashGifView: GifImageView = findViewById(R.id.splash_gif)
        val splashImageView: ImageView = findViewById(R.id.splash_image)

        val containerView: View = findViewById(R.id.container)
        containerView.setBackgroundColor(ColorTheme(this).getWhiteColor())

        // Resolve the level's content directory
        try {
            // If this throws, contentDir stays null, and File(null, name) then treats the name as
            // a path on its own.
            this.contentDir = FileUtils.getLevelDirectory(this, this.level!!)
        } catch(e: IOException) {
            Sentry.capture(e)
        }

        // Check if we have an image splash
        if(appConfig.storeConfig.hasSplashImage()) {
            val fileName = appConfig.storeConfig.splashImageName()
            val file = File(this.contentDir, fileName)
            // A missing image file is skipped without error, which leaves the image view as the
            // layout defines it.
            if(file.exists()) {
                Picasso.get().load(file).into(splashImageView)
            }
        }

        // Check if we have a gif splash
        if(appConfig.storeConfig.hasSplashGif()) {
            try {
                val fileName = appConfig.storeConfig.splashGifName()
                val file = File(this.contentDir, fileName)
                val buffer = this.readFileBytes(file)
                val drawable = GifDrawable(buffer)
                splashGifView.background = drawable
                splashDelay = drawable.duration + 2000

                // hide the image view and play the gif instead
                splashImageView.visibility = View.INVISIBLE
                splashGifView.visibility = View.VISIBLE
                // A loop count of 1 plays the animation a single time, so the delay covers one
                // pass plus two seconds.
                drawable.setLoopCount(1)
                drawable.start()
            } catch(e: IOException) {
                Sentry.capture(e)
            }
        }

        // A Handler created in onCreate posts to the main looper. Routing runs once after the
        // delay, and this activity does not finish itself here.
        Handler().postDelayed({
            val step = SplashRouter.INSTANCE.stepFirstTimeDownload
            SplashRouter.INSTANCE.navigate(step, this@ContainerSplashActivity, this.level!!)

        }, splashDelay.toLong())
    }
}
