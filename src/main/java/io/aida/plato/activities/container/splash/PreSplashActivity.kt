/*
 * Prepares a level before its splash screen. It shows a themed loading card with the app's name
 * and icon, then runs a chain of asynchronous steps: a user check, the storage permission request,
 * the organisation file download, the media download, and finally ContainerSplashActivity. While
 * the chain runs, a timer-driven progress value creeps toward 90, and only full success sets it to
 * 100. Any failure in the chain calls showError, which stops the ticker, resets progress and shows
 * a retry button that restarts the whole chain. progressValue and progressHandler are shared by
 * the ticker, showError and the success path.
 */
package io.aida.plato.activities.container.splash

import android.Manifest
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.squareup.picasso.Picasso
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.activities.splash.MediaDownloadTask
import io.aida.plato.activities.splash.OrganisationFileDownloadTask
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.json.JsonParser
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import java.util.Arrays

class PreSplashActivity: AppCompatActivity() {
    private lateinit var appIcon: ImageView
    private lateinit var appNameView: TextView
    private lateinit var messageView: TextView
    private lateinit var retryButton: Button
    private lateinit var progressBar: MaterialProgressBar
    private lateinit var containerView: View
    private lateinit var loadingContainer: View

    private var extras: Bundle? = null
    protected var level: Level? = null
    private lateinit var themeHelper: ColorTheme
    private lateinit var appConfig: PlatoApp

    private var dataTask: OrganisationFileDownloadTask? = null
    private var preloadTask: MediaDownloadTask? = null
    /**
     * Progress percent shown on the bar, from 0 to 100.
     */
    private var progressValue = 0f
    /**
     * Holds the handler with the pending tick, so that showError and the success path can cancel
     * it.
     */
    private var progressHandler: Handler? = null
    private lateinit var translator: LocalizedStringProvider

    private fun bindViews() {
        appIcon = findViewById(R.id.app_icon)
        appNameView = findViewById(R.id.app_name)
        messageView = findViewById(R.id.message)
        retryButton = findViewById(R.id.retry)
        progressBar = findViewById(R.id.progress)
        containerView = findViewById(R.id.container)
        loadingContainer = findViewById(R.id.loading_container)
    }

    private fun setupLoadingViews() {
        themeHelper.styleGradientCard(containerView)
        themeHelper.styleCardAll(loadingContainer, Arrays.asList(appNameView, messageView), ArrayList())
        themeHelper.styleButtonsPlain(Arrays.asList(retryButton))

        // All four states map to the accent colour, so the tint does not change with state.
        val colorStateList = ColorStateList(
                arrayOf(
                        intArrayOf(android.R.attr.state_enabled), // enabled
                        intArrayOf(-android.R.attr.state_enabled), // disabled
                        intArrayOf(-android.R.attr.state_checked), // unchecked
                        intArrayOf(android.R.attr.state_pressed)  // pressed
                ),
                intArrayOf(
                        themeHelper.getAccentColor(),
                        themeHelper.getAccentColor(),
                        themeHelper.getAccentColor(),
                        themeHelper.getAccentColor()
                )
        )
        progressBar.setProgressTintList(colorStateList)
    }

    private fun showError() {
        // Dropping the pending tick here stops progress from climbing again after the reset to
        // zero.
        progressHandler?.removeCallbacksAndMessages(null)
        progressValue = 0f
        updateProgress()
        retryButton.visibility = View.VISIBLE

        val message = translator.getString("splash.message.error")
        messageView.text = message
    }

    private fun showAppInfo() {
        appNameView.text = appConfig.name
        Picasso.get().load(appConfig.storeConfig.iconUrl()).into(appIcon)
    }

    private fun updateProgress() {
        // Math.round on a Float yields an Int, so 30.5 is shown as 31.
        progressBar.progress = Math.round(progressValue)
    }

    private fun scheduleProgressTick() {
        // Each tick replaces the handler reference. Only the newest pending tick can be cancelled,
        // but that is the only one still pending.
        progressHandler = Handler()
        progressHandler?.postDelayed({
            // Go faster in the beginning
            if(progressValue < 30) {
                progressValue += 2
            } else if(progressValue < 70) {
                progressValue += 1
            } else if (progressValue < 90) {
                progressValue += 0.5f
            }

            updateProgress()
            scheduleProgressTick()
        }, 500)
    }

    private fun runStartupChecks() {
        // The ticker starts before the asynchronous checks so the bar moves while they run. Retry
        // calls this again, starting a new ticker.
        scheduleProgressTick()
        LoginGuard.ifLoggedInElse(this, level!!, Action {
            requestStoragePermission()
        }, Action {
            // Carry the default level's user over to this level before continuing
            if(level != AppConfig.defaultLevel && OrganisationRepository(this, AppConfig.defaultLevel).fetchCurrentOrganisation().isAppTypeOne()) {
                val userId = UserApi(this, AppConfig.defaultLevel).currentUser

                // The fetched user is not used here; success just continues the chain, and failure
                // shows the error state.
                UserApi(this, level!!).fetchUser(AppConfig.defaultLevel, userId!!, object : IndexedCallback<User>() {
                    override fun onSuccess(index: Int, user: User) {
                        this@PreSplashActivity.requestStoragePermission()
                    }

                    override fun onFailure(index: Int, errors: List<String>) {
                        this@PreSplashActivity.showError()
                    }
                })
            } else {
                requestStoragePermission()
            }
        })
    }

    /**
     * Denial shows the error state, and retry asks for the permission again.
     */
    private fun requestStoragePermission() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object: BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        // The media download is created and started only after the organisation
                        // file download succeeds, so the two never run at the same time.
                        dataTask = OrganisationFileDownloadTask(this@PreSplashActivity, level!!, object: LoadCallback<Boolean>() {
                            override fun onSuccess(data: Boolean) {
                                preloadTask = MediaDownloadTask(this@PreSplashActivity, level!!, object: LoadCallback<Boolean>() {
                                    override fun onSuccess(data: Boolean) {
                                        progressHandler?.removeCallbacksAndMessages(null)
                                        progressValue = 100f
                                        updateProgress()

                                        // The level goes along as JSON under "level", the key
                                        // ContainerSplashActivity reads. finish removes this
                                        // screen from the back stack.
                                        val intent = Intent(this@PreSplashActivity, ContainerSplashActivity::class.java)
                                        val builder = IntentBuilder(intent)
                                        builder.putString("level", level!!.toJson())
                                        builder.build()
                                        startActivity(intent)
                                        finish()
                                    }

                                    override fun onFailure(errors: List<String>) {
                                        this@PreSplashActivity.showError()
                                    }
                                })
                                preloadTask!!.execute(0)
                            }

                            override fun onFailure(errors: List<String>) {
                                showError()
                            }
                        })
                        dataTask!!.execute(0)
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        super.onPermissionDenied(response)
                        showError()
                    }
                }).check()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = this.intent
        extras = intent.extras
        level = Level.factory.fromJson(JsonParser.parseObject(extras!!.getString("level")!!))
        translator = LocalizedStringProvider(this, level!!)

        if(level == null) {
            throw RuntimeException("Cannot work without a level")
        }

        // appConfig must be set before showAppInfo reads its name and icon.
        appConfig = OrganisationRepository(this, level!!).fetchCurrentOrganisation()
        themeHelper = ColorTheme(this, level!!)

        setContentView(R.layout.container_pre_splash)

        // The views are lateinit, so bindViews must run before styling, showAppInfo or the retry
        // listener touch them, or an UninitializedPropertyAccessException is thrown.
        bindViews()
        setupLoadingViews()
        showAppInfo()
        runStartupChecks()

        // Retry hides itself, shows the wait message and restarts the full chain. Progress starts
        // again from 0 because showError reset it.
        retryButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                retryButton.visibility = View.GONE
                val message = translator.getString("splash.message.wait")
                messageView.text = message
                runStartupChecks()
            }
        })
    }
}
