package com.lanveto.ks_engine.models;

/**
 * Tree Model specific settings required to create a Tree model
 */

public final class KSTreeModelSettingsQuerySection implements KSModelQuerySection {

  /**
   * Fixed once built; the text is returned exactly as the builder formatted it.
   */
  private final String queryRepresentation;

  /**
   * Package-private, so instances come only from code in this package, such as the settings
   * builder.
   */
  KSTreeModelSettingsQuerySection(String queryRepresentation) {
    this.queryRepresentation = queryRepresentation;
  }

  /**
   * Generates a query statement i) to create a tree model with the specified settings if
   * settingsType was {@link KSTreeModelSettingsQuerySectionBuilder.KSSettingsType#CREATE} or ii) to
   * alter an existing tree model with the specified settings if settingsType was {@link
   * KSTreeModelSettingsQuerySectionBuilder.KSSettingsType#ALTER}
   *
   * @return the query statement
   */
  @Override
  public String getQueryRepresentation() {
    // Whether this is create or alter text was fixed by the builder's settings type.
    return queryRepresentation;
  }

}
