package io.aida.plato.util.json;

/** The JsonArrayBuilder under the name the analytics sync uses. */
public class SafeJSONArrayBuilder extends JsonArrayBuilder {
}
