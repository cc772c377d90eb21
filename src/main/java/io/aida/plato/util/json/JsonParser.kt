/*
 * Each getter works in two steps. value fetches the raw entry and treats an absent key, an
 * out-of-range index and a JSON null alike as null. A to* converter then turns that entry into the
 * wanted type or null, and the getter puts its default in place of null. Strings holding numbers,
 * booleans, objects or arrays are parsed, so "5" reads as 5.
 */
package io.aida.plato.util.json

import org.json.JSONArray
import org.json.JSONObject
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.Date

/**
 * Reads values out of org.json objects without throwing: a missing key, a JSON null or a value of
 * another type gives null (or the default the caller passes). Times in the API are epoch seconds
 * (an ISO-8601 string is read as well).
 */
object JsonParser {

    private fun value(json: JSONObject?, key: String?): Any? {
        // has and isNull together make a missing key and a stored JSON null give the same null, so
        // callers never receive JSONObject.NULL.
        if (json == null || key == null || !json.has(key) || json.isNull(key)) return null
        return json.opt(key)
    }

    private fun value(array: JSONArray?, index: Int): Any? {
        if (array == null || index < 0 || index >= array.length() || array.isNull(index)) return null
        return array.opt(index)
    }

    /**
     * Any value is rendered as text: the number 5 gives "5", and a nested object gives its JSON
     * text.
     */
    private fun toText(value: Any?): String? = value?.toString()

    /**
     * Numbers are cut toward zero (3.9 gives 3). "3.7" fails toIntOrNull, is read as a double and
     * gives 3. true gives 1 and false gives 0. Anything else, such as "abc", gives null.
     */
    private fun toInt(value: Any?): Int? = when (value) {
        is Number -> value.toInt()
        is String -> value.trim().toIntOrNull() ?: value.trim().toDoubleOrNull()?.toInt()
        is Boolean -> if (value) 1 else 0
        else -> null
    }

    /**
     * Unlike toInt there is no Boolean case, so true reads as null here.
     */
    private fun toLong(value: Any?): Long? = when (value) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull() ?: value.trim().toDoubleOrNull()?.toLong()
        else -> null
    }

    private fun toDouble(value: Any?): Double? = when (value) {
        is Number -> value.toDouble()
        is String -> value.trim().toDoubleOrNull()
        else -> null
    }

    /**
     * Numbers go through toInt first, so 0.5 counts as false. Strings are trimmed and matched
     * without regard to case, so " TRUE " is true and "yes" is null.
     */
    private fun toBoolean(value: Any?): Boolean? = when (value) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> when (value.trim().lowercase()) {
            "true", "1" -> true
            "false", "0" -> false
            else -> null
        }
        else -> null
    }

    private fun toObject(value: Any?): JSONObject? = when (value) {
        is JSONObject -> value
        is String -> try {
            // A string holding object text such as {"a":1} is parsed; text that fails to parse
            // gives null instead of an exception.
            JSONObject(value)
        } catch (e: Exception) {
            null
        }
        else -> null
    }

    private fun toArray(value: Any?): JSONArray? = when (value) {
        is JSONArray -> value
        is String -> try {
            JSONArray(value)
        } catch (e: Exception) {
            null
        }
        else -> null
    }

    /** Epoch seconds (number or numeric string) or an ISO-8601 date-time string. */
    private fun toInstant(value: Any?): Instant? {
        val seconds = toDouble(value)
        // Numbers are tried before text: 1.5 seconds gives 1500 ms, and any fraction of a
        // millisecond is cut off.
        if (seconds != null) return Instant.ofEpochMilli((seconds * 1000).toLong())
        if (value is String) {
            return try {
                ZonedDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME).toInstant()
            } catch (e: Exception) {
                try {
                    // Text without an offset or zone is taken as a local time in the device's
                    // default zone.
                    LocalDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME).atZone(ZoneId.systemDefault()).toInstant()
                } catch (e2: Exception) {
                    null
                }
            }
        }
        return null
    }

    // ---- parsing whole strings ----

    @JvmStatic
    fun parseObject(json: String?): JSONObject = if (json.isNullOrEmpty()) JSONObject() else JSONObject(json)

    /**
     * Null or "" gives an empty array. Any other text must be a JSON array, or JSONArray's
     * constructor throws JSONException; whitespace-only text is included in that.
     */
    @JvmStatic
    fun parseArray(json: String?): JSONArray = if (json.isNullOrEmpty()) JSONArray() else JSONArray(json)

    // ---- strings ----

    @JvmStatic
    fun getString(json: JSONObject?, key: String?): String? = toText(value(json, key))

    /**
     * T carries the nullability of the default, so a non-null default gives Kotlin callers a
     * non-null String. A found number is returned as text, so 5 gives "5".
     */
    @JvmStatic
    fun <T : String?> getStringOrDefault(json: JSONObject?, key: String?, defaultValue: T): T {
        @Suppress("UNCHECKED_CAST")
        return (toText(value(json, key)) ?: defaultValue) as T
    }

    @JvmStatic
    fun getString(array: JSONArray?, index: Int): String? = toText(value(array, index))

    // ---- numbers and booleans ----

    @JvmStatic
    fun getInt(json: JSONObject?, key: String?, defaultValue: Int): Int = toInt(value(json, key)) ?: defaultValue

    @JvmStatic
    fun getInteger(json: JSONObject?, key: String?): Int? = toInt(value(json, key))

    @JvmStatic
    fun getLong(json: JSONObject?, key: String?): Long? = toLong(value(json, key))

    /**
     * defaultValue is used alike for absent, null and unreadable values, "abc" included.
     */
    @JvmStatic
    fun getLong(json: JSONObject?, key: String?, defaultValue: Long): Long = toLong(value(json, key)) ?: defaultValue

    @JvmStatic
    fun getDouble(json: JSONObject?, key: String?): Double? = toDouble(value(json, key))

    @JvmStatic
    fun getDoubleOrDefault(json: JSONObject?, key: String?, defaultValue: Double): Double = getDouble(json, key) ?: defaultValue

    /**
     * A value that toBoolean cannot read, such as "yes", also falls back to defaultValue.
     */
    @JvmStatic
    fun getBoolean(json: JSONObject?, key: String?, defaultValue: Boolean): Boolean = toBoolean(value(json, key)) ?: defaultValue

    // ---- arrays ----

    /** An absent or non-array value gives an empty array. */
    @JvmStatic
    fun getArray(json: JSONObject?, key: String?): JSONArray = toArray(value(json, key)) ?: JSONArray()

    // ---- objects ----

    @JvmStatic
    fun getObject(json: JSONObject?, key: String?): JSONObject? = toObject(value(json, key))

    /**
     * A string holding object text is parsed and counts as found, so the default is not used for
     * it.
     */
    @JvmStatic
    fun <T : JSONObject?> getObjectOrDefault(json: JSONObject?, key: String?, defaultValue: T): T {
        @Suppress("UNCHECKED_CAST")
        return (getObject(json, key) ?: defaultValue) as T
    }

    @JvmStatic
    fun getObject(array: JSONArray?, index: Int): JSONObject? = toObject(value(array, index))

    /** The object at [index]; an element that is no object gives an empty object. */
    @JvmStatic
    fun getObjectAt(array: JSONArray?, index: Int): JSONObject = getObject(array, index) ?: JSONObject()

    // ---- dates ----

    /** The time under [key]; an absent or unreadable value gives null. */
    @JvmStatic
    fun getDate(json: JSONObject?, key: String?): Date? = toInstant(value(json, key))?.let { Date(it.toEpochMilli()) }

    @JvmStatic
    fun getDate(json: JSONObject?, key: String?, defaultValue: Date): Date {
        val instant = toInstant(value(json, key)) ?: return defaultValue
        return Date(instant.toEpochMilli())
    }

    /**
     * With no usable value the result is the epoch instant, 0 seconds, in the device's default
     * zone, never null.
     */
    @JvmStatic
    fun getDateTime(json: JSONObject?, key: String?): ZonedDateTime =
        getDateTime(json, key, ZonedDateTime.ofInstant(Instant.ofEpochSecond(0), ZoneId.systemDefault()))

    @JvmStatic
    fun getDateTime(json: JSONObject?, key: String?, defaultValue: ZonedDateTime): ZonedDateTime {
        val instant = toInstant(value(json, key)) ?: return defaultValue
        // The instant is shown in the device's default zone, whatever offset the text carried.
        return ZonedDateTime.ofInstant(instant, ZoneId.systemDefault())
    }

    // ---- writing ----

    /** Sets [key] of [json] to [value] (put without the checked exception). */
    @JvmStatic
    fun putJsonField(json: JSONObject, key: String, value: Any?): JSONObject {
        // Null becomes JSONObject.NULL, so the key stays and holds a JSON null; any earlier value
        // under key is replaced.
        json.put(key, value ?: JSONObject.NULL)
        return json
    }

    /** Copies every key of [source] into [target] (overwriting) and returns [target]. */
    @JvmStatic
    fun merge(source: JSONObject?, target: JSONObject): JSONObject {
        if (source != null) {
            // This is a shallow copy: nested objects and arrays are shared, so changing them
            // through target also changes source. A JSON null in source arrives as JSONObject.NULL
            // and overwrites target's value.
            val keys = source.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                target.put(key, source.opt(key))
            }
        }
        return target
    }
}
