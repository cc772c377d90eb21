package io.aida.plato.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils

import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso

import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.Action
import io.aida.plato.util.Fonts
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.SafeExecutor
import io.aida.plato.util.StringUtils
import io.aida.plato.util.images.ImageTarget

import n.d.b_2

import java.util.Arrays

import org.json.JSONObject

class ColorTheme {

    private var level: Level? = null
    private val context: Context

    lateinit var settings: ThemeColors
        private set

    constructor(context: Context, level: Level) {

        this.context = context
        this.level = level

        loadSettings()
    }

    /**
     * Without a level, settings come from an empty JSONObject and loadSettings must not be called.
     */
    constructor(context: Context) {

        this.context = context
        this.settings = ThemeColors(JSONObject())
    }

    /**
     * Private function utilized for parsing a short hex color code to its full length version.
     * For instance, #f0f, the shorthand for #ff00ff, will be converted and returned.
     * @param hexString the string to be parsed
     * @return the full version of the color code.
     */
    private fun expandShortHex(hexString: String): String {

        // The length of 4 counts the '#', so only "#rgb" is expanded. "#rgba", "#rrggbb" and any
        // other length pass through unchanged.
        var hexString = hexString
        if (hexString.length == 4) {
            hexString = (hexString.substring(0, 1) + hexString.substring(1, 2) +
                    hexString.substring(1, 2) + hexString.substring(2, 3) + hexString.substring(2, 3) +
                    hexString.substring(3, 4) + hexString.substring(3, 4))
        }
        return hexString
    }

    private fun background1Color(): Int {

        return parseColor(settings.background1Color)
    }

    private fun gradientEnd(): Int {

        return parseColor(settings.background2Color)
    }

    fun toolbarColor(): Int {

        return parseColor(settings.primaryDarkColor)
    }

    fun accentColor(): Int {

        return parseColor(settings.secondaryColor)
    }

    fun titleColor(): Int {

        // With event home enabled, the title uses primaryColor. Otherwise it uses tabColor.
        return if (AppConfig.instance.isEventHomeEnabled()) parseColor(settings.primaryColor) else parseColor(settings.tabColor)
    }

    fun subtitleColor(): Int {

        return parseColor(settings.textBackgroundColor)
    }

    fun linkColor(): Int {

        return parseColor(settings.textPrimaryColor)
    }

    fun iconColor(): Int {

        return parseColor(settings.textSecondaryColor)
    }

    fun secondaryColor(): Int {

        return parseColor(settings.textTabColor)
    }

    fun tabIndicatorColor(): Int {

        // The source setting switches on the same event-home flag as titleColor.
        return if (AppConfig.instance.isEventHomeEnabled()) parseColor(settings.textSecondaryColor) else parseColor(settings.tabTextColor)
    }

    fun overlayColor(): Int {

        // The alpha comes first in this format. 0xaa is 170 of 255, about 67% black.
        return parseColor("#aa000000")
    }

    fun transparentColor(): Int {

        // The alpha is zero, so the color is fully transparent. It is identical to clearColor.
        return parseColor("#00000000")
    }

    fun clearColor(): Int {

        return parseColor("#00000000")
    }

    fun darkOverlayColor(): Int {

        // 0xdd is 221 of 255, about 87% black.
        return parseColor("#dd000000")
    }

    fun shadowColor(): Int {

        // 0x88 is 136 of 255, about 53% black.
        return parseColor("#88000000")
    }

    fun facebookColor(): Int {

        return parseColor("#3b5998")
    }

    fun greenColor(): Int {

        return parseColor("#00CC00")
    }

    fun redColor(): Int {

        return parseColor("#e53935")
    }

    fun orangeColor(): Int {

        return parseColor("#ffa726")
    }

    fun pinkColor(): Int {

        return parseColor("#ec407a")
    }

    fun whiteColor(): Int {

        return parseColor("#FFFFFF")
    }

    fun errorRed(): Int {

        return parseColor("#e74c3c")
    }

    fun successGreen(): Int {

        return parseColor("#27ae60")
    }

    fun lightGray(): Int {

        return parseColor("#EEEEEE")
    }

    fun grey(): Int {

        return parseColor("#757575")
    }

    fun lightGrayColor(): Int {

        return parseColor("#F1F1F1")
    }

    fun cardColorValue(): Int {

        return parseColor(settings.cardColor)
    }

    fun applyPrimaryCard(card: View) {

        // This is an exact class match. A subclass of CardView falls to setBackgroundColor instead
        // of setCardBackgroundColor.
        if (card::class.java == CardView::class.java){
            (card as CardView).setCardBackgroundColor(this.fallbackColor())
        } else {
            card.setBackgroundColor(this.fallbackColor())
        }
    }

    fun applySecondaryStyle(secondary: View, list: List<TextView>) {

        secondary.setBackgroundColor(this.secondaryColor())
        for (tv in list) {
            tv.setTypeface(this.regularTypeface)
            tv.setTextColor(this.accentColor())
            tv.setHintTextColor(this.accentColor())
        }
    }

    /**
     * A missing '#' is added before expanding, so "f0f" becomes "#f0f" and then "#ff00ff". On any
     * parse failure the exception is logged through b_2.d and the theme's primary color is
     * returned instead.
     */
    fun parseColor(colorString: String): Int {

        try {

            return if (colorString.startsWith("#")) Color.parseColor(expandShortHex(colorString)) else Color.parseColor(expandShortHex("#$colorString"))
        }
        catch (e: Exception){

            b_2.d(e)
        }

        return fallbackColor()
    }


    /**
     * This resolves settings.primaryColor through parseColor, which is also where parse failures
     * end up.
     */
    fun fallbackColor(): Int {

        return parseColor(this.settings.primaryColor)
    }

    /**
     * Loads the theme colors of the level's current organisation,
     * falling back to empty defaults.
     */
    fun loadSettings() {

        // level must be non-null here. The context-only constructor leaves it null, so calling
        // this on such an instance throws.
        val repository = level!!.createDatabase(context)

        // The organisation's colors are used only when isStoreEmpty() is true. Otherwise every
        // setting comes from an empty JSONObject.
        settings = if (repository.isStoreEmpty()) {

            repository.currentOrganisation.themeColors()

        } else {

            ThemeColors(JSONObject())
        }
    }

    /**
     * A typeface is fetched from Fonts on every access, and nothing is cached here.
     */
    protected val regularTypeface: Typeface
        get() {

            return Fonts.robotoRegular(context)
        }

    protected val boldTypeface: Typeface
        get() {

            return Fonts.robotoBold(context)
        }

    fun applyCardBackground(card: View) {

        // Same exact-class rule as applyPrimaryCard. CardView subclasses get a plain background
        // color.
        if (card::class.java == CardView::class.java){
            (card as CardView).setCardBackgroundColor(this.cardColorValue())
        } else {
            card.setBackgroundColor(this.cardColorValue())
        }
    }

    /**
     * Builds [count] colors whose hues spread around the complement of [baseColor], sorted.
     */
    fun generatePalette(baseColor: Int, count: Int): IntArray {

        // The hue is rotated to its complement, for example 30 becomes 210. Odd i steps below and
        // even i steps above: 205, 220, 195, 230 for a count of 4.
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(baseColor, hsl)
        hsl[0] = (hsl[0] + 180) % 360

        // A count of 0 gives an empty array, and a negative count throws when the array is
        // allocated.
        val palette = IntArray(count)
        for (i in 1..count) {
            val hue = if (i % 2 == 0) {
                hsl[0] + i * 5
            } else {
                hsl[0] + i * -5
            }

            // Saturation 0.85 and lightness 0.5 are fixed, so only the hue differs between
            // entries.
            palette[i - 1] = ColorUtils.HSLToColor(floatArrayOf(hue, 0.85f, 0.5f))
        }

        // This orders the packed ARGB ints numerically, not by hue, so the i-based order is lost.
        Arrays.sort(palette)

        return palette
    }

    fun styleAccentText(view: TextView) {

        // Both gradient stops are the accent color, so the fill is solid.
        val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(this.accentColor(), this.accentColor()))
        drawable.cornerRadius = R.dimen.quarteru.toFloat()
        drawable.setStroke(2, this.accentColor())
        view.background = drawable

        view.typeface = this.regularTypeface
        view.setTextColor(this.secondaryColor())
        view.setHintTextColor(this.accentColor())
    }

    fun styleCard(card: View, list: List<TextView>, boldList: List<TextView>) {

        this.applyCardBackground(card)
        this.styleLinkTexts(list, boldList)
    }

    fun stylePrimaryCard(card: View, list: List<TextView>, boldList: List<TextView>) {

        this.applyPrimaryCard(card)
        this.styleGreyTexts(list, boldList)
    }

    fun applyBackgroundTexts(list: List<TextView>) {

        for (tv in list) {
            tv.setBackgroundColor(this.cardColorValue())
        }

        this.styleLinks(list)
    }

    fun styleBackgroundTexts(list: List<TextView>) {

        for (tv in list) {

            // The plain background color is replaced a few lines later by the drawable.
            tv.setBackgroundColor(this.cardColorValue())

            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            // Eight values give an x and y radius for each of the four corners, in pixels.
            drawable.cornerRadii = floatArrayOf(8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f)
            drawable.setColor(this.cardColorValue())
            drawable.setStroke(3, ImageUtils.adjustAlpha(this.linkColor(), 0.3f))

            // 16 dp is converted to pixels for the current density before it is used as padding on
            // all sides.
            val padding = ImageUtils.dpToPx(this.context, 16)
            tv.setPadding(padding, padding, padding, padding)
            tv.background = drawable
        }

        this.styleLinks(list)
    }

    fun styleLinkTexts(list: List<TextView>, boldList: List<TextView>) {

        for (tv in list) {
            tv.typeface = this.regularTypeface
            tv.setTextColor(this.linkColor())
            tv.setHintTextColor(this.linkColor())
            // Only this later hint color, at half alpha, stays in effect.
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.linkColor(), 0.5f))
            tv.setLinkTextColor(this.linkColor())
        }

        for (tv in boldList) {
            tv.typeface = this.boldTypeface
            tv.setTextColor(this.linkColor())
            tv.setHintTextColor(this.linkColor())
            // As above, the half-alpha hint color is the one that stays.
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.linkColor(), 0.5f))
            tv.setLinkTextColor(this.linkColor())
        }
    }

    fun styleSecondaryTexts(list: List<TextView>, boldList: List<TextView>) {

        for (tv in list) {
            tv.typeface = this.regularTypeface
            tv.setTextColor(this.secondaryColor())
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.secondaryColor(), 0.5f))
        }

        for (tv in boldList) {

            tv.typeface = this.boldTypeface
            tv.setTextColor(this.secondaryColor())
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.secondaryColor(), 0.5f))
        }
    }

    fun styleSubtitleTexts(list: List<TextView>, boldList: List<TextView>) {

        for (tv in list) {
            tv.typeface = this.regularTypeface
            tv.setTextColor(this.subtitleColor())
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.subtitleColor(), 0.5f))
        }

        for (tv in boldList) {

            tv.typeface = this.boldTypeface
            tv.setTextColor(this.subtitleColor())
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.subtitleColor(), 0.5f))
        }
    }

    fun styleGreyTexts(list: List<TextView>, boldList: List<TextView>) {

        for (tv in list) {

            tv.typeface = this.regularTypeface
            tv.setTextColor(this.iconColor())
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.iconColor(), 0.5f))
        }

        for (tv in boldList) {

            tv.typeface = this.boldTypeface
            tv.setTextColor(this.iconColor())
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.iconColor(), 0.5f))
        }
    }

    fun styleOutlinedText(view: TextView) {

        val drawable = GradientDrawable()
        drawable.cornerRadius = R.dimen.quarteru.toFloat()
        drawable.setStroke(2, this.linkColor())
        view.background = drawable
        view.typeface = this.regularTypeface
        view.setTextColor(this.linkColor())
        view.setHintTextColor(this.linkColor())
    }

    fun styleOutlinedTextDark(view: TextView) {

        val drawable = GradientDrawable()
        drawable.cornerRadius = R.dimen.quarteru.toFloat()
        drawable.setStroke(2, this.fallbackColor())
        view.background = drawable
        view.typeface = this.regularTypeface
        view.setTextColor(this.fallbackColor())
        view.setHintTextColor(this.fallbackColor())
    }

    fun styleAccentButtons(buttons: List<Button>) {

        for (btn in buttons) {

            btn.typeface = this.boldTypeface
            btn.setTextColor(this.secondaryColor())
            // Both stops are the same, so the fill is a solid accent color with a matching 2 px
            // border.
            val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(this.accentColor(), this.accentColor()))
            drawable.cornerRadii = floatArrayOf(16f, 16f, 16f, 16f, 16f, 16f, 16f, 16f)
            drawable.setStroke(2, this.accentColor())

            val padding = ImageUtils.dpToPx(context, 16)
            btn.setPadding(padding, padding, padding, padding)
            btn.background = drawable
        }
    }

    fun setTextsColor(textViews: List<TextView>, textColor: Int) {

        // Every view is set bold regardless of its current typeface.
        textViews.forEach {tv ->

            tv.typeface = this.boldTypeface
            tv.setTextColor(textColor)
        }
    }

    fun styleBoldButtons(buttons: List<View>) {

        for (btn in buttons) {

            // Button is itself a TextView, so a Button passes both checks and gets the same
            // typeface and color twice.
            if (btn is Button) {
                btn.typeface = this.boldTypeface
                btn.setTextColor(this.secondaryColor())
            }
            if (btn is TextView) {
                btn.typeface = this.boldTypeface
                btn.setTextColor(this.secondaryColor())
            }
            // Every view in the list gets the rounded accent background, whether or not it is a
            // TextView.
            val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(this.accentColor(), this.accentColor()))
            drawable.cornerRadius = R.dimen.twentysix.toFloat()
            drawable.setStroke(2, this.accentColor())
            btn.background = drawable
        }
    }

    fun styleButtonsPlain(buttons: List<Button>) {

        for (btn in buttons) {

            btn.typeface = this.regularTypeface
            btn.setTextColor(this.secondaryColor())
            btn.setBackgroundColor(this.accentColor())
        }
    }

    fun styleButtonGroup(buttons: List<Button>) {

        for (btn in buttons) {

            btn.typeface = this.regularTypeface
            btn.setTextColor(this.iconColor())
            btn.setBackgroundColor(this.fallbackColor())
        }
    }

    fun styleLinks(list: List<TextView>) {

        for (tv in list) {

            tv.typeface = this.regularTypeface
            tv.setTextColor(this.linkColor())
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.linkColor(), 0.5f))
            tv.setLinkTextColor(this.linkColor())
        }
    }

    fun styleTextForBackground(backgroundColor: Int, list: List<TextView>, boldList: List<TextView>) {

        val textColor: Int
        // Luminance runs from 0 to 1. At 0.5 or below the text is white, and above it the text is
        // near-black #212121.
        textColor = if (ColorUtils.calculateLuminance(backgroundColor) <= 0.5) {
            this.whiteColor()
        } else {
            parseColor("#212121")
        }

        for (tv in list) {
            tv.typeface = this.regularTypeface
            tv.setTextColor(textColor)
            tv.setHintTextColor(ImageUtils.adjustAlpha(textColor, 0.5f))
        }

        for (tv in boldList) {

            tv.typeface = this.boldTypeface
            tv.setTextColor(textColor)
            tv.setHintTextColor(ImageUtils.adjustAlpha(textColor, 0.5f))
        }
    }

    fun styleGradientCard(card: View) {

        val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(this.background1Color(), this.gradientEnd()))

        drawable.cornerRadius = 0f
        card.background = drawable

        // The image is requested only for a valid URL and only when event home is off. Until it
        // arrives, the gradient shows.
        if (StringUtils.isValid(settings.backgroundImageUrl) && !AppConfig.instance.isEventHomeEnabled()) {

            this.loadBackgroundImage(card, settings.backgroundImageUrl)
        }
    }

    fun styleCardWithText(card: View, list: List<TextView>, boldList: List<TextView>) {

        this.styleGradientCard(card)
        this.styleSubtitleTexts(list, boldList)
    }

    fun applySecondaryBackground(secondary: View) {

        secondary.setBackgroundColor(this.accentColor())
    }

    fun styleSecondaryWithText(secondary: View, list: List<TextView>, boldList: List<TextView>) {

        this.applySecondaryBackground(secondary)
        this.styleSecondaryTexts(list, boldList)
    }

    fun loadBackgroundImage(card: View, imageUrl: String?) {

        val target = object : ImageTarget() {

            // The loaded bitmap replaces whatever background the card had, including the gradient
            // from styleGradientCard.
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {

                SafeExecutor.runSafely(object : Action {

                    override fun onReady() {

                        card.setBackground(BitmapDrawable(context.getResources(), bitmap))
                    }
                })
            }

            // On failure nothing changes, so the card keeps its previous background.
            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

            }
        }

        SafeExecutor.runSafely(object : Action {

            override fun onReady() {

                // Picasso's resize needs at least one positive dimension, so the card has to be
                // measured before this runs.
                val request = Picasso.get().load(imageUrl)
                request.resize(card.width, card.height)
                request.a()
                request.into(target)
            }
        })
    }

    fun styleTabLayout(tabLayout: TabLayout) {

        Fonts.styleTabs(tabLayout, regularTypeface, this.tabIndicatorColor())
    }

    fun styleBorderWithBackground(views: List<View>, background: Int, borderColor: Int) {
        for (view in views) {
            val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(background, background))
            drawable.cornerRadius = R.dimen.twentysix.toFloat()
            drawable.setStroke(2, borderColor)
            view.background = drawable
        }
    }

    fun styleButtonsPrimary(buttons: List<View>, background: Int, textColor: Int, borderColor: Int) {
        for (view in buttons) {
            if (view is Button) {
                view.typeface = this.boldTypeface
                view.setTextColor(textColor)
            }

            val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(background, background))
            drawable.cornerRadius = R.dimen.twentysix.toFloat()
            // The border is 6 px here, thicker than the 2 px used by styleBorderWithBackground.
            drawable.setStroke(6, borderColor)
            view.background = drawable
        }
    }

    fun styleStrokedViews(backgroundColor: Int, list: List<View>) {

        for (view in list) {

            // No fill color is set, so only the stroke is drawn. backgroundColor is used only for
            // that stroke, at 30% alpha.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadii = floatArrayOf(8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f)
            drawable.setStroke(3, ImageUtils.adjustAlpha(backgroundColor, 0.3f))

            view.background = drawable
        }
    }

    fun styleStrokedViewsThick(backgroundColor: Int, list: List<View>) {
        for (view in list) {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadii = floatArrayOf(8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f)
            // This is twice the stroke width and twice the alpha of styleStrokedViews: 6 px at
            // 60%.
            drawable.setStroke(6, ImageUtils.adjustAlpha(backgroundColor, 0.6f))
            view.background = drawable
        }
    }

    fun setTextColorIfValid(textViews: List<TextView>, color: String) {
        for (tv in textViews) {
            // The bold typeface is applied even when color is not valid. In that case the text
            // color is left unchanged.
            tv.typeface = this.boldTypeface
            if (StringUtils.isValid(color)) {
                tv.setTextColor(parseColor(color))
            }
        }
    }
}
