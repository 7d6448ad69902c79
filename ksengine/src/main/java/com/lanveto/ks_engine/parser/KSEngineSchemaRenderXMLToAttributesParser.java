package com.lanveto.ks_engine.parser;

import static com.solrevex.tools.LogService.getRoot;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.solrevex.io.process.XMLTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.input.CharSequenceInputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parser for schema render XML documents from R describing the properties of the respective columns.
 * <p>
 * XML document must be of the following form:
 * </p>
 *
 * <pre>
 * {@code
 * <input>
 *     <attribute index='1' name='Age in Decades'>
 *         <state>0</state>
 *         <attribute-settings>
 *             <display>1</display>
 *             <grouping>unordered</grouping>
 *         </attribute-settings>
 *     </attribute>
 *     <attribute index='2' name='Study Number'>
 *         <state>0</state>
 *         <attribute-settings>
 *             <display>1</display>
 *             <grouping>unordered</grouping>
 *         </attribute-settings>
 *     </attribute>
 * </input>
 * }
 * </pre>
 */
class KSEngineSchemaRenderXMLToAttributesParser {

	private static final String INDEX = "index";
	private static final String NAME = "name";
	private static final String STATE = "state";
	private static final String DISPLAY = "display";
	private static final String GROUPING = "grouping";
	private static final String ATTRIBUTE = "attribute";
	private static final String ATTRIBUTE_SETTINGS = "attribute-settings";

	/**
	 * Parses schema information from XML file
	 *
	 * @param doc
	 * 		the XML representation of the schema information
	 * @return mapping of column number to respective {@link KSAttribute}.
	 * @throws KSEngineParserException
	 * 		in case something goes wrong during the parsing
	 */
	public Map<Integer, KSAttribute> extractSchemaRender(final String doc) throws KSEngineParserException {

		// The string is encoded as UTF-8 for the parser. Try-with-resources closes the stream on
		// every path.
		try (InputStream is = new CharSequenceInputStream(doc, StandardCharsets.UTF_8)) {
			DocumentBuilder builder = XMLTools.createDocumentBuilder(false);
			Document resultDoc = builder.parse(is);
			Map<Integer, KSAttribute> result = new HashMap<>();

			// Only direct children of the root are read. The name check below skips whitespace
			// text nodes and any element not named attribute.
			NodeList childNodes = resultDoc.getDocumentElement().getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node item = childNodes.item(i);
				if (ATTRIBUTE.equals(item.getNodeName())) {
					// Each attribute element needs both index and name. A non-numeric index throws
					// NumberFormatException, which the catch below does not wrap.
					String indexStr = item.getAttributes().getNamedItem(INDEX).getNodeValue();
					int index = Integer.parseInt(indexStr);
					String attrName = item.getAttributes().getNamedItem(NAME).getNodeValue();
					NodeList attrChildren = item.getChildNodes();
					// Empty strings stand in for absent child elements, so a missing grouping
					// takes the fallback below.
					String stateStr = "";
					String displayStr = "";
					String groupingStr = "";
					for (int k = 0; k < attrChildren.getLength(); k++) {
						Node child = attrChildren.item(k);
						switch (child.getNodeName()) {
							case STATE:
								// If an element repeats, its last occurrence wins.
								stateStr = child.getTextContent();
								break;
							case ATTRIBUTE_SETTINGS:
								NodeList innerChildren = child.getChildNodes();
								for (int l = 0; l < innerChildren.getLength(); l++) {
									Node innerChild = innerChildren.item(l);
									switch (innerChild.getNodeName()) {
										case DISPLAY:
											displayStr = innerChild.getTextContent();
											break;
										case GROUPING:
											groupingStr = innerChild.getTextContent();
											break;
										default:
											break;
									}
								}
								break;
							default:
								break;
						}
					}
					KSAttribute.Grouping grouping;
					try {
						// Locale.ENGLISH keeps upper-casing independent of the default locale, so
						// unordered becomes UNORDERED. Unknown or empty values are logged and fall
						// back to UNORDERED instead of failing.
						grouping = KSAttribute.Grouping.valueOf(groupingStr.toUpperCase(Locale.ENGLISH));
					} catch (IllegalArgumentException e) {
						getRoot().log(Level.SEVERE, String.format("Unknown grouping: %s", groupingStr));
						grouping = KSAttribute.Grouping.UNORDERED;
					}

					// Results are keyed by index, so a repeated index replaces the earlier entry.
					result.put(index, new KSAttribute(attrName,
							index,
							KSAttribute.State.forString(stateStr),
							KSAttribute.Display.forString(displayStr),
							grouping));
				}
			}
			return result;
		} catch (IOException | SAXException e) {
			getRoot().log(Level.SEVERE, "Unexpected error when processing schemarender result from KS engine!", e);
			throw new KSEngineParserException(e);
		}
	}
}
