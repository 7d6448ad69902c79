package com.lanveto.ks_engine.models;

/**
 * This class contains information about the node part of a get statement.
 */

public final class KSTreeNodeRenderQuerySection implements KSModelQuerySection {

  /**
   * Holds the five concatenated render flags plus the root node id, as formatted by the builder.
   */
  private final String queryRepresentation;

  KSTreeNodeRenderQuerySection(String queryRepresentation) {
    this.queryRepresentation = queryRepresentation;
  }

  /**
   * Generates a queryRepresentation specifying node specific configurations
   *
   * @return the node specific renderer query statement
   */
  @Override
  public String getQueryRepresentation() {
    return queryRepresentation;
  }

}
