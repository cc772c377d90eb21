/*
 * Reads a theme's colour settings from a JSON object into immutable string fields and hands the
 * raw JSON to the JsonModel parent. Each colour key falls back to "#000000" when JsonParser finds
 * no value, while the background image URL gets no fallback. The getters return the strings as
 * read, and none of them parses or validates a colour.
 */
package io.aida.plato.base;

import io.aida.plato.models.JsonModel;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class ThemeColors extends JsonModel {
  /**
   * Colours are held as the text found in the JSON, for example "#1E88E5", not as colour ints.
   */
  private final String primaryColor;
  private final String primaryDarkColor;
  private final String secondaryColor;
  private final String background1Color;
  private final String background2Color;
  private final String cardColor;
  private final String textPrimaryColor;
  private final String textSecondaryColor;
  private final String textBackgroundColor;
  private final String textCardColor;
  private final String backgroundImageUrl;
  private final String tabColor;
  private final String textTabColor;


  public ThemeColors(JSONObject jsonObject) {
    // The parent receives the whole object as text, including keys this constructor does not read.
    super(jsonObject.toString());
    // Defaults apply per key, so {"primary":"#FFFFFF"} yields a white primary and black for the
    // other eleven colours.
    this.primaryColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "primary", "#000000");
    this.primaryDarkColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "primary_dark", "#000000");
    this.secondaryColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "secondary", "#000000");
    this.tabColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "tab", "#000000");
    this.background1Color = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "background1", "#000000");
    this.background2Color = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "background2", "#000000");
    this.cardColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "card", "#000000");
    this.textPrimaryColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "text_primary", "#000000");
    this.textSecondaryColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "text_secondary", "#000000");
    this.textBackgroundColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "text_background", "#000000");
    this.textCardColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "text_card", "#000000");
    this.textTabColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "text_tab", "#000000");
    // Unlike the colours, the image URL is whatever JsonParser.getString returns, with no default
    // applied.
    this.backgroundImageUrl = JsonParser.INSTANCE.getString(jsonObject, "background_image_url");
  }

  public final String getBackground1Color() {
    return this.background1Color;
  }

  public final String getBackground2Color() {
    return this.background2Color;
  }

  /**
   * This is the only getter whose value had no default applied when it was read.
   */
  public final String getBackgroundImageUrl() {
    return this.backgroundImageUrl;
  }

  public final String getCardColor() {
    return this.cardColor;
  }

  public final String getPrimaryColor() {
    return this.primaryColor;
  }

  public final String getPrimaryDarkColor() {
    return this.primaryDarkColor;
  }

  public final String getSecondaryColor() {
    return this.secondaryColor;
  }

  public final String getTabColor() {
    return this.tabColor;
  }

  public final String getTextBackgroundColor() {
    return this.textBackgroundColor;
  }

  public final String getTextCardColor() {
    return this.textCardColor;
  }

  public final String getTextPrimaryColor() {
    return this.textPrimaryColor;
  }

  public final String getTextSecondaryColor() {
    return this.textSecondaryColor;
  }

  /**
   * Text colour for tabs, read from "text_tab" and black by default.
   */
  public final String getTextTabColor() {
    return this.textTabColor;
  }
}
