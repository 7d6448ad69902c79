package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.models.KSSplitEditQuerySectionBuilder;
import com.lanveto.ks_engine.models.KSTreeNodeRenderQuerySectionBuilder;

/**
 * KS engine workspace client for managing tree models.
 */
public interface KSEngineTreeModelClient {

    /**
     * Renders all nodes in a given model, with a custom builder. Outputs information about the nodes, as
     * defined by the supplied builder.
     *
     * @param ksModel Model to render the nodes of.
     * @param builder See {@link KSTreeNodeRenderQuerySectionBuilder}.
     * @return Retrieved node information, as defined by the builder.
     * @throws KSEngineWorkspaceException if ksModel can not be found, or internal errors with bridge communication.
     */
    String getTreeRenderNodes(final String ksModel, final KSTreeNodeRenderQuerySectionBuilder builder)
            throws KSEngineWorkspaceException;

    /**
     * Train a node in a partial model. Retrains the target node with a provided dataset.
     *
     * @param ksModel       Model to train a specific node in.
     * @param ksData        Data to train the node with.
     * @param key           The key of the node to train.
     * @param keepExistingSplits {@code true} to keep the existing splits and grow only the leaves below the node.
     * @throws KSEngineWorkspaceException if ksModel or ksData can not be found, or internal errors with bridge communication.
     */
    void trainPartialModelOnData(final String ksModel, final String ksData, final String key,
                                 final boolean keepExistingSplits)
            throws KSEngineWorkspaceException;

    /**
     * Removes all child nodes from a specified model.
     *
     * @param ksModel Model to remove nodes from.
     * @param nodeId  Root node to remove children from.
     * @throws KSEngineWorkspaceException if ksModel can not be found, or internal errors with bridge communication.
     */
    void removeChildNodes(final String ksModel, final String nodeId)
            throws KSEngineWorkspaceException;

    /**
     * Perform a split on a target node in a given model.
     *
     * @param ksModel Name of the model to split on.
     * @param ksNode  Target node to split.
     * @param ksCode  Target code to split on.
     * @throws KSEngineWorkspaceException if a node code is invalid, ksModel can not be found, or internal errors with bridge communication.
     */
    void setSplit(String ksModel, String ksNode, String ksCode)
            throws KSEngineWorkspaceException;

    /**
     * Modify an existing split in a model.
     *
     * @param ksModel Name of the model to edit.
     * @param ksData  Data to train the split with.
     * @param ksNode  Target node to modify.
     * @param builder See {@link KSSplitEditQuerySectionBuilder}.
     * @throws KSEngineWorkspaceException if a node code is invalid, ksModel can not be found, or internal errors with bridge communication.
     */
    void editSplit(final String ksModel, final String ksData, final String ksNode,
                   final KSSplitEditQuerySectionBuilder builder)
            throws KSEngineWorkspaceException;
}
