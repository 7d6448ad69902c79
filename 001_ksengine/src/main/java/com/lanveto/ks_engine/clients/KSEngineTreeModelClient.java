package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.models.KSTreeNodeRenderQuerySectionBuilder;

/**
 * Client for interaction with Machine Learning models of type Tree. To obtain a client use {@link KSEngineClients#newTreeModelClient(String)}.
 */
public interface KSEngineTreeModelClient
{

	/**
	 * Obtains the nodes visited when rendering structure and statistics of the provided tree model using the provided render parameters.
	 *
	 * @param model  The model which is to be rendered.
	 * @param settings The render settings for the respective model.
	 * @return The rendered model for each valid node.
	 * @throws KSEngineWorkspaceException If the provided name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	String getTreeRenderNodes(final String model, KSTreeNodeRenderQuerySectionBuilder settings) throws KSEngineWorkspaceException;


	/**
	 * Initiates the partial training on the model provided. Requires {@link #setSplit(String, String, String)} to have been issued before.
	 *
	 * @param model The model to train on.
	 * @param data  The data to train on.
	 * @param node  The node on which the partial training is performed.
	 * @param backtrack  Flag holding whether to initiate a partial backtracking training.
	 * @throws KSEngineWorkspaceException If the provided name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 * @see #setSplit(String, String, String)
	 */
	void trainPartialModelOnData(final String model, final String data, final String node, final boolean backtrack) throws KSEngineWorkspaceException;


	/**
	 * Prunes all child nodes of the specified node.
	 *
	 * @param model The model to train on.
	 * @param node  The node of which all children are pruned.
	 * @throws KSEngineWorkspaceException If the provided name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	void removeChildNodes(final String model, final String node) throws KSEngineWorkspaceException;


	/**
	 * Creates and sets the split for a node within the model. Prior to issuing a partial training
	 * this method has to be issued as otherwise there is no split available for training.
	 *
	 * @param model The model to train on.
	 * @param node  The node on which the split is set.
	 * @param split  The split value.
	 * @throws KSEngineWorkspaceException If the provided name does not fulfill the specification for valid storage objects names.
	 *                                    Also thrown if the query could not be validated against the workspace.
	 * @throws KSEngineWorkspaceModelNotFoundException If the model does not exist.
	 */
	void setSplit(final String model, final String node, final String split) throws KSEngineWorkspaceException;

}
