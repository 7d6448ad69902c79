package com.lanveto.ks_engine.parser;

import static com.solrevex.tools.LogService.getRoot;
import static com.solrevex.tools.ValidationUtilV2.requireNonNull;
import static java.lang.String.format;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.models.KSTreeMeasure;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.parser.splitreport.KSSplitReport;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.io.process.XMLTools;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPathConstants;

import org.apache.commons.io.input.CharSequenceInputStream;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for split reports results
 * <p>
 * XML document must be of the following form:
 * </p>
 *
 * <pre>
 * {@code
 * <engine-xml result-type='editcolumnlist'>
 *     <split-report type='categorical' measures='number-selected:1,integrated-total:1,percent-total:1'>
 *         <splits number-of-split-field-union='2' >
 *            <split IV='2'>
 *               <field name='Age in Decades:(60,80]' type='real'>1.0</field>
 *               <field name='Age in Decades:(40,60]' type='real'>2.0</field>
 *               <field name='Age in Decades:(80,80]' type='real'>0.0</field>
 *               <field name='Age in Decades:(60,60]' type='real'>0.0</field>
 *               <field name='Age in Decades:(40,40]' type='real'>0.0</field>
 *               <field name='Age in Decades:(20,40]' type='real'>0.0</field>
 *               <field name='Study Number:12' type='real'>2.0</field>
 *               <field name='Study Number:3' type='real'>1.0</field>
 *            </split>
 *            <split IV='1'>
 *               <field name='Age in Decades:(60,80]' type='real'>1.0</field>
 *               <field name='Age in Decades:(40,60]' type='real'>2.0</field>
 *               <field name='Age in Decades:(80,80]' type='real'>0.0</field>
 *               <field name='Age in Decades:(60,60]' type='real'>0.0</field>
 *               <field name='Age in Decades:(40,40]' type='real'>0.0</field>
 *               <field name='Age in Decades:(20,40]' type='real'>0.0</field>
 *               <field name='Study Number:12' type='real'>2.0</field>
 *               <field name='Study Number:3' type='real'>1.0</field>
 *            </split>
 *         </splits>
 *     </split-report>
 * </engine-xml>
 * }
 * </pre>
 * <p>
 * If there are no splits in the tree the contents of {@code doc} should be empty or blank.
 */
class KSEngineSplitReportParser {

	private static final String ATTR_INDEPENDENT_VARIABLE = "IV";
	private static final String ATTR_VALUE_NAME = "name";
	private static final String ATTR_VALUE_TYPE = "type";
	private static final String TYPE_MISSING = "missing";
	private static final String TYPE_REAL = "real";

	private final String doc;
	private final Map<Integer, KSAttribute> schema;
	private final KSTreeMeasure measure;

	/**
	 * Create the parser
	 *
	 * @param doc
	 * 		to parse
	 * @param schema
	 * 		the columns in the split report
	 * @param measure
	 * 		for which to create the split report
	 * @throws KSEngineParserException
	 * 		if the inputs are not correct
	 */
	KSEngineSplitReportParser(final String doc, final Map<Integer, KSAttribute> schema, final KSTreeMeasure measure) throws KSEngineParserException {
		// All three arguments are required. An empty schema is rejected because every split IV is
		// looked up in it.
		this.doc = requireNonNull(doc, "doc");
		this.schema = requireNonNull(schema, "schema");
		this.measure = requireNonNull(measure, "measure");
		if (schema.isEmpty()) {
			throw new KSEngineParserException("No columns in schema!");
		}
	}

	/**
	 * Parse the split report from the document
	 *
	 * @return the parsed split report.
	 * @throws KSEngineParserException
	 * 		if parsing fails
	 */
	KSSplitReport extractSplitReport() throws KSEngineParserException {
		// do not bother allocating data structures if unneeded
		if (StringUtils.isBlank(doc)) {
			// A blank document yields an empty report that is still sealed, matching the no-splits
			// case below.
			final KSSplitReport report = new KSSplitReport(this.measure);
			report.calculateAndSeal();
			return report;
		}

		try (InputStream is = new CharSequenceInputStream(doc, UTF_8)) {
			final DocumentBuilder builder = XMLTools.createDocumentBuilder(false);
			final Document resultDoc = builder.parse(is);
			final KSSplitReport report = new KSSplitReport(this.measure);

			final NodeList splits = (NodeList) KSEngineTools.XPATH_EXPRESSION_SPLIT_REPORT_SPLITS.evaluate(resultDoc, XPathConstants.NODESET);
			if (splits.getLength() == 0) {
				report.calculateAndSeal();
				return report;
			}
			for (int i = 0; i < splits.getLength(); i++) {
				Node split = splits.item(i);
				final String ivVal = split.getAttributes().getNamedItem(ATTR_INDEPENDENT_VARIABLE).getTextContent();
				try {
					// IV is the schema key. A non-numeric IV skips only this split, and the rest
					// are still read.
					final Integer ivNumber = Integer.parseInt(ivVal);
					// An IV absent from the schema gives null here and fails at getName. The outer
					// catch turns that into a KSEngineParserException for the whole report.
					final KSAttribute ksAttribute = schema.get(ivNumber);
					String colName = ksAttribute.getName();
					KSAttribute.Grouping groupType = ksAttribute.getGrouping();
					NodeList additionalFields = (NodeList) KSEngineTools.XPATH_EXPRESSION_SPLIT_REPORT_SPLIT_VALUES.evaluate(split, XPathConstants.NODESET);
					// The map keeps document order of the fields. A repeated name overwrites the
					// value but keeps its first position.
					LinkedHashMap<String, Double> map = new LinkedHashMap<>();
					for (int j = 0; j < additionalFields.getLength(); j++) {
						final Node field = additionalFields.item(j);
						final String name = field.getAttributes().getNamedItem(ATTR_VALUE_NAME).getTextContent();
						final String type = field.getAttributes().getNamedItem(ATTR_VALUE_TYPE).getTextContent();
						// An empty field element has no child, so content is null and a real value
						// becomes NaN.
						final String content = field.getFirstChild() != null ? field.getFirstChild().getTextContent() : null;
						switch (type) {
							case TYPE_MISSING:
								map.put(name, Double.NaN);
								break;
							case TYPE_REAL:
								// A malformed number throws NumberFormatException. The catch below
								// handles it by skipping the whole split with the IV warning.
								map.put(name, content != null ? Double.parseDouble(content) : Double.NaN);
								break;
							default:
								// Fields of unknown type are left out of the map instead of
								// failing the split.
								getRoot().log(Level.WARNING, () -> format("Unknown field type in split report: %s", type));
								break;
						}
					}
					// The raw IV string is passed on, not the parsed number.
					report.addColumn(colName, ivVal, groupType, map);
				} catch (NumberFormatException e) {
					getRoot().log(Level.WARNING, () -> format("Found IV that could not be parsed, skipping: %s", ivVal));
				}
			}
			// The report is sealed only after every column has been added.
			report.calculateAndSeal();
			return report;
		} catch (Exception e) {
			getRoot().log(Level.SEVERE, "UNEXPECTED ERROR WHEN PROCESSING SPLIT REPORT FROM KS ENGINE: Cannot parse to split report!", e);
			throw new KSEngineParserException(e);
		}
	}

}
