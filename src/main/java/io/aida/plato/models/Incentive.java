/*
 * Wraps one incentive JSON object. The superclass keeps the raw text, and the constructor reads
 * description, title, id and a numeric unit code once. The incentive amount is the only mutable
 * state: it is never read from the JSON and stays 0.0 until setIncentive is called. The getters
 * turn the amount and the unit code into display text.
 */
package io.aida.plato.models;

import java.text.DecimalFormat;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Incentive extends JsonModel {
   private final String description;
   private double incentive;
   private final String title;
   private final String itemId;
   private final int unit;

   public final String getDescription() {
      return this.description;
   }

   public final double getIncentive() {
      return this.incentive;
   }

   public final String getIncentiveText() {
      // Groups thousands and keeps at most two decimals with no zero padding, so 12345.678 becomes
      // "12,345.68" and 5.0 becomes "5".
      DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
      String text = decimalFormat.format(this.incentive);
      return text;
   }

   public final boolean isAmountBased() {
      boolean result;
      if (this.unit == 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isPercentage() {
      boolean result;
      if (this.unit == 1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final void setIncentive(double incentive) {
      this.incentive = incentive;
   }

   public final String getUnitSymbol() {
      String symbol;
      // Only unit 1 gets "%"; 0 and any other code fall through to the second symbol.
      if (this.isPercentage()) {
         symbol = "%";
      } else {
         symbol = "\u20b9";
      }

      return symbol;
   }

   public final String getId() {
      return this.itemId;
   }

   public final String getTitle() {
      return this.title;
   }

   public Incentive(JSONObject json) {
      super(json.toString());
      this.description = JsonParser.INSTANCE.getStringOrDefault(json, "description", "");
      this.title = JsonParser.INSTANCE.getStringOrDefault(json, "title", "");
      // The id has no default, so a missing id fails the null check and construction stops; an
      // absent unit falls back to 0, which isAmountBased treats as amount-based.
      String id = JsonParser.INSTANCE.getString(json, "id");
      Intrinsics.checkNotNull(id);
      this.itemId = id;
      this.unit = JsonParser.INSTANCE.getInt(json, "unit", 0);
   }
}
