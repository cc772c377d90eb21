package io.aida.plato.util.json

/** The name under which some repositories reach [JsonParser]. */
typealias JsonUtil = JsonParser
