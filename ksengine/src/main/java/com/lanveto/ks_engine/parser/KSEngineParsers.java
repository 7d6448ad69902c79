package com.lanveto.ks_engine.parser;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.models.KSTreeMeasure;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.splitedit.KSSplitEdit;
import com.lanveto.ks_engine.parser.splitreport.KSSplitReport;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.solrevex.belt.table.Table;

import java.util.Map;

/**
 * Helper class specifying methods to parse various KSEngine documents into their corresponding data classes.
 *
 */
public enum KSEngineParsers {
    /**
     * An enum with no constants cannot be instantiated, so this type only serves as a holder for
     * its static parsing methods.
     */
    ;

    /**
     * Parses a decision tree from its XML representation.
     *
     * @param doc
     *         the string representation of the decision tree XML
     * @return the parsed {@link KSDecisionTree}
     * @throws KSEngineParserException
     *         if anything goes wrong with creating the underlying structures
     * @see #parseDecisionTree(String, boolean)
     */
    public static KSDecisionTree parseDecisionTree(String doc) throws KSEngineParserException {
        // Explicit variable index references are honoured by default; callers that must ignore
        // them use the two-argument overload.
        return parseDecisionTree(doc, true);
    }

    /**
     * Parses a decision tree from its XML representation.
     *
     * @param doc
     *         the string representation of the decision tree XML
     * @param variableIndexParsing
     *         true if the parsing should take into account explicit index references for a variable
     * @return the parsed {@link KSDecisionTree}
     * @throws KSEngineParserException
     *         if anything goes wrong with creating the underlying structures
     */
    public static KSDecisionTree parseDecisionTree(String doc, boolean variableIndexParsing) throws KSEngineParserException {
        // A new parser is built for every call, so no parser state carries over from one document
        // to the next.
        return new KSEngineXMLToDecisionTreeParser(doc, variableIndexParsing).extractDecisionTree();
    }

    /**
     * Parsed the given document into a solrevex table
     *
     * @param doc
     *         the document containing the XML representation
     * @return a {@link Table} representation
     * @throws KSEngineParserException
     *         if anything goes wrong with creating the underlying structures
     */
    public static Table parseDataTable(String doc) throws KSEngineParserException {
        return new KSEngineXMLToTableParser(doc).extractTable();
    }

    /**
     * Parses a schema-render from its XML representation.
     *
     * @param doc
     *         the string representation of the schema-render XML
     * @return a {@link Map} mapping the DV index to the {@link KSAttribute} as values
     * @throws KSEngineParserException
     *         if anything goes wrong with parsing
     */
    public static Map<Integer, KSAttribute> parseSchemaRender(String doc) throws KSEngineParserException {
        // Keys of the returned map are DV indices, matching what the split-report parser is given.
        return new KSEngineSchemaRenderXMLToAttributesParser().extractSchemaRender(doc);
    }

    /**
     * Parses a split-report from its XML representation.
     *
     * @param treeDoc
     *         the string representation of the decision tree XML
     * @param schemaDoc
     *         the string representation of the schema-render XML
     * @param treeMeasure
     *         the configured {@link KSTreeMeasure} that was used in the report
     * @return the parsed {@link KSSplitReport}
     * @throws KSEngineParserException
     *         if anything goes wrong with parsing both underlying structures
     */
    public static KSSplitReport parseSplitReport(String treeDoc, String schemaDoc, KSTreeMeasure treeMeasure) throws KSEngineParserException {
        // The schema-render is parsed first, so a malformed schemaDoc throws before treeDoc is
        // read at all; the split-report parser receives only the already parsed attribute map.
        return new KSEngineSplitReportParser(treeDoc, KSEngineParsers.parseSchemaRender(schemaDoc), treeMeasure).extractSplitReport();
    }

    /**
     * Parses a {@link KSSplitEdit} from its XML string representation
     *
     * @param treeDoc
     *         the string representation of the decision tree XML
     * @return the parsed {@link KSSplitEdit}
     * @throws KSEngineParserException
     *         if anything goes wrong with parsing the underlying structures
     */
    public static KSSplitEdit parseSplitEdit(String treeDoc) throws KSEngineParserException {
        // Like the other entry points, each call creates its own parser for the given tree
        // document.
        return new KSEngineSplitEditParser(treeDoc).extractSplitEdit();
    }
}
