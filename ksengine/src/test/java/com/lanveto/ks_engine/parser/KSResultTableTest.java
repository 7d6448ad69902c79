package com.lanveto.ks_engine.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.ks_engine.bridge.exception.KSEngineParserException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryProcessingException;
import com.lanveto.ks_engine.query.KSResult;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Table;

import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Result tables as the engine sends them, parsed into belt tables.
 */
class KSResultTableTest {

    private static final String SCHEMA = "<root><schema><element name=\"row\"><complexType><sequence>%s</sequence>"
            + "</complexType></element></schema>%s</root>";

    private static String table(String columns, String rows) {
        return String.format(SCHEMA, columns, rows);
    }

    private static List<String> lines(String id, String xml) {
        return List.of("#?! result ]]>" + id + "<[[", xml, "]]>" + id + "<[[");
    }

    /** The values of a column: texts for categorical and object columns, numbers for numeric ones. */
    private static List<Object> values(Table table, String label) {
        Column column = table.column(label);
        List<Object> values = new ArrayList<>();
        if (column.type().category() == Column.Category.NUMERIC) {
            NumericReader reader = Readers.numericReader(column);
            while (reader.hasRemaining()) {
                values.add(reader.read());
            }
        } else {
            ObjectReader<Object> reader = Readers.objectReader(column, Object.class);
            while (reader.hasRemaining()) {
                values.add(reader.read());
            }
        }
        return values;
    }

    @Test
    void resultLinesBecomeTableWithEveryColumnTypeMissingValuesAndEscapedNames() throws Exception {
        String columns = "<element name=\"Name\" type=\"xsd:string\"/><element name=\"Flag\" type=\"xsd:boolean\"/>"
                + "<element name=\"Small\" type=\"xsd:short\"/><element name=\"Count\" type=\"xsd:int\"/>"
                + "<element name=\"U16\" type=\"xsd:unsignedShort\"/><element name=\"U32\" type=\"xsd:unsignedInt\"/>"
                + "<element name=\"Age_x0020_Group\" type=\"xsd:double\"/><element name=\"At\" type=\"xsd:dateTime\"/>"
                + "<element name=\"Clock\" type=\"xsd:time\"/>";
        String rows = "<row><Name>[ws1]</Name><Flag>true</Flag><Small>-3</Small><Count>42</Count><U16>7</U16>"
                + "<U32>4000000000</U32><Age_x0020_Group>-INF</Age_x0020_Group><At>2024-05-01T10:15:30Z</At>"
                + "<Clock>08:30:00</Clock></row>"
                + "<row><Name>b &amp; c</Name><Age_x0020_Group>1.5</Age_x0020_Group></row>";

        KSResult result = new KSResult(lines("r1", table(columns, rows)));
        Table table = result.getResultAsTable();

        assertEquals("r1", result.getResultID());
        assertEquals(List.of("Name", "Flag", "Small", "Count", "U16", "U32", "Age Group", "At", "Clock"),
                table.labels());
        List<Column.TypeId> types = new ArrayList<>();
        table.labels().forEach(label -> types.add(table.column(label).type().id()));
        assertEquals(List.of(Column.TypeId.NOMINAL, Column.TypeId.NOMINAL, Column.TypeId.INTEGER_53_BIT,
                Column.TypeId.INTEGER_53_BIT, Column.TypeId.INTEGER_53_BIT, Column.TypeId.INTEGER_53_BIT,
                Column.TypeId.REAL, Column.TypeId.DATE_TIME, Column.TypeId.TIME), types);
        assertEquals(2, table.height());
        assertEquals(Arrays.asList("[ws1]", "b & c"), values(table, "Name"));
        assertEquals(Arrays.asList("true", null), values(table, "Flag"));
        assertEquals(List.of(-3.0, Double.NaN), values(table, "Small"));
        assertEquals(List.of(42.0, Double.NaN), values(table, "Count"));
        assertEquals(List.of(4.0E9, Double.NaN), values(table, "U32"));
        assertEquals(List.of(Double.NEGATIVE_INFINITY, 1.5), values(table, "Age Group"));
        assertEquals(Arrays.asList(Instant.parse("2024-05-01T10:15:30Z"), null), values(table, "At"));
        assertEquals(Arrays.asList(LocalTime.of(8, 30), null), values(table, "Clock"));
    }

    @Test
    void emptyResultKeepsItsColumns() throws Exception {
        String columns = "<element name=\"CATALOG_NAME\" type=\"xsd:string\"/><element name=\"N\" type=\"xsd:int\"/>";

        Table table = new KSResult(lines("e", table(columns, "<row/>"))).getResultAsTable();

        assertEquals(List.of("CATALOG_NAME", "N"), table.labels());
        assertEquals(0, table.height());
    }

    @Test
    void bodiesThatAreNotWellFormedTablesFailTheResult() {
        String column = "<element name=\"A\" type=\"xsd:string\"/>";
        // not XML
        assertThrows(KSEngineQueryProcessingException.class,
                () -> new KSResult(lines("a", "<root><schema>")));
        // a column type the engine does not send
        assertThrows(KSEngineQueryProcessingException.class,
                () -> new KSResult(lines("a", table("<element name=\"A\" type=\"xsd:decimal\"/>", "<row/>"))));
        // no columns
        assertThrows(KSEngineParserException.class, () -> KSEngineParsers.parseDataTable(table("", "<row/>")));
        // a column without a name
        assertThrows(KSEngineParserException.class,
                () -> KSEngineParsers.parseDataTable(table("<element type=\"xsd:int\"/>", "<row/>")));
        // a value that does not fit its type
        assertThrows(KSEngineParserException.class,
                () -> KSEngineParsers.parseDataTable(table("<element name=\"T\" type=\"xsd:time\"/>",
                        "<row><T>noon</T></row>")));
        // the ids of the first and the last line differ, or are missing
        assertThrows(KSEngineQueryProcessingException.class, () -> new KSResult(
                List.of("#?! result ]]>a<[[", table(column, "<row/>"), "]]>b<[[")));
        assertThrows(KSEngineQueryProcessingException.class, () -> new KSResult(
                List.of("#?! result", table(column, "<row/>"), "]]>b<[[")));
        // no lines
        assertTrue(assertThrows(KSEngineQueryProcessingException.class, () -> new KSResult(List.of()))
                .getCause() instanceof IllegalArgumentException);
    }
}
