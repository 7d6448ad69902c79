/*
 * Parses a KS-Engine XML result string into a Belt table. extractTable builds a DOM from the
 * string and first calls extractColumnsAndTypes, which fills the parallel lists columnOrder and
 * columnTypes from the column nodes. It then walks the row nodes and, for each column, reads the
 * text of the first element with that column's name, converting it in addToWriter according to the
 * column's type. The raw column names are used for XML lookup, while the table receives the names
 * converted by convertToJavaUnicode.
 */
package com.lanveto.ks_engine.parser;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.type.RealArray;
import com.solrevex.belt.column.type.TextList;
import com.solrevex.belt.column.type.TextSet;
import com.solrevex.belt.table.MixedRowWriter;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.table.Writers;
import com.solrevex.io.process.XMLTools;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ValidationUtilV2;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.io.input.CharSequenceInputStream;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class KSEngineXMLToTableParser {

    /**
     * Regex for splitting list cells on commas while dropping surrounding whitespace, so "a , b,c"
     * yields ["a", "b", "c"].
     */
    private static final String LIST_SEPARATOR = "\\s*,\\s*";
    private final String doc;

    /**
     * Parallel to columnTypes: position i in both lists describes the same column, and i is also
     * the column index passed to the row writer.
     */
    private final List<String> columnOrder = new ArrayList<>();
    private final List<Column.TypeId> columnTypes = new ArrayList<>();

    KSEngineXMLToTableParser(final String doc) {
        this.doc = ValidationUtilV2.requireNonEmptyString(doc, "doc");
    }

    /**
     * Parses the {@link #doc KS-Engine XML} into a {@link Table}.
     */
    Table extractTable() throws KSEngineParserException {
        // The string is encoded as a UTF-8 byte stream for the DOM builder, and try-with-resources
        // closes the stream.
        try (final InputStream is = new CharSequenceInputStream(this.doc, StandardCharsets.UTF_8)) {
            final Document resultDoc = XMLTools.createDocumentBuilder(false).parse(is);
            // Must run before the rows are read, because addToWriter looks up the type by position
            // in columnTypes.
            extractColumnsAndTypes(resultDoc);

            final NodeList rows =
                    (NodeList) KSEngineTools.XPATH_EXPRESSION_ROWS.evaluate(resultDoc, XPathConstants.NODESET);
            final int tableSize = rows.getLength();

            // A result with exactly one childless row node is treated as empty, so the table is
            // created with zero rows but still carries every declared column and type.
            if (tableSize == 1 && !rows.item(0).hasChildNodes()) {
                final MixedRowWriter writer =
                        Writers.mixedRowWriter(convertToJavaUnicode(this.columnOrder), columnTypes, 0, false);
                return writer.create();
            } else {
                final MixedRowWriter writer =
                        Writers.mixedRowWriter(convertToJavaUnicode(this.columnOrder), this.columnTypes, tableSize, true);

                for (int i = 0; i < tableSize; i++) {
                    // Advances to the next row before any cell of that row is set.
                    writer.move();

                    final Node node = rows.item(i);
                    if (node.getNodeType() != Node.ELEMENT_NODE) {
                        throw new IllegalStateException(
                                String.format("Row node was not an Element but was: %s", node.getNodeType()));
                    }
                    final Element elNode = (Element) node;

                    // Columns that are absent from the row, have an empty element or have no text
                    // are skipped, so the writer receives no value for that cell.
                    for (int index = 0; index < this.columnOrder.size(); index++) {
                        final String columnName = this.columnOrder.get(index);
                        // getElementsByTagName searches all descendants of the row by the raw,
                        // unconverted name, and only the first match is used.
                        final NodeList colNode = elNode.getElementsByTagName(columnName);
                        if (colNode.getLength() < 1) {
                            continue;
                        }
                        final Node item = colNode.item(0);
                        // Only the first child node is read, so text after a nested child or a
                        // comment inside the element is ignored.
                        final Node colTextNode = item.getFirstChild();
                        if (colTextNode == null) {
                            continue;
                        }
                        final String textContent = colTextNode.getTextContent();
                        if (textContent == null) {
                            continue;
                        }

                        addToWriter(writer, textContent, index);
                    }
                }
                LogService.getRoot()
                        .log(Level.FINE,
                                () -> String.format("Found %d rows and the following columns: %s", tableSize,
                                        StringUtils.join(this.columnTypes)));
                return writer.create();
            }

        } catch (Exception e) {
            LogService.getRoot()
                    .log(Level.SEVERE,
                            "UNEXPECTED ERROR WHEN PROCESSING RESULT FROM KS ENGINE: Cannot parse to table!", e);
            throw new KSEngineParserException(e);
        }
    }

    private void extractColumnsAndTypes(final Document resultDoc)
            throws XPathExpressionException, KSEngineParserException {
        final NodeList columns =
                (NodeList) KSEngineTools.XPATH_EXPRESSION_COLUMNS.evaluate(resultDoc, XPathConstants.NODESET);

        // A result without column nodes is rejected, since the table could not be built without a
        // column layout.
        if (columns.getLength() == 0) {
            throw new KSEngineParserException(new IllegalStateException("No column nodes found!"));
        }

        for (int i = 0; i < columns.getLength(); i++) {
            final Node columnNode = columns.item(i);

            final Node nameNode = columnNode.getAttributes().getNamedItem("name");
            if (nameNode == null) {
                throw new KSEngineParserException(new IllegalStateException("Column node does not have a name!"));
            }
            final String columnName = nameNode.getNodeValue();

            final Node typeNode = columnNode.getAttributes().getNamedItem("type");
            if (typeNode == null) {
                // A column carrying sql:rowset holds nested results, which a flat table cannot
                // hold, so it gets its own warning.
                if (columnNode.getAttributes().getNamedItem("sql:rowset") != null) {
                    LogService.getRoot()
                            .log(Level.WARNING, () -> String
                                    .format("Unexpected hierarchical results in column '%s', omitting column!",
                                            columnName));
                } else {
                    LogService.getRoot()
                            .log(Level.WARNING,
                                    () -> String.format("Column node for column '%s' does not have a type!",
                                            columnName));
                }
                // Untyped columns are added to neither list, which keeps the two lists aligned
                // with each other and with the writer indices.
                continue;
            }
            final String ksType = typeNode.getNodeValue();

            this.columnOrder.add(columnName);
            this.columnTypes.add(KSEngineTools.getTypeIdForKSType(ksType));
        }
    }

    /**
     * Converts one cell's text to the Java value that matches the column's type and writes it at
     * the column's index in the current row.
     */
    private void addToWriter(final MixedRowWriter writer, final String valueRepresentation, final int index) {
        final Column.TypeId typeId = this.columnTypes.get(index);

        switch (typeId) {
            case NOMINAL:
            case TEXT:
                writer.set(index, valueRepresentation);
                break;
            case REAL:
            case INTEGER_53_BIT:
                // Integer columns are also written as doubles through extractDouble.
                writer.set(index, KSEngineTools.extractDouble(valueRepresentation));
                break;
            case DATE_TIME:
                // Instant.parse accepts only an ISO-8601 instant with a zone designator such as a
                // trailing Z; otherwise it throws DateTimeParseException, which extractTable
                // wraps.
                writer.set(index, Instant.parse(valueRepresentation));
                break;
            case TIME:
                writer.set(index, LocalTime.parse(valueRepresentation));
                break;
            case TEXT_LIST:
                // String.split drops trailing empty strings, so "a,b," gives two entries, while an
                // empty cell text gives one empty entry.
                writer.set(index, new TextList(Arrays.asList(valueRepresentation.split(LIST_SEPARATOR))));
                break;
            case TEXT_SET:
                writer.set(index, new TextSet(Arrays.asList(valueRepresentation.split(LIST_SEPARATOR))));
                break;
            case REAL_ARRAY:
                // Each comma-separated part is parsed with extractDouble, so "1.5, 2" becomes a
                // two-element array.
                writer.set(index, new RealArray(
                        Arrays.stream(valueRepresentation.split(LIST_SEPARATOR))
                                .mapToDouble(KSEngineTools::extractDouble)
                                .toArray()));
                break;
            // Any other column type stops the parse with an exception, which extractTable wraps.
            default:
                throw new IllegalStateException(
                        String.format("Column %s of type %s has no buffer implementation yet!",
                                this.columnOrder.get(index), typeId));
        }
    }

    /**
     * Returns a new list with each name converted by KSEngineTools, leaving columnOrder unchanged
     * for the XML lookups.
     */
    private static List<String> convertToJavaUnicode(final List<String> columnNames) {
        return columnNames
                .stream()
                .map(KSEngineTools::convertKSUnicodeToJavaUnicode)
                .collect(Collectors.toList());
    }
}
