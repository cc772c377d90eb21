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
        if (json == null || key == null || !json.has(key) || json.isNull(key)) return null
        return json.opt(key)
    }

    private fun value(array: JSONArray?, index: Int): Any? {
        if (array == null || index < 0 || index >= array.length() || array.isNull(index)) return null
        return array.opt(index)
    }

    private fun toText(value: Any?): String? = value?.toString()

    private fun toInt(value: Any?): Int? = when (value) {
        is Number -> value.toInt()
        is String -> value.trim().toIntOrNull() ?: value.trim().toDoubleOrNull()?.toInt()
        is Boolean -> if (value) 1 else 0
        else -> null
    }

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
        if (seconds != null) return Instant.ofEpochMilli((seconds * 1000).toLong())
        if (value is String) {
            return try {
                ZonedDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME).toInstant()
            } catch (e: Exception) {
                try {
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
    fun parse(json: String?): JSONObject = if (json.isNullOrEmpty()) JSONObject() else JSONObject(json)

    @JvmStatic
    fun parseObject(json: String?): JSONObject = parse(json)

    @JvmStatic
    fun parseJson(json: String?): JSONObject = parse(json)

    @JvmStatic
    fun parseJsonObject(json: String?): JSONObject = parse(json)

    @JvmStatic
    fun toJsonObject(json: String?): JSONObject = parse(json)

    @JvmStatic
    fun parsePost(json: String?): JSONObject = parse(json)

    /** Parses a JSON object string (used for Gson output). */
    @JvmStatic
    fun getObject(json: String?): JSONObject = parse(json)

    @JvmStatic
    fun parseArray(json: String?): JSONArray = if (json.isNullOrEmpty()) JSONArray() else JSONArray(json)

    @JvmStatic
    fun toJsonArray(json: String?): JSONArray = parseArray(json)

    // ---- strings ----

    @JvmStatic
    fun getString(json: JSONObject?, key: String?): String? = toText(value(json, key))

    @JvmStatic
    fun <T : String?> getString(json: JSONObject?, key: String?, defaultValue: T): T {
        @Suppress("UNCHECKED_CAST")
        return (toText(value(json, key)) ?: defaultValue) as T
    }

    @JvmStatic
    fun getString(array: JSONArray?, index: Int): String? = toText(value(array, index))

    @JvmStatic
    fun getStringAt(array: JSONArray?, index: Int): String? = getString(array, index)

    @JvmStatic
    fun stringAt(array: JSONArray?, index: Int): String? = getString(array, index)

    @JvmStatic
    fun string(array: JSONArray?, index: Int): String? = getString(array, index)

    @JvmStatic
    fun getStringOrNull(json: JSONObject?, key: String?): String? = getString(json, key)

    @JvmStatic
    fun getStringField(json: JSONObject?, key: String?): String? = getString(json, key)

    @JvmStatic
    fun getOptionalString(json: JSONObject?, key: String?): String? = getString(json, key)

    @JvmStatic
    fun parseString(json: JSONObject?, key: String?): String? = getString(json, key)

    @JvmStatic
    fun optString(json: JSONObject?, key: String?): String? = getString(json, key)

    @JvmStatic
    fun <T : String?> optString(json: JSONObject?, key: String?, defaultValue: T): T = getString(json, key, defaultValue)

    @JvmStatic
    fun <T : String?> getStringOrDefault(json: JSONObject?, key: String?, defaultValue: T): T = getString(json, key, defaultValue)

    @JvmStatic
    fun <T : String?> getStringOr(json: JSONObject?, key: String?, defaultValue: T): T = getString(json, key, defaultValue)

    @JvmStatic
    fun <T : String?> parseStringOrDefault(json: JSONObject?, key: String?, defaultValue: T): T = getString(json, key, defaultValue)

    // ---- numbers and booleans ----

    @JvmStatic
    fun getInt(json: JSONObject?, key: String?, defaultValue: Int): Int = toInt(value(json, key)) ?: defaultValue

    @JvmStatic
    fun getIntOrDefault(json: JSONObject?, key: String?, defaultValue: Int): Int = getInt(json, key, defaultValue)

    @JvmStatic
    fun optInt(json: JSONObject?, key: String?, defaultValue: Int): Int = getInt(json, key, defaultValue)

    @JvmStatic
    fun parseInt(json: JSONObject?, key: String?, defaultValue: Int): Int = getInt(json, key, defaultValue)

    @JvmStatic
    fun getInteger(json: JSONObject?, key: String?): Int? = toInt(value(json, key))

    @JvmStatic
    fun getIntegerOrNull(json: JSONObject?, key: String?): Int? = getInteger(json, key)

    @JvmStatic
    fun getIntOrNull(json: JSONObject?, key: String?): Int? = getInteger(json, key)

    @JvmStatic
    fun parseNullableInt(json: JSONObject?, key: String?): Int? = getInteger(json, key)

    @JvmStatic
    fun getLong(json: JSONObject?, key: String?): Long? = toLong(value(json, key))

    @JvmStatic
    fun getLong(json: JSONObject?, key: String?, defaultValue: Long): Long = toLong(value(json, key)) ?: defaultValue

    @JvmStatic
    fun getLongOrDefault(json: JSONObject?, key: String?, defaultValue: Long): Long = getLong(json, key, defaultValue)

    @JvmStatic
    fun optLong(json: JSONObject?, key: String?, defaultValue: Long): Long = getLong(json, key, defaultValue)

    @JvmStatic
    fun getDouble(json: JSONObject?, key: String?): Double? = toDouble(value(json, key))

    @JvmStatic
    fun getDouble(json: JSONObject?, key: String?, defaultValue: Double): Double = getDouble(json, key) ?: defaultValue

    @JvmStatic
    fun getDoubleOrNull(json: JSONObject?, key: String?): Double? = getDouble(json, key)

    @JvmStatic
    fun parseDouble(json: JSONObject?, key: String?): Double? = getDouble(json, key)

    @JvmStatic
    fun optDouble(json: JSONObject?, key: String?): Double? = getDouble(json, key)

    @JvmStatic
    fun getDoubleOrDefault(json: JSONObject?, key: String?, defaultValue: Double): Double = getDouble(json, key) ?: defaultValue

    @JvmStatic
    fun getBoolean(json: JSONObject?, key: String?, defaultValue: Boolean): Boolean = toBoolean(value(json, key)) ?: defaultValue

    @JvmStatic
    fun getBooleanOrDefault(json: JSONObject?, key: String?, defaultValue: Boolean): Boolean = getBoolean(json, key, defaultValue)

    @JvmStatic
    fun optBoolean(json: JSONObject?, key: String?, defaultValue: Boolean): Boolean = getBoolean(json, key, defaultValue)

    @JvmStatic
    fun parseBoolean(json: JSONObject?, key: String?, defaultValue: Boolean): Boolean = getBoolean(json, key, defaultValue)

    // ---- arrays ----

    /** An absent or non-array value gives an empty array. */
    @JvmStatic
    fun getArray(json: JSONObject?, key: String?): JSONArray = toArray(value(json, key)) ?: JSONArray()

    @JvmStatic
    fun getJsonArray(json: JSONObject?, key: String?): JSONArray = getArray(json, key)

    @JvmStatic
    fun getJSONArray(json: JSONObject?, key: String?): JSONArray = getArray(json, key)

    @JvmStatic
    fun optArray(json: JSONObject?, key: String?): JSONArray = getArray(json, key)

    @JvmStatic
    fun parseArray(json: JSONObject?, key: String?): JSONArray = getArray(json, key)

    @JvmStatic
    fun getField(json: JSONObject?, key: String?): JSONArray = getArray(json, key)

    // ---- objects ----

    @JvmStatic
    fun getObject(json: JSONObject?, key: String?): JSONObject? = toObject(value(json, key))

    @JvmStatic
    fun <T : JSONObject?> getObject(json: JSONObject?, key: String?, defaultValue: T): T {
        @Suppress("UNCHECKED_CAST")
        return (getObject(json, key) ?: defaultValue) as T
    }

    @JvmStatic
    fun getObject(array: JSONArray?, index: Int): JSONObject? = toObject(value(array, index))

    @JvmStatic
    fun getJsonObject(json: JSONObject?, key: String?): JSONObject? = getObject(json, key)

    @JvmStatic
    fun <T : JSONObject?> getJsonObject(json: JSONObject?, key: String?, defaultValue: T): T = getObject(json, key, defaultValue)

    @JvmStatic
    fun getJsonObject(array: JSONArray?, index: Int): JSONObject? = getObject(array, index)

    @JvmStatic
    fun getJSONObject(array: JSONArray?, index: Int): JSONObject? = getObject(array, index)

    @JvmStatic
    fun <T : JSONObject?> getJSONObject(json: JSONObject?, key: String?, defaultValue: T): T = getObject(json, key, defaultValue)

    @JvmStatic
    fun getObjectOrNull(json: JSONObject?, key: String?): JSONObject? = getObject(json, key)

    @JvmStatic
    fun parseObject(json: JSONObject?, key: String?): JSONObject? = getObject(json, key)

    @JvmStatic
    fun <T : JSONObject?> getObjectOrDefault(json: JSONObject?, key: String?, defaultValue: T): T = getObject(json, key, defaultValue)

    @JvmStatic
    fun <T : JSONObject?> getJsonObjectOrDefault(json: JSONObject?, key: String?, defaultValue: T): T = getObject(json, key, defaultValue)

    @JvmStatic
    fun <T : JSONObject?> getJsonOr(json: JSONObject?, key: String?, defaultValue: T): T = getObject(json, key, defaultValue)

    @JvmStatic
    fun <T : JSONObject?> optObject(json: JSONObject?, key: String?, defaultValue: T): T = getObject(json, key, defaultValue)

    @JvmStatic
    fun <T : JSONObject?> parseObjectOrDefault(json: JSONObject?, key: String?, defaultValue: T): T = getObject(json, key, defaultValue)

    /** The array under [key]; an absent or non-array value gives an empty array. */
    @JvmStatic
    fun getJsonOrEmpty(json: JSONObject?, key: String?): JSONArray = getArray(json, key)

    /** The object at [index]; an element that is no object gives an empty object. */
    @JvmStatic
    fun getObjectAt(array: JSONArray?, index: Int): JSONObject = getObject(array, index) ?: JSONObject()

    @JvmStatic
    fun objectAt(array: JSONArray?, index: Int): JSONObject = getObjectAt(array, index)

    @JvmStatic
    fun getJsonObjectAt(array: JSONArray?, index: Int): JSONObject = getObjectAt(array, index)

    // ---- dates ----

    /** The time under [key]; an absent or unreadable value gives null. */
    @JvmStatic
    fun getDate(json: JSONObject?, key: String?): Date? = toInstant(value(json, key))?.let { Date(it.toEpochMilli()) }

    @JvmStatic
    fun getDate(json: JSONObject?, key: String?, defaultValue: Date): Date {
        val instant = toInstant(value(json, key)) ?: return defaultValue
        return Date(instant.toEpochMilli())
    }

    @JvmStatic
    fun getDateOrDefault(json: JSONObject?, key: String?, defaultValue: Date): Date = getDate(json, key, defaultValue)

    @JvmStatic
    fun getTime(json: JSONObject?, key: String?): Date? = getDate(json, key)

    @JvmStatic
    fun parseTime(json: JSONObject?, key: String?): Date? = getDate(json, key)

    @JvmStatic
    fun getValue(json: JSONObject?, key: String?): Date? = getDate(json, key)

    @JvmStatic
    fun getDateTime(json: JSONObject?, key: String?): ZonedDateTime =
        getDateTime(json, key, ZonedDateTime.ofInstant(Instant.ofEpochSecond(0), ZoneId.systemDefault()))

    @JvmStatic
    fun getDateTime(json: JSONObject?, key: String?, defaultValue: ZonedDateTime): ZonedDateTime {
        val instant = toInstant(value(json, key)) ?: return defaultValue
        return ZonedDateTime.ofInstant(instant, ZoneId.systemDefault())
    }

    @JvmStatic
    fun getLocalDateTime(json: JSONObject?, key: String?): ZonedDateTime = getDateTime(json, key)

    // ---- writing ----

    /** Sets [key] of [json] to [value] (put without the checked exception). */
    @JvmStatic
    fun putJsonField(json: JSONObject, key: String, value: Any?): JSONObject {
        json.put(key, value ?: JSONObject.NULL)
        return json
    }

    @JvmStatic
    fun addField(json: JSONObject, key: String, value: Any?): JSONObject = putJsonField(json, key, value)

    /** Copies every key of [source] into [target] (overwriting) and returns [target]. */
    @JvmStatic
    fun merge(source: JSONObject?, target: JSONObject): JSONObject {
        if (source != null) {
            val keys = source.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                target.put(key, source.opt(key))
            }
        }
        return target
    }
}
