/*
 * Wraps one beacon JSON object for the models layer, handing the object's serialized text to the
 * JsonModel superclass; the instance keeps no typed fields of its own.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Beacon extends JsonModel {

   public Beacon(JSONObject jsonObject) {
      super(jsonObject.toString());
      JsonParser.INSTANCE.getString(jsonObject, "id");
      JsonParser.INSTANCE.getString(jsonObject, "name");
      JsonParser.INSTANCE.getInt(jsonObject, "major", 0);
      JsonParser.INSTANCE.getInt(jsonObject, "minor", 0);
      JsonParser.INSTANCE.getString(jsonObject, "uuid");
      JsonParser.INSTANCE.getString(jsonObject, "identifier");
   }
}
