/*
 * Reads pictionary colors and image locations from a JSON config. Each getter looks up one key and
 * returns a fixed default when the key is absent: hex color strings such as "#212121" for colors,
 * and fixed locations for the images.
 */
package io.aida.plato.activities.pictionary;

import io.aida.plato.models.JsonAccessor;

import kotlin.jvm.internal.Intrinsics;

public final class PictionaryStyle {
   private JsonAccessor config;

   public final String getButtonTextColor() {
      return this.config.getString("button_text_color", "#FFFFFF");
   }

   public final String getButtonBackgroundColor() {
      return this.config.getString("button_bg_color", "#212121");
   }

   public final String getButtonBorderColor() {
      return this.config.getString("button_border_color", "#FFFFFF");
   }

   public final String getCardBgColorAlt() {
      return this.config.getString("card_bg_color", "#FFFFFF");
   }

   public final String getCardTextColor() {
      return this.config.getString("card_text_color", "#212121");
   }

   public final String getCardBackgroundColor() {
      return this.config.getString("card_bg_color", "#FFFFFF");
   }

   public final String getBackgroundImageUrl() {
      return this.config.getString("background_image_url", "https://static.vendor.example/statics/pictionary/background.png");
   }

   public final String getLogoUrl() {
      return this.config.getString("logo_url", "https://static.vendor.example/statics/pictionary/logo.png");
   }

   public PictionaryStyle(JsonAccessor config) {
      // A null config fails here, so the getters can read it without checking.
      Intrinsics.checkNotNullParameter(config, "config");
      this.config = config;
   }
}
