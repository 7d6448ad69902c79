package com.lanveto.ks_engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.solrevex.belt.column.Column;

import org.junit.jupiter.api.Test;

/**
 * The rules of {@link KSEngineTools} that the clients and parsers rest on.
 */
class KSEngineToolsTest {

    @Test
    void databaseTypeCodesMapToColumnTypes() {
        assertEquals(Column.TypeId.INTEGER_53_BIT, KSEngineTools.getTypeIdForKSDBDataType(3));
        assertEquals(Column.TypeId.INTEGER_53_BIT, KSEngineTools.getTypeIdForKSDBDataType(11));
        assertEquals(Column.TypeId.REAL, KSEngineTools.getTypeIdForKSDBDataType(131));
        assertEquals(Column.TypeId.NOMINAL, KSEngineTools.getTypeIdForKSDBDataType(130));
        assertEquals(Column.TypeId.TIME, KSEngineTools.getTypeIdForKSDBDataType(134));
        assertEquals(Column.TypeId.DATE_TIME, KSEngineTools.getTypeIdForKSDBDataType(135));
        assertThrows(IllegalArgumentException.class, () -> KSEngineTools.getTypeIdForKSDBDataType(7));
        assertThrows(IllegalArgumentException.class, () -> KSEngineTools.getTypeIdForKSType(""));
    }

    @Test
    void engineTextsBecomeJavaValues() {
        assertEquals("Age Group€", KSEngineTools.convertKSUnicodeToJavaUnicode("Age_x0020_Group_x20AC_"));
        assertEquals("a_x20_b", KSEngineTools.convertKSUnicodeToJavaUnicode("a_x20_b"));
        assertEquals(Double.POSITIVE_INFINITY, KSEngineTools.extractDouble("INF"));
        assertEquals(-0.5, KSEngineTools.extractDouble("-5E-1"));
        assertTrue(Double.isNaN(KSEngineTools.extractDouble("n/a")));
        assertTrue(Double.isNaN(KSEngineTools.extractDouble(null)));
    }

    @Test
    void namesAndNodeIdsAreChecked() throws Exception {
        assertEquals("ws1", KSEngineTools.stripSquareBracketsAndValidateStorageName("[ws1]"));
        assertThrows(KSEngineWorkspaceInvalidNameException.class,
                () -> KSEngineTools.stripSquareBracketsAndValidateStorageName("ws.1"));
        assertThrows(KSEngineWorkspaceInvalidNameException.class,
                () -> KSEngineTools.stripSquareBracketsAndValidateStorageName("[]"));
        assertEquals("a.b c", KSEngineTools.stripSquareBracketsAndValidateColumnName("[a.b c]"));
        assertEquals("\"", assertThrows(KSEngineWorkspaceInvalidNameException.class,
                () -> KSEngineTools.checkColumnNameValidity("a\"b")).getForbiddenCharacter());
        assertEquals("x.3/1.12", KSEngineTools.checkNodeIDValidity("x.3/1.12"));
        assertThrows(KSEngineWorkspaceInvalidNameException.class, () -> KSEngineTools.checkNodeIDValidity("x.1."));
        assertThrows(KSEngineWorkspaceInvalidNameException.class, () -> KSEngineTools.checkNodeIDValidity(null));
    }

    @Test
    void textIsEscapedForTheEngineXml() {
        assertEquals("plain", KSEngineTools.escapeXMLForKS("plain"));
        assertEquals("a&lt;b&amp;&apos;&#x5B;1&#x5D;&#x0A;", KSEngineTools.escapeXMLForKS("a<b&'[1]\n"));
    }
}
