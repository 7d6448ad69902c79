package com.lanveto.ks_engine.models;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.util.KSEngineTools;

/**
 * Builder for the node render query section
 */
public final class KSTreeNodeRenderQuerySectionBuilder implements KSModelQuerySectionBuilder {

  /**
   * Five pieces in a fixed order: node-id flag, depth flag, two split flags, then the root node
   * id.
   */
  private static final String REPRESENTATION = "%s%s%s%s%s";
  private int depthLimit;
  private boolean includeNodeId;
  private boolean showOnlyActiveSplit;
  private String nodeAsRoot;

  /**
   * Initializes a new {@link KSTreeNodeRenderQuerySectionBuilder} with default values
   */
  KSTreeNodeRenderQuerySectionBuilder() {
    // -1 is the only negative value ever stored, and build() tests for exactly -1.
    depthLimit = -1; // means no limit or more precisely the default limit
    includeNodeId = true;
    showOnlyActiveSplit = false;
    // "x" is also what a null root id resets to.
    nodeAsRoot = "x";
  }

  /**
   * Sets how deep the exported tree should attempt to render.
   *
   * @param depthLimit the depth limit; to render the entire tree, the depthLimit needs to be
   *                   smaller than 0
   * @return this builder
   * @throws IllegalArgumentException if depthLimit equals 0
   */
  public KSTreeNodeRenderQuerySectionBuilder limitDepth(int depthLimit) {
    // Zero is refused, while any negative means the whole tree.
    if (depthLimit == 0) {
      throw new IllegalArgumentException("depthLimit must not be 0");
    }
    // Negatives are normalised, so limitDepth(-5) stores -1 and renders "@".
    this.depthLimit = depthLimit < 0 ? -1 : depthLimit;
    return this;
  }

  /**
   * Sets whether to include the node id in the rendered output
   *
   * @param includeNodeId whether to include the node id in the rendered output
   * @return this builder
   */
  public KSTreeNodeRenderQuerySectionBuilder includeNodeId(boolean includeNodeId) {
    this.includeNodeId = includeNodeId;
    return this;
  }

  /**
   * Sets whether the rendered output should only contain the currently selected split
   *
   * @param showOnlyActiveSplit whether the rendered output should only contain the currently
   *                            selected split
   * @return this builder
   */
  public KSTreeNodeRenderQuerySectionBuilder showOnlyActiveSplit(boolean showOnlyActiveSplit) {
    this.showOnlyActiveSplit = showOnlyActiveSplit;
    return this;
  }

  /**
   * Sets the id of node to use as root for rendering the tree
   *
   * @param nodeID the id of the node to use as root for rendering the tree
   * @return this builder
   * @throws KSEngineWorkspaceInvalidNameException if nodeID contains invalid characters
   * @see KSEngineTools#checkNodeIDValidity(String)
   */
  public KSTreeNodeRenderQuerySectionBuilder setNodeAsRoot(String nodeID)
      throws KSEngineWorkspaceInvalidNameException {
    if (nodeID == null) {
      nodeAsRoot = "x";
    } else {
      // The validated value returned by checkNodeIDValidity is what gets stored, not the raw
      // argument.
      nodeAsRoot = KSEngineTools.checkNodeIDValidity(nodeID);
    }
    return this;
  }

  @Override
  public KSTreeNodeRenderQuerySection build() {
    // With defaults the output is ":@!%x". With includeNodeId false, showOnlyActiveSplit true and
    // a depth of 3 it is "=x". Only the "@"/"=" choice reflects the depth.
    return new KSTreeNodeRenderQuerySection(String.format(REPRESENTATION,
        includeNodeId ? ":" : "",
        depthLimit == -1 ? "@" : "=",
        showOnlyActiveSplit ? "" : "!",
        showOnlyActiveSplit ? "" : "%",
        nodeAsRoot));
  }
}
