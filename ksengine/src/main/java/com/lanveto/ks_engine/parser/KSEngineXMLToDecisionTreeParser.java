/*
 * Builds a KSDecisionTree from a nested XML tree of node elements. Each node carries an outcome
 * holding its distribution, and a split whose nested nodes are its children. The constructor
 * parses and normalizes the whole string into a DOM once. extractDecisionTree then walks that DOM
 * recursively through parseNode and parseSplit, starting at the document element with no known
 * variable index. A stack of TreeNode objects tracks the node being filled: parseNode adds an edge
 * from the stack top to each new node before pushing it, and branch values and frequencies are
 * written onto whichever edge was added last.
 */
package com.lanveto.ks_engine.parser;

import static com.solrevex.io.process.XMLTools.getChildElementsAsList;
import static com.solrevex.io.process.XMLTools.getFirstLevelTextContent;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.parser.tree.Frequency;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.lanveto.ks_engine.parser.tree.Range;
import com.lanveto.ks_engine.parser.tree.TreeEdge;
import com.lanveto.ks_engine.parser.tree.TreeNode;
import com.solrevex.io.process.XMLTools;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ValidationUtilV2;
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

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class offers methods for constructing a {@link KSDecisionTree} object from a ks_engine_dt_1 doc.
 *
 */
class KSEngineXMLToDecisionTreeParser {
    /**
     * Element names the walk dispatches on; any other child of a node or split is logged as a
     * warning and skipped.
     */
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

    /**
     * Values of the type attribute on branch-values and branch-frequencies that choose between
     * list and range handling.
     */
    public static final String ATTR_VALUE_LIST = "list";
    public static final String ATTR_VALUE_RANGE = "range";
    private static final String INDEPENDENT_VARIABLE = "IV";
    private static final String DEPENDENT_VARIABLE = "DV";
    private static final String BRANCH_LABEL = "label";
    private final String doc;
    /**
     * When false, every node ends up with IV and DV of -1, because neither split nor outcome
     * attributes are read.
     */
    private final boolean variableIndexParsing;
    /**
     * Filled once in the constructor, so every extractDecisionTree call walks the same parsed DOM.
     */
    private Document xmlDocument;
    /**
     * The top is the TreeNode being populated. It is pushed on entry to parseNode and popped on
     * exit, so after a nested node returns, peek yields the enclosing node again.
     */
    private final Deque<TreeNode> parentNodes = new ArrayDeque<>();
    /**
     * Replaced on each extractDecisionTree call; the helpers add nodes and edges to it and read
     * back its last edge.
     */
    private KSDecisionTree decisionTree;

    /**
     * constructs a new parser for the given {@code doc}
     */
    KSEngineXMLToDecisionTreeParser(String doc, boolean variableIndexParsing) throws KSEngineParserException {
        // An empty doc is rejected before any parsing, and malformed XML fails in setupParser with
        // KSEngineParserException, so a constructed parser always holds a DOM.
        this.doc = ValidationUtilV2.requireNonEmptyString(doc, "doc");
        this.variableIndexParsing = variableIndexParsing;
        setupParser();
    }

    /**
     * extracts a KS-Tree from the ks_engine_dt_1 doc
     *
     * @return the {@link KSDecisionTree}
     * @throws KSEngineParserException
     *         if there is an error in the parsing workflow
     */
    public KSDecisionTree extractDecisionTree() throws KSEngineParserException {
        // A fresh tree per call stops repeated extractions from piling up edges. After a completed
        // walk parentNodes is empty again, because every push in parseNode is matched by a pop.
        decisionTree = new KSDecisionTree();
        // parse the root element (should be "node")
        parseNode(xmlDocument.getDocumentElement(), -1);
        return decisionTree;
    }

    private void setupParser() throws KSEngineParserException {
        try {
            // parse the string into a Document
            xmlDocument = XMLTools.createDocumentBuilder(false).parse(new InputSource(new StringReader(doc)));
        } catch (SAXException | IOException e) {
            throw new KSEngineParserException(e);
        }
        // Merges adjacent text nodes, so text read later from an element is not split across
        // sibling text nodes.
        xmlDocument.getDocumentElement().normalize();
    }

    private void parseNode(Element nodeElement, int preKnownVariableIndex) throws KSEngineParserException {
        String nodeID = nodeElement.getAttribute("node-id");
        // A missing node-id gets a random UUID for this tree node, but parseNodeOutcome still
        // receives the raw, possibly blank, attribute value.
        TreeNode treeNode = new TreeNode(StringUtils.isBlank(nodeID) ? UUID.randomUUID().toString() : nodeID);
        Optional<TreeNode> parent = Optional.empty();
        // The root has no parent on the stack, so only nested nodes get an incoming edge. The edge
        // is added before the children are read, so branch-values and branch-frequencies that
        // follow can find it as the last edge.
        if (!parentNodes.isEmpty()) {
            parent = Optional.ofNullable(parentNodes.peek());
            parent.ifPresent(node -> decisionTree.addEdge(node, treeNode));
        }
        // now push the node
        parentNodes.push(treeNode);

        List<Element> childList = XMLTools.getChildElementsAsList(nodeElement);
        // for every element
        for (Element elem : childList) {
            switch (elem.getNodeName()) {
                case TAG_NODE_OUTCOME:
                    TreeNode outcome = parseNodeOutcome(elem, nodeID, preKnownVariableIndex);
                    // The stack top is this node, because any nested parseNode call has already
                    // popped its own entry. The outcome's data is copied onto it rather than
                    // replacing it, which keeps the instance the edge and the stack refer to.
                    TreeNode newChild = parentNodes.peek();
                    if (newChild == null) { // this should not happen
                        throw new KSEngineParserException("newChild was unexpectedly null!");
                    }
                    newChild.configureFrom(outcome);
                    // Sets the child id on the most recent edge. That is the edge into this node
                    // only if node-outcome precedes the node's split; after a split, the last edge
                    // belongs to a descendant.
                    getLastTreeEdge().ifPresent(edge -> edge.setChildId(newChild.getId()));
                    parent.ifPresent(node -> node.addDirectChild(newChild.getId()));
                    decisionTree.addChild(newChild);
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

                // ignore
                case TAG_NODE_DIST:
                    break;
                default:
                    LogService.getRoot().log(Level.WARNING, "unknown tempContainer child: " + elem.getNodeName());
            }
        }

        // now pop the node
        parentNodes.pop();
    }

    private void parseBranchFrequencies(Element parentElement) {
        // The type attribute chooses list or range storage on the last edge. With any other type,
        // including an absent one (DOM getAttribute then returns an empty string), nothing is
        // stored and a warning is logged. While the tree has no edges yet, as for the root before
        // its split, the parsed frequencies are discarded.
        if (parentElement.getAttribute(ATTR_TYPE).equals(ATTR_VALUE_LIST)) {
            getLastTreeEdge().ifPresent(edge -> edge.setBranchFrequenciesList(parseFrequencies(getChildElementsAsList(parentElement))));
        } else if (parentElement.getAttribute(ATTR_TYPE).equals(ATTR_VALUE_RANGE)) {
            getLastTreeEdge().ifPresent(edge -> edge.setBranchFrequenciesRange(parseFrequencies(getChildElementsAsList(parentElement))));
        } else {
            LogService.getRoot().log(Level.WARNING, "unknown node child: " + parentElement.getNodeName());
        }
    }

    /**
     * @return an empty optional if the decisionTree does not contain any edge
     */
    private Optional<TreeEdge> getLastTreeEdge() {
        if (decisionTree.getEdges().isEmpty()) {
            return Optional.empty();
        }
        // Returns the last element of the edge list, which every branch and outcome handler treats
        // as the edge currently being described.
        return Optional.of(decisionTree.getEdges().get(decisionTree.getEdges().size() - 1));
    }

    private List<Frequency> parseFrequencies(List<Element> children) {
        List<Frequency> frequencies = new ArrayList<>();
        for (Element child : children) {
            // This is a prefix match, so any element whose name starts with frequency is accepted.
            // Other elements are logged and left out, so the list can be shorter than the child
            // count.
            if (child.getNodeName().startsWith(TAG_FREQUENCY)) {
                frequencies.add(parseFrequency(child));
            } else {
                LogService.getRoot().log(Level.WARNING, "unexpected element found: " + child);
            }
        }
        return frequencies;
    }

    private Frequency parseFrequency(Element element) {
        // Both counts stay strings; an absent attribute becomes an empty string.
        return new Frequency(element.getAttribute("weighted"), element.getAttribute("unweighted"));
    }

    private void parseBranchValues(Element parentElement) {
        // The label is stored regardless of the type attribute, so it is kept even when the value
        // type is not recognized.
        if (parentElement.hasAttribute(BRANCH_LABEL)) {
            String branchLabel = parentElement.getAttribute(BRANCH_LABEL);
            getLastTreeEdge().ifPresent(edge -> edge.setBranchLabel(branchLabel));
        }
        if (parentElement.getAttribute(ATTR_TYPE).equals(ATTR_VALUE_LIST)) {
            List<TreeNode.Value> values = parseMultipleValues(getChildElementsAsList(parentElement));
            getLastTreeEdge().ifPresent(edge -> edge.setBranchValueList(values));
        } else if (parentElement.getAttribute(ATTR_TYPE).equals(ATTR_VALUE_RANGE)) {
            List<Range> range = parseBranchValuesRange(getChildElementsAsList(parentElement));
            getLastTreeEdge().ifPresent(edge -> edge.addBranchValueRange(range));
        } else {
            LogService.getRoot().log(Level.WARNING, "could not parse branch values for " + parentElement);
        }
    }

    private List<Range> parseBranchValuesRange(List<Element> children) {
        List<Range> ranges = new ArrayList<>();
        for (Element child : children) {
            if (child.getNodeName().equals(TAG_VALUE)) {
                Range range = new Range();
                List<Element> childChildren = getChildElementsAsList(child);
                // Examples: a value element holding only the text 5 becomes the pair
                // ("single","5"); a value with type missing becomes ("missing","Missing"); a value
                // wrapping lowerbound 1 and upperbound 4 becomes ("lowerbound","1") and
                // ("upperbound","4").
                if (childChildren.isEmpty()) { // single value
                    if ("missing".equals(child.getAttribute(ATTR_TYPE))) {
                        range.getRanges().add(new Pair<>("missing", "Missing"));
                    } else {
                        range.getRanges().add(new Pair<>("single", getFirstLevelTextContent(child)));
                    }
                } else {
                    // expect exactly two lowerbound and upperbound
                    for (Element grandChild : childChildren) {
                        // Each child element is stored under its tag name, without checking that
                        // there are exactly two or that they are bounds.
                        range.getRanges().add(new Pair<>(grandChild.getNodeName(), grandChild.getTextContent()));
                    }
                }

                // Ranges that Range.isEmpty reports as empty are dropped rather than added as
                // blank entries.
                if (!range.isEmpty()) {
                    ranges.add(range);
                }
            } else {
                LogService.getRoot().log(Level.WARNING, "could not parse branch values range for " + child);
            }
        }
        return ranges;
    }

    private List<TreeNode.Value> parseMultipleValues(List<Element> children) {
        List<TreeNode.Value> result = new ArrayList<>();
        for (Element child : children) {
            if (child.getNodeName().equals(TAG_VALUE)) {
                result.add(parseValueNode(child));
            } else {
                LogService.getRoot().log(Level.WARNING, "unexpected element found: " + child);
            }
        }
        return result;
    }

    private void parseSplit(Element parentElement) throws KSEngineParserException {
        String ivValue = parentElement.getAttribute(INDEPENDENT_VARIABLE);
        // An absent IV becomes -1, the same value used for an unknown index, so child outcomes may
        // still fall back to their own IV attribute.
        ivValue = ivValue.isEmpty() ? "-1" : ivValue;
        int preKnownVariableIndex = -1;
        // Without variableIndexParsing the split's IV is ignored and the children receive -1. A
        // non-numeric IV is logged and also yields -1.
        if (variableIndexParsing) {
            try {
                preKnownVariableIndex = Integer.parseInt(ivValue);
            } catch (NumberFormatException e) {
                LogService.getRoot().log(Level.WARNING, "Failed to parse IV value", e);
            }
        }
        for (Element elem : getChildElementsAsList(parentElement)) {
            switch (elem.getNodeName()) {
                case TAG_SPLIT_PARAMETERS:
                    break;
                case TAG_NODE:
                    // Each nested node inherits this split's variable index; for example, a split
                    // with IV 3 passes 3 to its child outcomes.
                    parseNode(elem, preKnownVariableIndex);
                    break;
                default:
                    LogService.getRoot().log(Level.WARNING, () -> String.format("Unknown element '%s' found for parent '%s' while parsing split", elem, parentElement));
            }
        }
    }

    private TreeNode parseNodeOutcome(Element element, String nodeID, int preKnownVariableIndex) {
        int dv = -1;
        int iv = preKnownVariableIndex;
        // Without variableIndexParsing both dv and iv stay -1, because preKnownVariableIndex is
        // then always -1 as well.
        if (variableIndexParsing) {
            for (Attr attribute : XMLTools.getAttributes(element)) {
                if (DEPENDENT_VARIABLE.equals(attribute.getName())) {
                    try {
                        dv = Integer.parseInt(attribute.getValue());
                    } catch (NumberFormatException e) {
                        LogService.getRoot().log(Level.WARNING, e.getMessage(), e);
                    }
                }
                // The outcome's own IV counts only when no index came from the enclosing split.
                // Under a split with IV 3, an outcome with IV 5 gets 3; at the root, which has no
                // split above it, IV 5 gives 5.
                if (iv == -1 && INDEPENDENT_VARIABLE.equals(attribute.getName())) {
                    try {
                        iv = Integer.parseInt(attribute.getValue());
                    } catch (NumberFormatException e) {
                        LogService.getRoot().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
        }
        // This node only carries data: parseNode copies its fields onto the stacked node through
        // configureFrom.
        TreeNode node = new TreeNode(nodeID);
        node.setDV(dv);
        node.setIV(iv);
        List<Element> childList = getChildElementsAsList(element);
        // Distribution data is read only when node-outcome has exactly one child element and that
        // child is node-dist; otherwise the node keeps only its ids and a warning is logged.
        if (childList.size() == 1) {
            Element child = childList.get(0);
            if (child.getNodeName().equals(TAG_NODE_DIST)) {
                for (Element subElement : getChildElementsAsList(child)) {
                    String name = subElement.getNodeName();
                    switch (name) {
                        case TAG_TOTAL:
                            // The total must be integer text. Anything else throws
                            // NumberFormatException, which neither this method nor parseNode
                            // catches, so it ends extractDecisionTree.
                            node.setTotal(Integer.parseInt(subElement.getFirstChild().getTextContent()));
                            break;
                        case TAG_DISCRETE_DIST:
                            // The type is set even when the distribution has no children, so a
                            // node can be DISCRETE without any distribution.
                            node.setType(TreeNode.NodeType.DISCRETE);
                            if (!getChildElementsAsList(subElement).isEmpty()) {
                                TreeNode.Value[] values =
                                        getChildElementsAsList(subElement).stream().map(this::parseValueNode).toArray(TreeNode.Value[]::new);
                                node.setDistribution(new TreeNode.Distribution(TAG_DISCRETE_DIST, values));
                            } else {
                                LogService.getRoot().log(Level.WARNING, () -> String.format("Expected children but found none for '%s' while parsing %s", subElement, TAG_DISCRETE_DIST));
                            }
                            break;
                        case TAG_CONTINUOUS_DIST:
                            // As with the discrete case, CONTINUOUS is set before checking whether
                            // the distribution has any entries.
                            node.setType(TreeNode.NodeType.CONTINUOUS);
                            if (!getChildElementsAsList(subElement).isEmpty()) {
                                TreeNode.Value[] values =
                                        getChildElementsAsList(subElement).stream().map(elem -> parseContinuousDistElement(elem, subElement.getAttribute(ATTR_TYPE))).toArray(TreeNode.Value[]::new);
                                node.setDistribution(new TreeNode.Distribution(TAG_CONTINUOUS_DIST, values));
                            } else {
                                LogService.getRoot().log(Level.WARNING, () -> String.format("Expected children but found none for '%s' while parsing %s", subElement, TAG_CONTINUOUS_DIST));
                            }
                            break;
                        default:
                            LogService.getRoot().log(Level.WARNING, () -> String.format("Unexpected element '%s' found in '%s' while parsing %s", name, child, TAG_NODE_DIST));
                    }
                }
            } else {
                LogService.getRoot().log(Level.WARNING, () -> String.format("Expected exactly 1 node-dist element but found '%s' while parsing nodeOutcome", child));
            }
        } else {
            LogService.getRoot().log(Level.WARNING, () -> String.format("Expected exactly 1 child element but found these: '%s' while parsing nodeOutcome", getChildElementsAsList(element)));
        }

        return node;
    }

    private TreeNode.Value parseValueNode(Element element) {
        String name = element.getAttribute(ATTR_NAME);
        String type = element.getAttribute(ATTR_TYPE);
        // getTextContent includes the text of all descendants, unlike parseContinuousDistElement,
        // which reads only first-level text.
        String contentValue = element.getTextContent();
        return new TreeNode.Value(name, type, contentValue);
    }

    private TreeNode.Value parseContinuousDistElement(Element element, String type) {
        // Continuous entries are named by their tag rather than by a name attribute.
        String name = element.getNodeName();
        String contentValue = getFirstLevelTextContent(element);
        return new TreeNode.Value(name, type, contentValue);
    }
}
