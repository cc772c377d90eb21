package io.aida.plato.base.activity

import android.graphics.Typeface
import android.os.Bundle
import io.aida.plato.Level
import io.aida.plato.activities.splash.SplashRouter
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.models.PlatoApp
import io.aida.plato.util.Fonts

/**
 * Base of the sign-in screens. After the common set-up (level, theme, strings) onCreate calls
 * initViews (which sets the layout and finds the views), then applyStyling, then setupListeners;
 * each hook is also reachable under the other names the screens use (setupViews; applyStyles,
 * applyTheme; bindListeners, setListeners). A finished sign-in goes on with the start flow
 * (continueToApp), which next asks for the terms, then the profile, then opens the home screen.
 */
abstract class BaseActivity : io.aida.plato.base.BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        applyStyling()
        setupListeners()
    }

    open fun initViews() {
        setupViews()
    }

    open fun setupViews() {
    }

    open fun applyStyling() {
        applyStyles()
    }

    open fun applyStyles() {
        applyTheme()
    }

    open fun applyTheme() {
    }

    open fun setupListeners() {
        bindListeners()
    }

    open fun bindListeners() {
        setListeners()
    }

    open fun setListeners() {
    }

    /** The level the screen signs in to. */
    val session: Level
        get() = level

    @get:JvmName("userLevel")
    val user: Level
        get() = level

    fun appInfo(): Level = level

    fun getStrings(): LocalizedStringProvider = localiser

    fun getTranslator(): LocalizedStringProvider = localiser

    val labels: LocalizedStringProvider
        get() = localiser

    fun labels(): LocalizedStringProvider = localiser

    val localizedStrings: LocalizedStringProvider
        get() = localiser

    val appTheme: ColorTheme
        get() = themer

    fun appTheme(): ColorTheme = themer

    @get:JvmName("appColorTheme")
    val theme: ColorTheme
        get() = themer

    val iconFont: Typeface
        get() = Fonts.robotoRegular(this)

    fun appTypeface(): Typeface = Fonts.robotoRegular(this)

    fun getTypeface(): Typeface = Fonts.robotoRegular(this)

    /** The organisation of the level. */
    fun getAppConfig(): PlatoApp = level.createDatabase(this).getCurrentOrganisation()

    fun appData(): PlatoApp = getAppConfig()

    fun getCurrentApp(): PlatoApp = getAppConfig()

    /** Goes on with the start flow after signing in (or skipping it) and closes this screen. */
    fun continueToApp() {
        SplashRouter.INSTANCE.navigate(SplashRouter.INSTANCE.getStepTerms(), this, level)
        finish()
    }

    fun onLoginCompleted() = continueToApp()

    fun proceedAfterLogin() = continueToApp()

    fun skipLogin() = continueToApp()
}
