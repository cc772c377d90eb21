/*
 * Base activity for full-screen modal screens: a toolbar with a title, a close button and an
 * action button sits above a content frame, and each subclass inflates its layoutResId into that
 * frame. onCreate reads the hide_toolbar, hide_status_bar and no_close extras, sets up the system
 * bars, inflates the shell and wires the buttons. onPostCreate applies the theme and then calls
 * initViews and initData, and onResume sets the title from modalTitle and calls refresh. The ready
 * flag gates the action button: a tap marks the activity busy before onAction runs, and the
 * subclass must call markReady before another tap is accepted.
 */
package io.aida.plato.activities.navigation

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.flipboard.bottomsheet.BottomSheetLayout
import io.aida.plato.AppConfig
import io.aida.plato.base.BaseActivity
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ScreenLifecycle
import io.aida.plato.models.PlatoApp
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.Action
import io.aida.plato.util.Fonts
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.SafeExecutor
import java.util.Arrays

abstract class ModalActivity : BaseActivity(), ScreenLifecycle {

    private lateinit var closeButton: ImageView
    protected lateinit var actionButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var contentFrame: ViewGroup
    private lateinit var toolbar: View

    /**
     * Starts true so the first tap is accepted. markBusy sets it to false and markReady sets it
     * back to true.
     */
    private var ready = true

    protected lateinit var bottomSheet: BottomSheetLayout

    protected lateinit var dataComponent: PlatoApp

    private var hideToolbarFlag = false

    private var hideStatusBarFlag = false

    private var noCloseFlag = false

    private lateinit var closeNoToolbarButton: ImageView

    private lateinit var closeNoToolbarContainer: View

    private fun isReady(): Boolean {
        return ready
    }

    protected abstract val modalTitle: String

    protected fun getTranslations(): LocalizedStringProvider = localiser

    /** The level the hosted fragments receive as their context data. */
    protected fun getContextData(): io.aida.plato.Level = level

    protected val contentView: View
        get() = findViewById(android.R.id.content)

    protected val closeIconResId: Int
        get() = R.drawable.modal_close

    /**
     * A subclass returns -1 to leave the action image unset in applyTheme.
     */
    protected open val actionIconResId: Int
        get() = R.drawable.modal_ok

    protected abstract val layoutResId: Int

    val robotoTypeface: Typeface
        get() = Fonts.robotoRegular(this)

    protected fun hideActionButton() {
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        actionButton.visibility = View.INVISIBLE
    }

    protected fun hideCloseButton() {
        closeButton.visibility = View.INVISIBLE
    }

    protected fun hideToolbarView() {
        toolbar.visibility = View.GONE
    }

    protected fun markBusy() {
        ready = false
    }

    protected open fun dismiss() {
        // Hides the keyboard before finishing, then replaces the exit transition with a fade-in
        // and the top_to_bottom_exit animation.
        ImageUtils.hideKeyboard(this)
        finish()
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }

    fun setTitleText(titleText: String) {
        titleView.text = titleText
    }

    @TargetApi(21)
    protected fun applyTheme() {
        // The status bar colour can only be set from SDK 21 on. These flags let the window paint
        // the bar itself in the toolbar colour.
        if (AppConfig.getSdkVersion() >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.toolbarColor()
        }
        themer.styleCard(toolbar, Arrays.asList<TextView>(titleView), ArrayList())
        closeButton.setImageBitmap(ImageUtils.tintedBitmap(this, closeIconResId, themer.iconColor()))
        // This runs from onPostCreate, after the subclass's onCreate has created its fragment, so
        // the value reflects the hosted fragment.
        val actionIcon = actionIconResId
        if (actionIcon != -1) {
            actionButton.setImageBitmap(
                ImageUtils.tintedBitmap(
                    this,
                    actionIcon,
                    themer.iconColor()
                )
            )
        }

    }

    protected fun showToolbarView() {
        toolbar.visibility = View.VISIBLE
    }

    protected fun markReady() {
        ready = true
    }

    protected abstract fun onAction()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extras must be non-null or the !! throws. Each flag defaults to false.
        hideToolbarFlag = extras!!.getBoolean("hide_toolbar", false)
        hideStatusBarFlag = extras!!.getBoolean("hide_status_bar", false)
        noCloseFlag = extras!!.getBoolean("no_close", false)

        if (hideStatusBarFlag) {
            // Android 11 and later hide the bars through WindowInsetsController, wrapped in
            // SafeExecutor. Older versions set immersive fullscreen through systemUiVisibility
            // flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                SafeExecutor.runSafely(object: Action {
                    override fun execute() {
                        window.setDecorFitsSystemWindows(false)

                        window.insetsController?.let {
                            // Hide both the status bar and the navigation bar.
                            it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())

                            // Configure the behavior of the hidden system bars
                            // so they will again hide after any swipe gestures.
                            it.systemBarsBehavior =
                                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        }
                    }
                })

            } else {
                window.decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_IMMERSIVE
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
        }

        setContentView(R.layout.modal)

        // The organisation from the level's database, made available to subclasses.
        dataComponent = level.createDatabase(this).currentOrganisation
        closeButton = findViewById(R.id.close)
        closeNoToolbarButton = findViewById(R.id.close_no_toolbar)
        closeNoToolbarContainer = findViewById(R.id.close_no_toolbar_container)
        toolbar = findViewById(R.id.toolbar)
        actionButton = findViewById(R.id.action)

        titleView = findViewById(com.facebook.R.id.title)
        contentFrame = findViewById(R.id.content_frame)
        // Attaches the subclass layout directly inside the content frame.
        layoutInflater.inflate(layoutResId, contentFrame, true)
        closeButton.setOnClickListener {
            dismiss()
        }

        closeNoToolbarContainer.setOnClickListener {
            dismiss()
        }

        actionButton.setOnClickListener {
            // Taps that arrive while the activity is busy are dropped until markReady runs.
            if (isReady()) {
                markBusy()
                onAction()
            }
        }

        // Without the toolbar, a floating close container is shown instead. Its background must be
        // a GradientDrawable, and it is filled with white at half alpha.
        if (hideToolbarFlag) {
            toolbar.visibility = View.GONE
            closeNoToolbarContainer.visibility = View.VISIBLE
            (closeNoToolbarButton.background as GradientDrawable).setColor(ImageUtils.withAlpha(themer.whiteColor(), .5f))
        }

        // Checked after the toolbar flag, so no_close still hides the floating close even when
        // hide_toolbar showed it. The toolbar's own close button is not affected.
        if (noCloseFlag) {
            closeNoToolbarContainer.visibility = View.GONE
        }


    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The theme is applied here rather than in onCreate, so it sees the fragment that the
        // subclass set up.
        applyTheme()
        bottomSheet = findViewById(R.id.bottomsheet)
        initViews()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // The title is read again on every resume, so changes to modalTitle appear when the screen
        // returns.
        setTitleText(modalTitle)
        refresh()
    }
}
