package io.aida.plato.models

import io.aida.plato.util.DateUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import v.d.a.t_2

/**
 * The raw JSON string is passed to the base class; the fields below are read from the same object
 * once, at construction.
 */
internal class AppConfig(json : JSONObject) : JsonModel(json.toString()) {
    val appName : String? = JsonParser.getString(json, "app_name")
    val iconUrl : String? = JsonParser.getString(json, "icon_url")
    val shortDescription : String? = JsonParser.getString(json, "short_description")
    val description : String? = JsonParser.getString(json, "description")
    val splashGifUrl : String? = JsonParser.getString(json, "splash_gif_url")
    val splashUrl : String? = JsonParser.getString(json, "splash_url")
    /**
     * The parser runs only when "start_time" is present, so a missing value leaves startTime null.
     */
    val startTime : t_2? = JsonParser.getString(json, "start_time")?.let {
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
}
