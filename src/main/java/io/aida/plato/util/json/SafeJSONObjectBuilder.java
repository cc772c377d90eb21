package io.aida.plato.util.json;

/** The JsonBuilder under the name the analytics sync uses. */
public class SafeJSONObjectBuilder extends JsonBuilder {
}
