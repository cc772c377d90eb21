package io.aida.plato

import org.json.JSONArray

/** The elements of a JSON array as strings (for example a list of error messages). */
fun JSONArray.toList(): List<String> = (0 until length()).map { optString(it) }
