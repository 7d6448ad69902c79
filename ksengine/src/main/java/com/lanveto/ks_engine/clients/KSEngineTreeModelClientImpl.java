/*
 * Issues tree-model queries against one fixed workspace. Each public method first validates its
 * arguments and checks that the named model (and data table, where used) exists through the
 * workspace clients. It then fills a format-string template, listing positional parameters either
 * as checked against storage-name rules or as passed unchecked. The statement is run through
 * WorkspaceTools. Parameter indexes must follow the order of the %s slots in the chosen template,
 * or values land in the wrong place.
 */
package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceDataNotFoundException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceModelNotFoundException;
import com.lanveto.ks_engine.clients.KSWorkspaceQuery.ValidationType;
import com.lanveto.ks_engine.models.KSSplitEditQuerySectionBuilder;
import com.lanveto.ks_engine.models.KSTreeNodeRenderQuerySectionBuilder;
import com.lanveto.ks_engine.query.KSQueryParameter;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.tools.ValidationUtilV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

/**
 * {@link KSEngineTreeModelClient} implementation.
 */
final class KSEngineTreeModelClientImpl implements KSEngineTreeModelClient {

	/**
	 * Slots are workspace, model, then the render builder's query text.
	 */
	private static final String QUERY_RENDER_NODE = "SELECT NODERENDER('[%s].[%s]', '%s')";

	/**
	 * Slot 3 takes the bracketed active-column list, and slots 4 and 5 name the source table's
	 * workspace and data.
	 */
	private static final String QUERY_TRAIN_PARTIAL_MODEL = "INSERT INTO MODEL [%s].[%s] "
			+ "WHERE node_unique_name='%s' SELECT %s FROM TABLE [%s].[%s]";

	/**
	 * Unlike the plain variant, this one matches only leaf rows whose unique name is the node ID
	 * followed by a dot.
	 */
	private static final String QUERY_TRAIN_PARTIAL_MODEL_KEEP_SPLITS = "INSERT INTO MODEL [%s].[%s] "
			+ "WHERE (node_leaves = 1 and node_unique_name='%s.') SELECT %s FROM TABLE [%s].[%s]";

	private static final String QUERY_DELETE_CHILD_NODES = "DELETE * FROM MODEL [%s].[%s] "
			+ "WHERE parent_unique_name='%s'";

	/**
	 * Two statements in one string: the first deactivates every child of the node, the second
	 * reactivates one child named node ID plus dot plus ivID; e.g. node "0" and ivID "age"
	 * activate "0.age".
	 */
	private static final String QUERY_CHANGE_SPLIT = "UPDATE MODEL [%s].[%s] set NODE_ACTIVE = false "
			+ "where PARENT_UNIQUE_NAME = '%s';" +
			"UPDATE MODEL [%s].[%s] set NODE_ACTIVE = true " +
			"where NODE_UNIQUE_NAME = '%s.%s'";

	/**
	 * Slot 3 receives the split-edit builder's XML representation.
	 */
	private static final String QUERY_EDIT_SPLIT = "INSERT INTO MODEL [%s].[%s] "
			+ "WHERE node_unique_name='%s' from xml '%s' "
			+ "SELECT %s FROM TABLE [%s].[%s]";

	/**
	 * Every query and existence check in this class is scoped to this workspace.
	 */
	private final String workspace;
	private final KSEngineWorkspaceDataClient dataClient;
	private final KSEngineWorkspaceModelClient modelWSClient;
	private final KSEngineModelClient modelClient;

	/**
	 * All three helper clients are created for the same workspace, so a rejected name fails
	 * construction before any query runs.
	 */
	KSEngineTreeModelClientImpl(String workspace) throws KSEngineWorkspaceInvalidNameException {
		this.workspace = workspace;
		dataClient = KSEngineClients.newWorkspaceDataClient(workspace);
		modelWSClient = KSEngineClients.newWorkspaceModelClient(workspace);
		modelClient = KSEngineClients.newModelClient(workspace);
	}

	@Override
	public String getTreeRenderNodes(String model, KSTreeNodeRenderQuerySectionBuilder renderNodeBuilder)
			throws KSEngineWorkspaceException {
		ValidationUtilV2.requireNonNull(renderNodeBuilder, "renderNodeBuilder");
		ensureModelExists(model);

		List<KSQueryParameter> paramsToValidate = new ArrayList<>();
		List<KSQueryParameter> uncheckedParams = new ArrayList<>();
		paramsToValidate.add(new KSQueryParameter(0, workspace));
		paramsToValidate.add(new KSQueryParameter(1, model));
		// The builder's output is a query fragment, so it goes in the unchecked list and is not
		// held to storage-name rules.
		uncheckedParams.add(new KSQueryParameter(2, renderNodeBuilder.build().getQueryRepresentation()));
		// A null single cell value is returned as an empty string rather than null.
		return Optional.ofNullable(WorkspaceTools.getOnlyCellStringValue(WorkspaceTools.getTable(
				new KSWorkspaceQuery(QUERY_RENDER_NODE, paramsToValidate, uncheckedParams,
						ValidationType.STORAGE_NAME)))).orElse("");
	}

	@Override
	public void trainPartialModelOnData(String model, String data, String nodeID, boolean keepExistingSplits)
			throws KSEngineWorkspaceException {
		KSEngineTools.checkNodeIDValidity(nodeID);
		ensureDataExists(data);
		ensureModelExists(model);

		// With columns a and b the joiner yields "[a], [b]"; with no active columns it yields just
		// "[]".
		StringJoiner joiner = new StringJoiner("], [", "[", "]");
		modelClient.getActiveModelColumns(model).forEach(joiner::add);

		List<KSQueryParameter> paramsToValidate = new ArrayList<>();
		List<KSQueryParameter> uncheckedParams = new ArrayList<>();
		paramsToValidate.add(new KSQueryParameter(0, workspace));
		paramsToValidate.add(new KSQueryParameter(1, model));
		// The node ID skips storage-name validation here; its only check is checkNodeIDValidity
		// above.
		uncheckedParams.add(new KSQueryParameter(2, nodeID));
		uncheckedParams.add(new KSQueryParameter(3, joiner.toString()));
		paramsToValidate.add(new KSQueryParameter(4, workspace));
		paramsToValidate.add(new KSQueryParameter(5, data));

		// The flag only picks the template; both templates use the same six parameters.
		WorkspaceTools.awaitResult(new KSWorkspaceQuery(
				keepExistingSplits ? QUERY_TRAIN_PARTIAL_MODEL_KEEP_SPLITS : QUERY_TRAIN_PARTIAL_MODEL,
				paramsToValidate, uncheckedParams, ValidationType.STORAGE_NAME));
	}

	@Override
	public void removeChildNodes(String model, String nodeID) throws KSEngineWorkspaceException {
		KSEngineTools.checkNodeIDValidity(nodeID);
		ensureModelExists(model);

		List<KSQueryParameter> paramsToValidate = new ArrayList<>();
		List<KSQueryParameter> uncheckedParams = new ArrayList<>();
		paramsToValidate.add(new KSQueryParameter(0, workspace));
		paramsToValidate.add(new KSQueryParameter(1, model));
		uncheckedParams.add(new KSQueryParameter(2, nodeID));
		WorkspaceTools.awaitResult(new KSWorkspaceQuery(
				QUERY_DELETE_CHILD_NODES, paramsToValidate, uncheckedParams, ValidationType.STORAGE_NAME));
	}

	@Override
	public void setSplit(String model, String nodeID, String ivID) throws KSEngineWorkspaceException {
		// ivID must be non-empty because it completes the name of the child to activate.
		KSEngineTools.checkNodeIDValidity(nodeID);
		ValidationUtilV2.requireNonEmptyString(ivID, "ivID");
		ensureModelExists(model);

		List<KSQueryParameter> paramsToValidate = new ArrayList<>();
		List<KSQueryParameter> uncheckedParams = new ArrayList<>();
		// Indexes 0 to 2 fill the deactivate statement and 3 to 6 the activate statement, so
		// workspace, model and node ID are each supplied twice.
		paramsToValidate.add(new KSQueryParameter(0, workspace));
		paramsToValidate.add(new KSQueryParameter(1, model));
		uncheckedParams.add(new KSQueryParameter(2, nodeID));
		paramsToValidate.add(new KSQueryParameter(3, workspace));
		paramsToValidate.add(new KSQueryParameter(4, model));
		uncheckedParams.add(new KSQueryParameter(5, nodeID));
		paramsToValidate.add(new KSQueryParameter(6, ivID));
		WorkspaceTools.awaitResult(new KSWorkspaceQuery(
				QUERY_CHANGE_SPLIT, paramsToValidate, uncheckedParams, ValidationType.STORAGE_NAME));
	}

	@Override
	public void editSplit(String model, String data, String nodeID, KSSplitEditQuerySectionBuilder splitEditBuilder)
			throws KSEngineWorkspaceException {
		KSEngineTools.checkNodeIDValidity(nodeID);
		ensureDataExists(data);
		ensureModelExists(model);
		// The null check runs after the existence checks, so a missing model or data table is
		// reported before a null builder.
		ValidationUtilV2.requireNonNull(splitEditBuilder, "splitEditBuilder");

		StringJoiner joiner = new StringJoiner("], [", "[", "]");
		modelClient.getActiveModelColumns(model).forEach(joiner::add);

		List<KSQueryParameter> paramsToValidate = new ArrayList<>();
		List<KSQueryParameter> uncheckedParams = new ArrayList<>();
		paramsToValidate.add(new KSQueryParameter(0, workspace));
		paramsToValidate.add(new KSQueryParameter(1, model));
		uncheckedParams.add(new KSQueryParameter(2, nodeID));
		uncheckedParams.add(new KSQueryParameter(3, splitEditBuilder.build().getQueryRepresentation()));
		uncheckedParams.add(new KSQueryParameter(4, joiner.toString()));
		paramsToValidate.add(new KSQueryParameter(5, workspace));
		paramsToValidate.add(new KSQueryParameter(6, data));

		WorkspaceTools.awaitResult(new KSWorkspaceQuery(QUERY_EDIT_SPLIT, paramsToValidate,
				uncheckedParams, ValidationType.STORAGE_NAME));
	}

	/**
	 * Per the model client's contract, a missing workspace also reads as a missing model and ends
	 * up here.
	 */
	private void ensureModelExists(String model) throws KSEngineWorkspaceException {
		if (!modelWSClient.doesModelExist(model)) {
			throw new KSEngineWorkspaceModelNotFoundException(KSEngineClients.MODEL_DOES_NOT_EXIST, workspace, model);
		}
	}

	/**
	 * The data client also answers false when the workspace is missing, so that case raises the
	 * data-not-found exception too.
	 */
	private void ensureDataExists(String data) throws KSEngineWorkspaceException {
		if (!dataClient.doesDataExist(data)) {
			throw new KSEngineWorkspaceDataNotFoundException(KSEngineClients.DATA_DOES_NOT_EXIST, workspace, data);
		}
	}
}
