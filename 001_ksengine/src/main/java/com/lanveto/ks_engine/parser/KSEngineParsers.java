package com.lanveto.ks_engine.parser;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.models.KSTreeMeasure;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.splitreport.KSSplitReport;
import com.lanveto.ks_engine.parser.tree.KSDecisionTree;
import com.solrevex.belt.table.Table;

import java.util.Map;

/**
 * Entry point to parse various results of the KS engine from R to a suitable data structure.
 *
 */
public enum KSEngineParsers {
	;

	/**
	 * Parses decision tree from XML format.
	 *
	 * @param doc
	 * 		the R XML representation
	 * @return Tree in Java object form
	 */
	public static KSDecisionTree parseDecisionTree(final String doc) throws KSEngineParserException {
		return new KSEngineXMLToDecisionTreeParser(doc).extractDecisionTree();
	}

	/**
	 * Entry point to parse the data table content.
	 *
	 * @param doc
	 * 		the XML document string
	 * @return the table
	 */
	public static Table parseDataTable(final String doc) throws KSEngineParserException {
		return new KSEngineXMLToTableParser(doc).extractTable();
	}

	/**
	 * Entry point to parse the schema information.
	 *
	 * @param doc
	 * 		the XML document string containing the schema information
	 * @return mapping column number to column properties
	 */
	public static Map<Integer, KSAttribute> parseSchemaRender(final String doc) throws KSEngineParserException {
		return new KSEngineSchemaRenderXMLToAttributesParser().extractSchemaRender(doc);
	}

	/**
	 * Entry point to parse the split report information.
	 *
	 * @param treeDoc the XML document string of the tree for which split report to parse
	 * @param schemaDoc the XML document string for the schema information
	 * @param measure for which to create split report tree
	 * @return the parsed split report
	 * @throws KSEngineParserException if parsing fails
	 */
	public static KSSplitReport parseSplitReport(final String treeDoc, final String schemaDoc, final KSTreeMeasure measure) throws KSEngineParserException {
		return new KSEngineSplitReportParser(treeDoc, parseSchemaRender(schemaDoc), measure).extractSplitReport();
	}
}
