package io.aida.plato.util.json;

/** The JsonBuilder under the name some screens use. */
public class JsonObjectBuilder extends JsonBuilder {
}
