package io.aida.plato.models

import io.aida.plato.util.DateUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import org.threeten.bp.ZonedDateTime

/**
 * The raw JSON string is passed to the base class; the fields below are read from the same object
 * once, at construction.
 */
class StoreConfig(json : JSONObject) : JsonModel(json.toString()) {
    val appName : String? = JsonParser.getString(json, "app_name")
    val iconUrl : String? = JsonParser.getString(json, "icon_url")
    val shortDescription : String? = JsonParser.getString(json, "short_description")
    val description : String? = JsonParser.getString(json, "description")
    val splashGifUrl : String? = JsonParser.getString(json, "splash_gif_url")
    val splashUrl : String? = JsonParser.getString(json, "splash_url")
    /**
     * The parser runs only when "start_time" is present, so a missing value leaves startTime null.
     */
    val startTime : ZonedDateTime? = JsonParser.getString(json, "start_time")?.let {
        DateUtils.parseDateTime(it)
    }

    /**
     * Gets if the app has a splash GIF
     */
    val hasSplashGif : Boolean get() = StringUtils.hasText(splashGifUrl)

    /**
     * Gets if the app has a splash photo
     */
    val hasSplashUrl : Boolean get() = StringUtils.hasText(splashUrl)

    /**
     * Gets the splash GIF file name
     */
    val splashGifFileName : String
        get() {
            // Call only when hasSplashGif is true, since a null URL throws here. The URL must
            // contain "gifs/", or substring(-1) throws. Example: ".../gifs/a/b.gif" gives
            // "gifs_a_b.gif".
            val i = splashGifUrl!!.indexOf("gifs/")
            return splashGifUrl.substring(i).replace('/', '_')
        }

    /**
     * Gets the splash photo file name
     */
    val splashFileName : String
        get() {
            // Same rules as splashGifFileName, keyed on "splashes/": ".../splashes/x.png" gives
            // "splashes_x.png".
            val i = splashUrl!!.indexOf("splashes/")
            return splashUrl.substring(i).replace('/', '_')
        }

    // Names under which the splash, download and list screens read the same values: the splash
    // photo is the "image" (decoded and saved as a bitmap), the splash GIF the "store image"
    // (saved as a raw stream), and the app icon stands in wherever an item has no image of its own.
    fun hasSplashImage() : Boolean = hasSplashUrl
    fun splashImageName() : String = splashFileName
    fun hasSplashGif() : Boolean = hasSplashGif
    fun splashGifName() : String = splashGifFileName
    fun hasStoreImage() : Boolean = hasSplashGif
    val storeImageUrl : String? get() = splashGifUrl
    val storeImageFileName : String get() = splashGifFileName
    val imageUrl : String? get() = splashUrl
    val imageFileName : String get() = splashFileName
    val startDate : ZonedDateTime? get() = startTime
    fun iconUrl() : String? = iconUrl
    fun defaultImageUrl() : String? = iconUrl
    val defaultImageUrl : String? get() = iconUrl
    val placeholder : String? get() = iconUrl
    val cover : String? get() = iconUrl
    fun getLogoUrl() : String? = iconUrl
    // As the organisation badge (PlatoApp.badge) the icon is its image url.
    val url : String? get() = iconUrl
}
