/*
 * Rebuilds the Level from the JSON string passed as the "level" intent extra, loads the current
 * organisation from that level's database, and installs a themer and localiser for it. Android
 * then runs onPostCreate, which calls initViews and then initData, and each onResume calls
 * refresh.
 */
package io.aida.plato.base;

import android.graphics.Typeface;
import android.os.Bundle;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;

import io.aida.plato.util.Fonts;
import io.aida.plato.util.json.JsonParser;

public abstract class OrganisationActivity extends BaseActivity implements ScreenLifecycle {
  protected PlatoApp organisation;

  public OrganisationActivity() {
    getClass().getName();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    initViews();
    initData();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    // The "level" extra is required, and it must parse to a Level before any line below calls
    // getLevel().
    String level = extras.getString("level");
    setLevel(Level.factory.fromJson(JsonParser.INSTANCE.parseObject(level)));
    organisation = getLevel().createDatabase(OrganisationActivity.this).getCurrentOrganisation();
    setThemer(new ColorTheme(OrganisationActivity.this, getLevel()));
    setLocaliser(new LocalizedStringProvider(OrganisationActivity.this, getLevel()));
  }

  @Override protected void onResume() {
    super.onResume();
    refresh();
  }

  /**
   * Each call fetches the typeface through Fonts with this activity as the context.
   */
  public final Typeface getBoldTypeface() {
    return Fonts.robotoBold(this);
  }

  protected final PlatoApp getOrganisation() {
    return organisation;
  }

  public final Typeface getRegularTypeface() {
    return Fonts.robotoRegular(this);
  }

  protected final void setOrganisation(PlatoApp organisation) {
    this.organisation = organisation;
  }

  public final Typeface getThinTypeface() {
    return Fonts.robotoThin(this);
  }
}
