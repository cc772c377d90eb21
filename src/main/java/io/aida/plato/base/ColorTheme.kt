/*
 * Turns an organisation's theme colour strings into Android colour ints and applies them to views,
 * text views, buttons, cards and tab layouts, using Roboto typefaces and GradientDrawables. The
 * colour strings sit in the settings object, which loadSettings reads from the level's database.
 * Each colour accessor parses its string again through parseColor on every call, so nothing is
 * cached and a new settings object takes effect on the next call. A string that fails to parse
 * falls back to the primary colour, then to black. The styling methods combine these accessors,
 * and the lower half of the class maps many alternative names onto a few of them.
 */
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

import io.sentry.Sentry

import java.util.Arrays

import org.json.JSONObject

class ColorTheme {

    /**
     * Stays null when the context-only constructor is used; loadSettings dereferences it with !!,
     * so only instances built with a Level can load or reload settings.
     */
    private var level: Level? = null
    private val context: Context

    /**
     * Read publicly but set only inside the class; both constructors assign it before returning,
     * so the lateinit is never read unset.
     */
    lateinit var settings: ThemeColors
        private set

    /**
     * Reads the theme from the level's database during construction, so that database must be
     * usable at this point.
     */
    constructor(context: Context, level: Level) {

        this.context = context
        this.level = level

        loadSettings()
    }

    /**
     * Builds settings from an empty JSONObject and leaves level null, so calling reload or
     * loadSettings on this instance throws a NullPointerException.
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

        var hexString = hexString
        // The length of 4 counts the '#', so only three-digit forms such as "#f0f" are doubled
        // digit by digit. Six- and eight-digit forms like "#3b5998" or "#aa000000", and every
        // other length, pass through unchanged for Color.parseColor to accept or reject.
        if (hexString.length == 4) {
            hexString = (hexString.substring(0, 1) + hexString.substring(1, 2) +
                    hexString.substring(1, 2) + hexString.substring(2, 3) + hexString.substring(2, 3) +
                    hexString.substring(3, 4) + hexString.substring(3, 4))
        }
        return hexString
    }

    /**
     * Top and bottom stops of the screen gradient built in styleGradientCard; backgroundColor()
     * exposes only the top one.
     */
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

        // The AppConfig flag is checked on every call: primaryColor is used when event home is
        // enabled, tabColor otherwise, so toggling the flag changes the result without a reload.
        return if (AppConfig.isEventHomeEnabled()) parseColor(settings.primaryColor) else parseColor(settings.tabColor)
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

        // Uses the same flag: textSecondaryColor with event home enabled, otherwise textTabColor,
        // which makes it equal to secondaryColor().
        return if (AppConfig.isEventHomeEnabled()) parseColor(settings.textSecondaryColor) else parseColor(settings.textTabColor)
    }

    /**
     * The fixed colours below do not depend on the theme. In eight-digit strings the first two hex
     * digits are alpha, so "#aa000000" is black with alpha 0xaa, and "#00000000" (transparent and
     * clear) is fully transparent.
     */
    fun overlayColor(): Int {

        return parseColor("#aa000000")
    }

    fun transparentColor(): Int {

        return parseColor("#00000000")
    }

    fun clearColor(): Int {

        return parseColor("#00000000")
    }

    fun darkOverlayColor(): Int {

        return parseColor("#dd000000")
    }

    fun shadowColor(): Int {

        return parseColor("#88000000")
    }

    /**
     * Fixed brand and status colours, identical for every organisation.
     */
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

        // Compares exact classes instead of using `is`. Only a plain CardView gets
        // setCardBackgroundColor. A CardView subclass, like any other view, takes the else branch,
        // and setBackgroundColor replaces its background drawable with a flat colour.
        if (card::class.java == CardView::class.java){
            (card as CardView).setCardBackgroundColor(this.fallbackColor())
        } else {
            card.setBackgroundColor(this.fallbackColor())
        }
    }

    fun applySecondaryStyle(secondary: View, list: List<TextView>) {

        // The container takes textTabColor (secondaryColor()), while its texts take the settings
        // field secondaryColor (accentColor()). The two accessors read different fields.
        secondary.setBackgroundColor(this.secondaryColor())
        for (tv in list) {
            tv.setTypeface(this.regularTypeface)
            tv.setTextColor(this.accentColor())
            tv.setHintTextColor(this.accentColor())
        }
    }

    /**
     * A missing '#' is added before expanding, so "f0f" becomes "#f0f" and then "#ff00ff". On any
     * parse failure the exception is logged through Sentry.capture and the theme's primary color is
     * returned instead, or black when the primary color cannot be parsed either.
     */
    fun parseColor(colorString: String): Int {

        try {

            // A string without '#' gets one prepended before expansion, so "3b5998" is parsed as
            // "#3b5998". Colour names accepted by Color.parseColor also succeed.
            return if (colorString.startsWith("#")) Color.parseColor(expandShortHex(colorString)) else Color.parseColor(expandShortHex("#$colorString"))
        }
        catch (e: Exception){

            // The exception is reported and swallowed, so callers always receive a colour int and
            // never an exception.
            Sentry.capture(e)
        }

        // The comparison ends the recursion. fallbackColor calls parseColor(primaryColor), and if
        // that string fails too, colorString equals primaryColor and black is returned. Any other
        // failing field that holds the same string as primaryColor also yields black directly.
        return if (colorString == this.settings.primaryColor) Color.BLACK else fallbackColor()
    }


    /**
     * The parsed primary colour. It serves as the background for primary cards, the outline and
     * text of styleOutlinedTextDark, and the button-group background.
     */
    fun fallbackColor(): Int {

        return parseColor(this.settings.primaryColor)
    }

    /**
     * Loads the theme colors of the level's current organisation,
     * falling back to empty defaults.
     */
    fun loadSettings() {

        // Requires the Level-taking constructor; with a null level this throws before settings
        // change.
        val repository = level!!.createDatabase(context)

        // The whole settings object is replaced. Views styled earlier keep their colours until
        // they are styled again.
        settings = if (repository.isStoreEmpty()) {

            repository.currentOrganisation.getTheme()

        } else {

            ThemeColors(JSONObject())
        }
    }

    /**
     * A getter that calls Fonts on every access, using the stored context.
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

        // The HSL array is hue in degrees, then saturation and lightness; adding 180 modulo 360
        // moves to the complementary hue, so a base hue of 30 becomes 210.
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(baseColor, hsl)
        hsl[0] = (hsl[0] + 180) % 360

        val palette = IntArray(count)
        // Odd i steps below the complement and even i above it, by 5 degrees times i. With a
        // complement of 210 and count 4, the hues are 205, 220, 195 and 230. The base colour's
        // saturation and lightness are dropped, and each entry uses 0.85 and 0.5. A count of 0
        // gives an empty array; a negative count makes IntArray throw NegativeArraySizeException.
        for (i in 1..count) {
            val hue = if (i % 2 == 0) {
                hsl[0] + i * 5
            } else {
                hsl[0] + i * -5
            }

            palette[i - 1] = ColorUtils.HSLToColor(floatArrayOf(hue, 0.85f, 0.5f))
        }

        // Every entry is opaque, so the alpha bytes match and the signed Int sort orders by the
        // RGB bits, red first, then green, then blue. The result is not in hue order or generation
        // order.
        Arrays.sort(palette)

        return palette
    }

    fun styleAccentText(view: TextView) {

        // A two-stop gradient with the same colour twice is a solid fill. The corner radius comes
        // from the quarteru dimension, and the stroke is 2 px in the accent colour.
        val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(this.accentColor(), this.accentColor()))
        drawable.cornerRadius = context.resources.getDimension(R.dimen.quarteru)
        drawable.setStroke(2, this.accentColor())
        view.background = drawable

        view.typeface = this.regularTypeface
        // The text uses textTabColor (secondaryColor()) on the accent fill; only the hint uses the
        // accent colour itself.
        view.setTextColor(this.secondaryColor())
        view.setHintTextColor(this.accentColor())
    }

    fun styleCard(card: View, list: List<TextView>, boldList: List<TextView>) {

        // Card-colour background with link-coloured texts. Most of the card aliases further down
        // end here.
        this.applyCardBackground(card)
        this.styleLinkTexts(list, boldList)
    }

    fun stylePrimaryCard(card: View, list: List<TextView>, boldList: List<TextView>) {

        // Primary-colour background with texts in iconColor, which reads textSecondaryColor.
        this.applyPrimaryCard(card)
        this.styleGreyTexts(list, boldList)
    }

    fun applyBackgroundTexts(list: List<TextView>) {

        // Each text view gets a flat card-colour background. styleLinks then sets the regular
        // typeface and link colours, so there is no bold list here.
        for (tv in list) {
            tv.setBackgroundColor(this.cardColorValue())
        }

        this.styleLinks(list)
    }

    fun styleBackgroundTexts(list: List<TextView>) {

        for (tv in list) {

            tv.setBackgroundColor(this.cardColorValue())

            // cardColorValue fills a rectangle with an 8 px radius on each corner; cornerRadii
            // takes eight values, an x and y radius for each of the four corners. The 3 px stroke
            // is the link colour passed through ImageUtils.adjustAlpha with 0.3.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadii = floatArrayOf(8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f)
            drawable.setColor(this.cardColorValue())
            drawable.setStroke(3, ImageUtils.adjustAlpha(this.linkColor(), 0.3f))

            // Overwrites any padding the view had with the same ImageUtils.dpToPx(16) value on all
            // four sides.
            val padding = ImageUtils.dpToPx(this.context, 16)
            tv.setPadding(padding, padding, padding, padding)
            tv.background = drawable
        }

        this.styleLinks(list)
    }

    fun styleLinkTexts(list: List<TextView>, boldList: List<TextView>) {

        // Both loops apply the same colours and differ only in typeface. The hint colour that
        // remains is the adjustAlpha(…, 0.5) value, because it is set last.
        for (tv in list) {
            tv.typeface = this.regularTypeface
            tv.setTextColor(this.linkColor())
            tv.setHintTextColor(this.linkColor())
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.linkColor(), 0.5f))
            tv.setLinkTextColor(this.linkColor())
        }

        for (tv in boldList) {
            tv.typeface = this.boldTypeface
            tv.setTextColor(this.linkColor())
            tv.setHintTextColor(this.linkColor())
            tv.setHintTextColor(ImageUtils.adjustAlpha(this.linkColor(), 0.5f))
            tv.setLinkTextColor(this.linkColor())
        }
    }

    /**
     * Texts in textTabColor, with hints from adjustAlpha of that colour with 0.5; bold typeface
     * for the second list.
     */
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

    /**
     * Texts in textBackgroundColor. styleCardWithText pairs this with the gradient background.
     */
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

    /**
     * Despite the name, the colour is iconColor(), which reads the textSecondaryColor field.
     */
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

        // Only a corner radius and a 2 px link-colour stroke are set, with no setColor call; the
        // text and hint also take the link colour.
        val drawable = GradientDrawable()
        drawable.cornerRadius = context.resources.getDimension(R.dimen.quarteru)
        drawable.setStroke(2, this.linkColor())
        view.background = drawable
        view.typeface = this.regularTypeface
        view.setTextColor(this.linkColor())
        view.setHintTextColor(this.linkColor())
    }

    fun styleOutlinedTextDark(view: TextView) {

        // Same shape as styleOutlinedText, but the stroke, text and hint use the primary colour
        // through fallbackColor.
        val drawable = GradientDrawable()
        drawable.cornerRadius = context.resources.getDimension(R.dimen.quarteru)
        drawable.setStroke(2, this.fallbackColor())
        view.background = drawable
        view.typeface = this.regularTypeface
        view.setTextColor(this.fallbackColor())
        view.setHintTextColor(this.fallbackColor())
    }

    /**
     * Bold textTabColor text on a solid accent fill with 16 px corner radii and a 2 px accent
     * stroke. The padding from dpToPx(16) overwrites each button's previous padding.
     */
    fun styleAccentButtons(buttons: List<Button>) {

        for (btn in buttons) {

            btn.typeface = this.boldTypeface
            btn.setTextColor(this.secondaryColor())
            val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(this.accentColor(), this.accentColor()))
            drawable.cornerRadii = floatArrayOf(16f, 16f, 16f, 16f, 16f, 16f, 16f, 16f)
            drawable.setStroke(2, this.accentColor())

            val padding = ImageUtils.dpToPx(context, 16)
            btn.setPadding(padding, padding, padding, padding)
            btn.background = drawable
        }
    }

    /**
     * Forces the bold typeface as well as the colour, whatever typeface the views had.
     */
    fun setTextsColor(textViews: List<TextView>, textColor: Int) {

        textViews.forEach {tv ->

            tv.typeface = this.boldTypeface
            tv.setTextColor(textColor)
        }
    }

    /**
     * Rounded corners come from the twentysix dimension. Views that are not TextViews (Button is a
     * TextView) get only the drawable, with no typeface or text colour.
     */
    fun styleBoldButtons(buttons: List<View>) {

        for (btn in buttons) {

            if (btn is Button) {
                btn.typeface = this.boldTypeface
                btn.setTextColor(this.secondaryColor())
            }
            if (btn is TextView) {
                btn.typeface = this.boldTypeface
                btn.setTextColor(this.secondaryColor())
            }
            val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(this.accentColor(), this.accentColor()))
            drawable.cornerRadius = context.resources.getDimension(R.dimen.twentysix)
            drawable.setStroke(2, this.accentColor())
            btn.background = drawable
        }
    }

    /**
     * setBackgroundColor replaces each button's background drawable with a flat accent colour.
     */
    fun styleButtonsPlain(buttons: List<Button>) {

        for (btn in buttons) {

            btn.typeface = this.regularTypeface
            btn.setTextColor(this.secondaryColor())
            btn.setBackgroundColor(this.accentColor())
        }
    }

    /**
     * Icon-coloured text (textSecondaryColor) on a flat primary-colour background.
     */
    fun styleButtonGroup(buttons: List<Button>) {

        for (btn in buttons) {

            btn.typeface = this.regularTypeface
            btn.setTextColor(this.iconColor())
            btn.setBackgroundColor(this.fallbackColor())
        }
    }

    /**
     * Regular typeface, link colour for text and links, and the adjustAlpha(…, 0.5) link colour
     * for hints.
     */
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
        // calculateLuminance returns relative luminance from 0 to 1. Black gives 0 and gets white
        // text; white gives 1 and gets #212121. Mid grey #808080 gives about 0.22 and still gets
        // white, so only fairly light backgrounds get the dark text.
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

        // TOP_BOTTOM puts background1Color at the top and background2Color at the bottom; a radius
        // of 0 keeps the corners square.
        val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(this.background1Color(), this.gradientEnd()))

        drawable.cornerRadius = 0f
        card.background = drawable

        // The image is requested only when the URL passes StringUtils.isValid and event home is
        // off. It replaces the gradient when the bitmap arrives; on failure the gradient stays,
        // because onBitmapFailed does nothing.
        if (StringUtils.isValid(settings.backgroundImageUrl) && !AppConfig.isEventHomeEnabled()) {

            this.loadBackgroundImage(card, settings.backgroundImageUrl)
        }
    }

    fun styleCardWithText(card: View, list: List<TextView>, boldList: List<TextView>) {

        // Gradient background first, then texts in textBackgroundColor.
        this.styleGradientCard(card)
        this.styleSubtitleTexts(list, boldList)
    }

    fun applySecondaryBackground(secondary: View) {

        // Flat accent-colour background, replacing any drawable the view had.
        secondary.setBackgroundColor(this.accentColor())
    }

    fun styleSecondaryWithText(secondary: View, list: List<TextView>, boldList: List<TextView>) {

        this.applySecondaryBackground(secondary)
        this.styleSecondaryTexts(list, boldList)
    }

    fun loadBackgroundImage(card: View, imageUrl: String?) {

        // On success the bitmap is wrapped in a BitmapDrawable with the context's resources and
        // set as the card's background, inside SafeExecutor.runSafely. The failure and placeholder
        // callbacks do nothing.
        val target = object : ImageTarget() {

            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {

                SafeExecutor.runSafely(object : Action {

                    override fun onReady() {

                        card.setBackground(BitmapDrawable(context.getResources(), bitmap))
                    }
                })
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

            }
        }

        SafeExecutor.runSafely(object : Action {

            override fun onReady() {

                // Picasso's resize rejects a target where both sizes are 0, and centerCrop needs a
                // resize, so the card must already be laid out. centerCrop scales the image to
                // cover the card and trims the overflow.
                val request = Picasso.get().load(imageUrl)
                request.resize(card.width, card.height)
                request.centerCrop()
                request.into(target)
            }
        })
    }

    fun styleTabLayout(tabLayout: TabLayout) {

        // The indicator colour follows the event-home flag through tabIndicatorColor.
        Fonts.styleTabs(tabLayout, regularTypeface, this.tabIndicatorColor())
    }

    fun styleBorderWithBackground(views: List<View>, background: Int, borderColor: Int) {
        for (view in views) {
            // Caller-supplied fill and border colours, independent of the theme, with
            // twentysix-dimension corners and a 2 px stroke.
            val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(background, background))
            drawable.cornerRadius = context.resources.getDimension(R.dimen.twentysix)
            drawable.setStroke(2, borderColor)
            view.background = drawable
        }
    }

    fun styleButtonsPrimary(buttons: List<View>, background: Int, textColor: Int, borderColor: Int) {
        for (view in buttons) {
            // Only Buttons get the bold typeface and textColor; every view gets the rounded
            // drawable with a 6 px border, three times the stroke of styleBorderWithBackground.
            if (view is Button) {
                view.typeface = this.boldTypeface
                view.setTextColor(textColor)
            }

            val drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(background, background))
            drawable.cornerRadius = context.resources.getDimension(R.dimen.twentysix)
            drawable.setStroke(6, borderColor)
            view.background = drawable
        }
    }

    fun styleStrokedViews(backgroundColor: Int, list: List<View>) {

        for (view in list) {

            // The backgroundColor argument feeds only the stroke, through adjustAlpha with 0.3. No
            // fill colour is set on this drawable.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadii = floatArrayOf(8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f)
            drawable.setStroke(3, ImageUtils.adjustAlpha(backgroundColor, 0.3f))

            view.background = drawable
        }
    }

    fun styleStrokedViewsThick(backgroundColor: Int, list: List<View>) {
        for (view in list) {
            // Same shape as styleStrokedViews, with a 6 px stroke and factor 0.6 instead of 3 px
            // and 0.3.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadii = floatArrayOf(8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f)
            drawable.setStroke(6, ImageUtils.adjustAlpha(backgroundColor, 0.6f))
            view.background = drawable
        }
    }

    fun setTextColorIfValid(textViews: List<TextView>, color: String) {
        for (tv in textViews) {
            // Every view gets the bold typeface, even when the colour is rejected. A string that
            // StringUtils.isValid accepts but Color.parseColor does not ends up as the primary
            // colour through parseColor.
            tv.typeface = this.boldTypeface
            if (StringUtils.isValid(color)) {
                tv.setTextColor(parseColor(color))
            }
        }
    }

    // ---- The names the screens use for the colours above (function, property and getter forms) ----

    @get:JvmName("accentColorProperty")
    val accentColor: Int
        get() = accentColor()

    fun getAccentColor(): Int = accentColor()

    @get:JvmName("linkColorProperty")
    val linkColor: Int
        get() = linkColor()

    fun getLinkColor(): Int = linkColor()

    @get:JvmName("secondaryColorProperty")
    val secondaryColor: Int
        get() = secondaryColor()

    fun getSecondaryColor(): Int = secondaryColor()

    @get:JvmName("subtitleColorProperty")
    val subtitleColor: Int
        get() = subtitleColor()

    fun getSubtitleColor(): Int = subtitleColor()

    @get:JvmName("whiteColorProperty")
    val whiteColor: Int
        get() = whiteColor()

    fun getWhiteColor(): Int = whiteColor()

    @get:JvmName("clearColorProperty")
    val clearColor: Int
        get() = clearColor()

    fun getClearColor(): Int = clearColor()

    @get:JvmName("fallbackColorProperty")
    val fallbackColor: Int
        get() = fallbackColor()

    fun getFallbackColor(): Int = fallbackColor()

    @get:JvmName("toolbarColorProperty")
    val toolbarColor: Int
        get() = toolbarColor()

    fun getToolbarColor(): Int = toolbarColor()

    @get:JvmName("titleColorProperty")
    val titleColor: Int
        get() = titleColor()

    fun getTitleColor(): Int = titleColor()

    @get:JvmName("shadowColorProperty")
    val shadowColor: Int
        get() = shadowColor()

    fun getShadowColor(): Int = shadowColor()

    @get:JvmName("redColorProperty")
    val redColor: Int
        get() = redColor()

    fun getRedColor(): Int = redColor()

    @get:JvmName("overlayColorProperty")
    val overlayColor: Int
        get() = overlayColor()

    fun getOverlayColor(): Int = overlayColor()

    @get:JvmName("iconColorProperty")
    val iconColor: Int
        get() = iconColor()

    fun getIconColor(): Int = iconColor()

    @get:JvmName("greenColorProperty")
    val greenColor: Int
        get() = greenColor()

    fun getGreenColor(): Int = greenColor()

    @get:JvmName("transparentColorProperty")
    val transparentColor: Int
        get() = transparentColor()

    fun getTransparentColor(): Int = transparentColor()

    @get:JvmName("tabIndicatorColorProperty")
    val tabIndicatorColor: Int
        get() = tabIndicatorColor()

    fun getTabIndicatorColor(): Int = tabIndicatorColor()

    @get:JvmName("darkOverlayColorProperty")
    val darkOverlayColor: Int
        get() = darkOverlayColor()

    fun getDarkOverlayColor(): Int = darkOverlayColor()

    /**
     * Alias of cardColorValue, which reads settings.cardColor.
     */
    fun cardColor(): Int = cardColorValue()

    @get:JvmName("cardColorProperty")
    val cardColor: Int
        get() = cardColor()

    fun getCardColor(): Int = cardColor()

    /**
     * Text colour means the link colour, which reads the textPrimaryColor field.
     */
    fun textColor(): Int = linkColor()

    @get:JvmName("textColorProperty")
    val textColor: Int
        get() = textColor()

    fun getTextColor(): Int = textColor()

    /**
     * Same value as fallbackColor: the parsed primaryColor, or black when it cannot be parsed.
     */
    fun primaryColor(): Int = parseColor(settings.primaryColor)

    @get:JvmName("primaryColorProperty")
    val primaryColor: Int
        get() = primaryColor()

    fun getPrimaryColor(): Int = primaryColor()

    /**
     * Alias of subtitleColor (textBackgroundColor). textOnBackgroundColor below resolves the same
     * way.
     */
    fun foregroundColor(): Int = subtitleColor()

    @get:JvmName("foregroundColorProperty")
    val foregroundColor: Int
        get() = foregroundColor()

    fun getForegroundColor(): Int = foregroundColor()

    /**
     * Reads the textCardColor field; these accessors are the only ones in the class that use it.
     */
    fun textOnCardColor(): Int = parseColor(settings.textCardColor)

    @get:JvmName("textOnCardColorProperty")
    val textOnCardColor: Int
        get() = textOnCardColor()

    fun getTextOnCardColor(): Int = textOnCardColor()

    /**
     * Button, progress, standing, highlight and selected-text colours all resolve to
     * accentColor(), which reads the settings field secondaryColor.
     */
    fun buttonColor(): Int = accentColor()

    @get:JvmName("buttonColorProperty")
    val buttonColor: Int
        get() = buttonColor()

    fun getButtonColor(): Int = buttonColor()

    /**
     * Status bar, toolbar and primary-dark colours all read primaryDarkColor.
     */
    fun statusBarColor(): Int = toolbarColor()

    @get:JvmName("statusBarColorProperty")
    val statusBarColor: Int
        get() = statusBarColor()

    fun getStatusBarColor(): Int = statusBarColor()

    fun progressColor(): Int = accentColor()

    @get:JvmName("progressColorProperty")
    val progressColor: Int
        get() = progressColor()

    fun getProgressColor(): Int = progressColor()

    /**
     * onPrimary, textOnPrimary and toolbarText follow titleColor, so they also change with the
     * event-home flag.
     */
    fun onPrimaryColor(): Int = titleColor()

    @get:JvmName("onPrimaryColorProperty")
    val onPrimaryColor: Int
        get() = onPrimaryColor()

    fun getOnPrimaryColor(): Int = onPrimaryColor()

    fun textOnPrimaryColor(): Int = titleColor()

    @get:JvmName("textOnPrimaryColorProperty")
    val textOnPrimaryColor: Int
        get() = textOnPrimaryColor()

    fun getTextOnPrimaryColor(): Int = textOnPrimaryColor()

    fun cardBackgroundColor(): Int = cardColorValue()

    @get:JvmName("cardBackgroundColorProperty")
    val cardBackgroundColor: Int
        get() = cardBackgroundColor()

    fun getCardBackgroundColor(): Int = cardBackgroundColor()

    /**
     * Button text, button icon, FAB icon and text-on-secondary colours all read textTabColor
     * through secondaryColor().
     */
    fun buttonTextColor(): Int = secondaryColor()

    @get:JvmName("buttonTextColorProperty")
    val buttonTextColor: Int
        get() = buttonTextColor()

    fun getButtonTextColor(): Int = buttonTextColor()

    fun buttonIconColor(): Int = secondaryColor()

    @get:JvmName("buttonIconColorProperty")
    val buttonIconColor: Int
        get() = buttonIconColor()

    fun getButtonIconColor(): Int = buttonIconColor()

    /**
     * Returns only the top stop of the gradient, not the bottom one.
     */
    fun backgroundColor(): Int = background1Color()

    @get:JvmName("backgroundColorProperty")
    val backgroundColor: Int
        get() = backgroundColor()

    fun getBackgroundColor(): Int = backgroundColor()

    fun fabIconColor(): Int = secondaryColor()

    @get:JvmName("fabIconColorProperty")
    val fabIconColor: Int
        get() = fabIconColor()

    fun getFabIconColor(): Int = fabIconColor()

    fun standingColor(): Int = accentColor()

    @get:JvmName("standingColorProperty")
    val standingColor: Int
        get() = standingColor()

    fun getStandingColor(): Int = standingColor()

    fun highlightColor(): Int = accentColor()

    @get:JvmName("highlightColorProperty")
    val highlightColor: Int
        get() = highlightColor()

    fun getHighlightColor(): Int = highlightColor()

    fun textOnBackgroundColor(): Int = subtitleColor()

    @get:JvmName("textOnBackgroundColorProperty")
    val textOnBackgroundColor: Int
        get() = textOnBackgroundColor()

    fun getTextOnBackgroundColor(): Int = textOnBackgroundColor()

    fun closeIconColor(): Int = iconColor()

    @get:JvmName("closeIconColorProperty")
    val closeIconColor: Int
        get() = closeIconColor()

    fun getCloseIconColor(): Int = closeIconColor()

    fun textOnSecondaryColor(): Int = secondaryColor()

    @get:JvmName("textOnSecondaryColorProperty")
    val textOnSecondaryColor: Int
        get() = textOnSecondaryColor()

    fun getTextOnSecondaryColor(): Int = textOnSecondaryColor()

    /**
     * Same value as primaryColor().
     */
    fun profileBackgroundColor(): Int = parseColor(settings.primaryColor)

    @get:JvmName("profileBackgroundColorProperty")
    val profileBackgroundColor: Int
        get() = profileBackgroundColor()

    fun getProfileBackgroundColor(): Int = profileBackgroundColor()

    /**
     * Maps to lightGray (#EEEEEE), not lightGrayColor (#F1F1F1).
     */
    fun lightGrey(): Int = lightGray()

    fun selectedTextColor(): Int = accentColor()


    fun primaryDarkColor(): Int = toolbarColor()

    @get:JvmName("primaryDarkColorProperty")
    val primaryDarkColor: Int
        get() = primaryDarkColor()

    fun getPrimaryDarkColor(): Int = primaryDarkColor()

    fun toolbarTextColor(): Int = titleColor()

    @get:JvmName("toolbarTextColorProperty")
    val toolbarTextColor: Int
        get() = toolbarTextColor()

    fun getToolbarTextColor(): Int = toolbarTextColor()

    @get:JvmName("selectedTextColorProperty")
    val selectedTextColor: Int
        get() = selectedTextColor()

    fun getSelectedTextColor(): Int = selectedTextColor()

    @get:JvmName("lightGreyProperty")
    val lightGrey: Int
        get() = lightGrey()

    fun getLightGrey(): Int = lightGrey()

    /** The organisation's background image, or null. */
    val backgroundImage: String?
        get() = settings.backgroundImageUrl

    /** Reads the organisation's colours again (after it changed). */
    fun reload() {
        // Has the same precondition as loadSettings: only instances built with a Level can reload.
        loadSettings()
    }

    // ---- The names the screens use for the styles above ----

    fun styleCardAll(card: View, list: List<View>, boldList: List<View>) =
            styleCard(card, list.filterIsInstance<TextView>(), boldList.filterIsInstance<TextView>())

    /** A card without texts to colour. */
    fun styleCard(card: View) = styleCard(card, emptyList(), emptyList())

    /**
     * Each alias down to applyStyles delegates to styleCard: card-colour background with
     * link-coloured regular and bold texts.
     */
    fun applyCardStyle(card: View) = styleCard(card)

    fun applyCard(card: View, list: List<TextView>, boldList: List<TextView>) = styleCard(card, list, boldList)

    fun applyCardStyle(card: View, list: List<TextView>, boldList: List<TextView>) = styleCard(card, list, boldList)

    fun applyCardTheme(card: View, list: List<TextView>, boldList: List<TextView>) = styleCard(card, list, boldList)

    fun applyCardViewTheme(card: View, list: List<TextView>, boldList: List<TextView>) = styleCard(card, list, boldList)

    fun applyProfileTheme(card: View, list: List<TextView>, boldList: List<TextView>) = styleCard(card, list, boldList)

    fun styleProfileCard(card: View, list: List<TextView>, boldList: List<TextView>) = styleCard(card, list, boldList)

    fun applyTagTheme(card: View, list: List<TextView>, boldList: List<TextView>) = styleCard(card, list, boldList)

    fun styleContainer(card: View, list: List<TextView>, boldList: List<TextView>) = styleCard(card, list, boldList)

    fun styleContainer(card: View) = styleCard(card)

    fun applyStyles(card: View, list: List<TextView>, boldList: List<TextView>) = styleCard(card, list, boldList)

    /**
     * Unlike applyCardStyle, this uses the gradient background and subtitle-coloured texts.
     */
    fun applyTextColors(card: View, list: List<TextView>, boldList: List<TextView>) = styleCardWithText(card, list, boldList)

    fun applyToolbarTheme(bar: View, list: List<TextView>, boldList: List<TextView>) {
        // Both lists get the bold typeface through setTextsColor, so the regular and bold lists
        // end up looking the same.
        bar.setBackgroundColor(toolbarColor())
        setTextsColor(list, titleColor())
        setTextsColor(boldList, titleColor())
    }

    fun stylePrimaryButton(button: View, list: List<TextView>, boldList: List<TextView>) {
        // styleButtons runs first. If the button is also in one of the lists, setTextsColor then
        // makes its typeface bold and sets its text colour, instead of the reverse.
        styleButtons(listOf(button))
        setTextsColor(list, buttonTextColor())
        setTextsColor(boldList, buttonTextColor())
    }

    /**
     * Sets only the accent background; the view's texts are left unchanged.
     */
    fun styleSecondaryButton(button: View) = applySecondaryBackground(button)

    /** The screen background (the gradient of the theme). */
    fun applyBackground(view: View) = styleGradientCard(view)

    /**
     * These aliases, like applyBackground above, all apply the gradient background and optional
     * background image through styleGradientCard.
     */
    fun styleBackground(view: View) = styleGradientCard(view)

    fun applyTo(view: View) = styleGradientCard(view)

    fun applyTheme(view: View) = styleGradientCard(view)

    fun styleBottomSheet(view: View) = styleGradientCard(view)

    /** Text on the screen background. */
    fun styleTextViews(list: List<TextView>) = applyBackgroundTexts(list)

    /**
     * Null entries are dropped before styling, so callers can pass views that may be absent.
     */
    fun styleTexts(list: List<TextView?>) = applyBackgroundTexts(list.filterNotNull())

    /**
     * Hints use textBackgroundColor at full value, unlike most methods here, which pass the hint
     * colour through adjustAlpha.
     */
    fun styleEditTexts(list: List<TextView?>) {
        for (view in list.filterNotNull()) {
            view.typeface = regularTypeface
            view.setTextColor(linkColor())
            view.setHintTextColor(subtitleColor())
        }
    }

    /** Small badges: accent background, button text colour. */
    fun applyBadgeStyle(list: List<TextView>) {
        // setBackgroundColor replaces any rounded drawable the badge had with a flat accent
        // colour.
        for (view in list) {
            view.setBackgroundColor(accentColor())
            view.setTextColor(buttonTextColor())
        }
    }

    /** Buttons (or any views): accent background, button text colour for texts. */
    fun styleButtons(buttons: List<View>) {
        for (button in buttons) {
            // The TextView check also covers Buttons. Other views get only the flat accent
            // background.
            if (button is TextView) {
                button.typeface = regularTypeface
                button.setTextColor(secondaryColor())
            }
            button.setBackgroundColor(accentColor())
        }
    }

    /**
     * Both aliases forward unchanged to the single-argument styleButtons.
     */
    fun applyButtons(buttons: List<View>) = styleButtons(buttons)

    fun applyButtonTheme(buttons: List<View>) = styleButtons(buttons)

    /**
     * Forwards to styleButtonsPrimary: the caller's colours, a 6 px border, and bold text for
     * Buttons only.
     */
    fun applyRoundedBackground(views: List<View>, background: Int, textColor: Int, borderColor: Int) =
            styleButtonsPrimary(views, background, textColor, borderColor)

    /** A thin border in the card colour around each view. */
    fun styleBorders(views: List<View>) = styleStrokedViews(cardColorValue(), views)

    // ---- More names the screens use (ticket master, lounge, slots, registration) ----

    /** Error messages: red, and white text on a red bar. */
    fun getErrorColor(): Int = errorRed()

    /**
     * White text, meant to sit on the errorRed background.
     */
    fun getErrorTextColor(): Int = whiteColor()

    /**
     * These three overloads all apply the gradient plus subtitle-coloured texts through
     * styleCardWithText.
     */
    fun applyContainerTheme(card: View, list: List<TextView>, boldList: List<TextView>) = styleCardWithText(card, list, boldList)

    fun applyTheme(view: View, list: List<TextView>, boldList: List<TextView>) = styleCardWithText(view, list, boldList)

    fun applyBackground(view: View, list: List<TextView>, boldList: List<TextView>) = styleCardWithText(view, list, boldList)

    /** Texts on the screen background, without styling a container. */
    fun applyTextColors(list: List<TextView>, boldList: List<TextView>) = styleSubtitleTexts(list, boldList)

    /**
     * Null entries are filtered from both lists before styling.
     */
    fun styleTexts(list: List<TextView?>, boldList: List<TextView?>) = styleSubtitleTexts(list.filterNotNull(), boldList.filterNotNull())

    /**
     * Bold textTabColor text on rounded accent drawables, through styleBoldButtons.
     */
    fun styleHighlightedButtons(buttons: List<View>) = styleBoldButtons(buttons)

    /**
     * Flat accent background, with regular textTabColor text for TextViews.
     */
    fun styleViews(views: List<View>) = styleButtons(views)

    /**
     * The overload with explicit colours goes to styleButtonsPrimary, while the single-argument
     * styleButtons uses flat theme colours.
     */
    fun styleButtons(buttons: List<View>, background: Int, textColor: Int, borderColor: Int) =
            styleButtonsPrimary(buttons, background, textColor, borderColor)

    /** A header bar (e.g. a date selector): card background. */
    fun styleHeader(view: View) = styleCard(view)
}
