package com.lanveto.ks_engine.parser;

import static com.solrevex.io.process.XMLTools.createDocumentBuilder;
import static com.solrevex.io.process.XMLTools.getAttributes;
import static com.solrevex.io.process.XMLTools.getChildElementsAsList;
import static com.solrevex.io.process.XMLTools.getFirstLevelTextContent;
import static com.solrevex.tools.LogService.getRoot;
import static com.solrevex.tools.ValidationUtilV2.requireNonEmptyString;
import static java.lang.String.format;
import static org.apache.commons.lang3.StringUtils.isBlank;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.parser.tree.Frequency;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.lanveto.ks_engine.parser.tree.Range;
import com.lanveto.ks_engine.parser.tree.TreeEdge;
import com.lanveto.ks_engine.parser.tree.TreeNode;
import com.solrevex.tools.container.Pair;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser for XML documents from KS Engine (R) containing a {@link KSDecisionTree decision tree}
 *
 * XML document must be of the following form:
 *
 * <pre>
 * {@code
 *   <engine-xml result-type='getdecisiontreeresult'>
 *     <node-outcome DV='1'>
 *       <node-dist type='non-weighted'>
 *         <total>12</total>
 *         <discrete-dist>
 *           <value name='1' type='real'>12</value>
 *         </discrete-dist>
 *       </node-dist>
 *     </node-outcome>
 *     <split>
 *       <node node-id='763'>
 *         <node-outcome DV='1'>
 *           <node-dist type='non-weighted'>
 *             <total>36</total>
 *             <discrete-dist>
 *               <value name='1' type='real'>36</value>
 *             </discrete-dist>
 *           </node-dist>
 *         </node-outcome>
 *         <split IV='1'>
 *           <node node-id='764'>
 *             <node-outcome DV='1'>
 *               <node-dist type='non-weighted'>
 *                 <total>6</total>
 *                 <discrete-dist>
 *                   <value name='3' type='real'>4</value>
 *                   <value name='5' type='real'>2</value>
 *                 </discrete-dist>
 *               </node-dist>
 *             </node-outcome>
 *             <split IV='3'>
 *               ...
 *             </split>
 *             <branch-values type='list'>
 *               <value>1</value>
 *               ...
 *             </branch-values>
 *             <branch-frequencies type='list'>
 *               <frequency unweighted='2' weighted='2'/>
 *               ...
 *             </branch-frequencies>
 *           </node>
 *         </split>
 *         <branch-values type='list'>
 *           <value>2</value>
 *         </branch-values>
 *         <branch-frequencies type='list'>
 *           <frequency unweighted='10' weighted='10'/>
 *         </branch-frequencies>
 *       </node>
 *     </split>
 *     <branch-values type='list'/>
 *     <branch-frequencies type='list'>
 *       <frequency unweighted='12' weighted='12'/>
 *     </branch-frequencies>
 *   </engine-xml>
 * }
 * </pre>
 */
class KSEngineXMLToDecisionTreeParser {

	public static final String TAG_DISCRETE_DIST = "discrete-dist";
	public static final String TAG_CONTINUOUS_DIST = "continuous-dist";
	public static final String TAG_NODE_DIST = "node-dist";
	public static final String TAG_TOTAL = "total";
	public static final String TAG_NODE = "node";
	public static final String TAG_NODE_OUTCOME = "node-outcome";
	public static final String TAG_SPLIT = "split";
	public static final String TAG_SPLIT_PARAMETERS = "split-parameters";
	public static final String TAG_BRANCH_VALUES = "branch-values";
	public static final String TAG_BRANCH_FREQUENCIES = "branch-frequencies";
	public static final String TAG_FREQUENCY = "frequency";
	public static final String TAG_VALUE = "value";

	public static final String ATTR_TYPE = "type";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_VALUE_LIST = "list";
	public static final String ATTR_VALUE_RANGE = "range";

	private static final String INDEPENDENT_VARIABLE = "IV";
	private static final String DEPENDENT_VARIABLE = "DV";

	private final String doc;
	private Document xmlDocument;
	private final Deque<TreeNode> parentNodes = new ArrayDeque<>();
	private KSDecisionTree decisionTree;

	KSEngineXMLToDecisionTreeParser(final String doc) throws KSEngineParserException {
		this.doc = requireNonEmptyString(doc, "doc");
		setupParser();
	}

	/**
	 * extract content, name and type for tree node
	 *
	 * @return full decision tree
	 * @throws KSEngineParserException in case something goes wrong during the parsing
	 */
	public KSDecisionTree extractDecisionTree() throws KSEngineParserException {
		decisionTree = new KSDecisionTree();
		parseNode(this.xmlDocument.getDocumentElement(), -1);
		return this.decisionTree;
	}

	private void setupParser() throws KSEngineParserException {
		try {
			DocumentBuilder builder = createDocumentBuilder(false);
			this.xmlDocument = builder.parse(new InputSource(new StringReader(doc)));
		} catch (SAXException | IOException e) {
			throw new KSEngineParserException(e);
		}

		xmlDocument.getDocumentElement().normalize();
	}

	private void parseNode(final Element parentElement, int preKnownVariableIndex) throws KSEngineParserException {
		// the stack of currently open nodes is used to link each node to its parent
		final String nodeID = parentElement.getAttribute("node-id");
		final TreeNode item = new TreeNode(isBlank(nodeID) ? UUID.randomUUID().toString() : nodeID);

		Optional<TreeNode> parent = Optional.empty();
		if (!this.parentNodes.isEmpty()) {
			parent = Optional.ofNullable(this.parentNodes.peek());
			parent.ifPresent(node -> this.decisionTree.addEdge(node, item));
		}
		this.parentNodes.push(item);

		List<Element> childList = getChildElementsAsList(parentElement);
		for (final Element elem : childList) {
			switch (elem.getNodeName()) {
				case TAG_NODE_OUTCOME:
					// configure the current node from its outcome and add it to the tree
					TreeNode tempContainer = parseNodeOutcome(elem, nodeID, preKnownVariableIndex);
					final TreeNode newChild = parentNodes.peek();
					if (newChild == null) {
						throw new KSEngineParserException("newChild was unexpectedly null!");
					}
					newChild.configureFrom(tempContainer);

					this.getLastTreeEdge().ifPresent(edge -> edge.setChildId(newChild.getId()));
					parent.ifPresent(node -> node.addDirectChild(newChild.getId()));

					this.decisionTree.addChild(newChild);
					break;
				case TAG_SPLIT:
					parseSplit(elem);
					break;
				case TAG_BRANCH_VALUES:
					parseBranchValues(elem);
					break;
				case TAG_BRANCH_FREQUENCIES:
					parseBranchFrequencies(elem);
					break;
				default:
					getRoot().log(Level.WARNING, "unknown tempContainer child: " + elem.getNodeName());
					break;
			}
		}

		this.parentNodes.pop();
	}

	private void parseBranchFrequencies(final Element parentElement) {
		if (parentElement.getAttribute(ATTR_TYPE).equals(ATTR_VALUE_LIST)) {
			this.getLastTreeEdge().ifPresent(edge -> edge.setBranchFrequenciesList(parseFrequencies(getChildElementsAsList(parentElement))));
		} else if (parentElement.getAttribute(ATTR_TYPE).equals(ATTR_VALUE_RANGE)) {
			this.getLastTreeEdge().ifPresent(edge -> edge.setBranchFrequenciesRange(parseFrequencies(getChildElementsAsList(parentElement))));
		} else {
			getRoot().log(Level.WARNING, "unknown node child: " + parentElement.getNodeName());
		}
	}

	private Optional<TreeEdge> getLastTreeEdge() {
		if (this.decisionTree.getEdges().isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(this.decisionTree.getEdges().get(this.decisionTree.getEdges().size() - 1));
	}

	private List<Frequency> parseFrequencies(final List<Element> children) {
		final List<Frequency> frequencies = new ArrayList<>();
		for (Element child : children) {
			if (child.getNodeName().startsWith(TAG_FREQUENCY)) {
				frequencies.add(parseFrequency(child));
			} else {
				getRoot().log(Level.WARNING, "unexpected element found: " + child);
			}
		}
		return frequencies;
	}

	private Frequency parseFrequency(final Element element) {
		return new Frequency(element.getAttribute("weighted"), element.getAttribute("unweighted"));
	}

	private void parseBranchValues(final Element parentElement) {
		if (parentElement.getAttribute(ATTR_TYPE).equals(ATTR_VALUE_LIST)) {
			final List<TreeNode.Value> values = parseMultipleValues(getChildElementsAsList(parentElement));
			this.getLastTreeEdge().ifPresent(edge -> edge.setBranchValueList(values));
		} else if (parentElement.getAttribute(ATTR_TYPE).equals(ATTR_VALUE_RANGE)) {
			final List<Range> range = parseBranchValuesRange(getChildElementsAsList(parentElement));
			this.getLastTreeEdge().ifPresent(edge -> edge.addBranchValueRange(range));
		} else {
			getRoot().log(Level.WARNING, "could not parse branch values for " + parentElement);
		}
	}

	private List<Range> parseBranchValuesRange(final List<Element> children) {
		final List<Range> ranges = new ArrayList<>();
		for (Element child : children) {
			if (child.getNodeName().equals(TAG_VALUE)) {
				Range range = new Range();
				List<Element> childChildren = getChildElementsAsList(child);
				if (childChildren.isEmpty()) {
					// this needs to be "single" instead of a string from the element name.
					if ("missing".equals(child.getAttribute(ATTR_TYPE))) {
						range.getRanges().add(new Pair<>("missing", "Missing"));
					} else {
						range.getRanges().add(new Pair<>("single", getFirstLevelTextContent(child)));
					}
				} else {
					childChildren.forEach(grandChild -> range.getRanges().add(new Pair<>(grandChild.getNodeName(), grandChild.getTextContent())));
				}
				if (!range.isEmpty()) {
					ranges.add(range);
				}
			} else {
				getRoot().log(Level.WARNING, "could not parse branch values range for " + child);
			}
		}
		return ranges;
	}

	private List<TreeNode.Value> parseMultipleValues(final List<Element> children) {
		final List<TreeNode.Value> result = new ArrayList<>();
		for (Element child : children) {
			if (child.getNodeName().equals(TAG_VALUE)) {
				result.add(parseValueNode(child));
			} else {
				getRoot().log(Level.WARNING, "unexpected element found: " + child);
			}
		}
		return result;
	}

	private void parseSplit(final Element parentElement) throws KSEngineParserException {
		String ivValue = parentElement.getAttribute(INDEPENDENT_VARIABLE);
		ivValue = ivValue.isEmpty() ? "-1" : ivValue;

		int preKnownVariableIndex;
		try {
			preKnownVariableIndex = Integer.parseInt(ivValue);
		} catch (NumberFormatException e) {
			getRoot().log(Level.WARNING, "Failed to parse IV value", e);
			preKnownVariableIndex = -1;
		}

		for (final Element elem : getChildElementsAsList(parentElement)) {
			if (elem.getNodeName().equals(TAG_NODE)) {
				parseNode(elem, preKnownVariableIndex);
			} else {
				getRoot().log(Level.WARNING, () -> format("Unknown element '%s' found for parent '%s' while parsing split", elem, parentElement));
			}
		}
	}

	private TreeNode parseNodeOutcome(final Element element, final String nodeID, final int preKnownVariableIndex) {
		int dv = -1;
		int iv = preKnownVariableIndex;

		for (Attr attribute : getAttributes(element)) {
			if (DEPENDENT_VARIABLE.equals(attribute.getName())) {
				try {
					dv = Integer.parseInt(attribute.getValue());
				} catch (NumberFormatException e) {
					getRoot().log(Level.WARNING, e.getMessage(), e);
				}
			}
			if (iv == -1 && INDEPENDENT_VARIABLE.equals(attribute.getName())) {
				try {
					iv = Integer.parseInt(attribute.getValue());
				} catch (NumberFormatException e) {
					getRoot().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}

		final TreeNode node = new TreeNode(nodeID);
		node.setDV(dv);
		node.setIV(iv);

		final List<Element> childList = getChildElementsAsList(element);
		if (childList.size() == 1) {
			final Element child = childList.get(0);
			// only parse child elements if the node is a node-dist element
			if (child.getNodeName().equals(TAG_NODE_DIST)) {
				for (Element subElement : getChildElementsAsList(child)) {
					String name = subElement.getNodeName();
					switch (name) {
						case TAG_TOTAL:
							node.setTotal(Integer.parseInt(subElement.getFirstChild().getTextContent()));
							break;
						case TAG_DISCRETE_DIST:
							node.setType(TreeNode.NodeType.DISCRETE);
							if (!getChildElementsAsList(subElement).isEmpty()) {
								final TreeNode.Value[] values = getChildElementsAsList(subElement).stream()
										.map(this::parseValueNode)
										.toArray(TreeNode.Value[]::new);
								node.setDistribution(new TreeNode.Distribution(TAG_DISCRETE_DIST, values));
							} else {
								getRoot().log(Level.WARNING, () -> format("Expected children but found none for '%s' while parsing %s", subElement, TAG_DISCRETE_DIST));
							}
							break;
						case TAG_CONTINUOUS_DIST:
							node.setType(TreeNode.NodeType.CONTINUOUS);
							if (!getChildElementsAsList(subElement).isEmpty()) {
								final TreeNode.Value[] values = getChildElementsAsList(subElement).stream()
										.map(elem -> parseContinuousDistElement(elem, subElement.getAttribute(ATTR_TYPE)))
										.toArray(TreeNode.Value[]::new);
								node.setDistribution(new TreeNode.Distribution(TAG_CONTINUOUS_DIST, values));
							} else {
								getRoot().log(Level.WARNING, () -> format("Expected children but found none for '%s' while parsing %s", subElement, TAG_CONTINUOUS_DIST));
							}
							break;
						default:
							getRoot().log(Level.WARNING, () -> format("Unexpected element '%s' found in '%s' while parsing %s", name, child, TAG_NODE_DIST));
					}
				}
			} else {
				getRoot().log(Level.WARNING, () -> format("Expected exactly 1 node-dist element but found '%s' while parsing nodeOutcome", child));
			}
		} else {
			getRoot().log(Level.WARNING, () -> format("Expected exactly 1 child element but found these: '%s' while parsing nodeOutcome", getChildElementsAsList(element)));
		}
		return node;
	}

	private TreeNode.Value parseValueNode(final Element element) {
		String name = element.getAttribute(ATTR_NAME);
		String type = element.getAttribute(ATTR_TYPE);
		String contentValue = element.getFirstChild().getTextContent();
		return new TreeNode.Value(name, type, contentValue);
	}

	private TreeNode.Value parseContinuousDistElement(final Element element, final String type) {
		String name = element.getNodeName();
		String contentValue = getFirstLevelTextContent(element);
		return new TreeNode.Value(name, type, contentValue);
	}
}
