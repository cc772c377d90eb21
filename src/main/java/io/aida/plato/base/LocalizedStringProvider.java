/*
 * Resolves a display string by key through a fallback chain. First comes a built-in provider for
 * the user's language when the Android version is supported, then the organisation's custom
 * strings, then the app string resource of the same name, and finally an empty string. The
 * language providers are created once per instance, and the custom strings are loaded in the
 * constructor.
 */
package io.aida.plato.base;

import android.content.Context;
import android.content.res.Resources;

import io.aida.plato.AndroidVersion;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.ui.base.strings.DefaultStringProvider;
import io.aida.plato.ui.base.strings.FrenchStringProvider;
import io.aida.plato.ui.base.strings.GermanStringProvider;
import io.aida.plato.ui.base.strings.SpanishStringProvider;
import io.aida.plato.ui.base.strings.StringProvider;

public final class LocalizedStringProvider {
  private final Context context;
  private final Level level;
  private StringProvider defaultProvider = new DefaultStringProvider();
  private StringProvider germanProvider = new GermanStringProvider();
  private StringProvider frenchProvider = new FrenchStringProvider();
  private StringProvider spanishProvider = new SpanishStringProvider();
  /**
   * Set only when loadCustomStrings finds isStoreEmpty true; while it is null, lookup goes
   * straight to resources.
   */
  private JsonBackedModel customStrings;

  public LocalizedStringProvider(Context context, Level level) {
    this.context = context;
    this.level = level;
    loadCustomStrings();
  }

  private final StringProvider getProvider(String locale) {
    // Any code other than es, de or fr, for example "en", gets the default provider. A null locale
    // would throw, as a Java switch on a null String does.
    switch (locale) {
      case "es":
        return spanishProvider;
      case "de":
        return germanProvider;
      case "fr":
        return frenchProvider;
      default:
        return defaultProvider;
    }
  }

  public final String getString(String key) {
    if (AndroidVersion.INSTANCE.isSupported()) {
      String appLocale = CurrentUser.INSTANCE.getLanguageHeader(context, level);
      String res = getProvider(appLocale).getString(key);
      // A null result means the language provider lacks the key, so the lookup falls through.
      if (res != null) {
        return res;
      }
    }

    if (customStrings != null) {
      String res = customStrings.getString(key);
      if (res != null) {
        return res;
      }
    }
    String packageName = context.getPackageName();
    Resources resources = context.getResources();

    // getIdentifier returns 0 when no string resource has that name; key "app_name" resolves only
    // if R.string.app_name exists.
    int resId = resources.getIdentifier(key, "string", packageName);
    if (resId != 0) {
      return resources.getString(resId);
    }
    return "";
  }

  /** getString under the other names the screens use (get also gives Kotlin's localiser[key]). */
  public final String get(String key) {
    return getString(key);
  }

  public final String translate(String key) {
    return getString(key);
  }

  public final String localise(String key) {
    return getString(key);
  }

  public final String localize(String key) {
    return getString(key);
  }

  public final void loadCustomStrings() {
    OrganisationRepository db = level.createDatabase(context);
    // If isStoreEmpty is false, customStrings keeps its earlier value, which is null on first
    // load.
    if (db.isStoreEmpty()) {
      PlatoApp organisation = db.getCurrentOrganisation();
      customStrings = organisation.getResources();
    }
  }
}
