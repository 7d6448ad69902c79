/*
 * Describes one candidate split column by its name, ID and grouping, plus an info value that is
 * read through a supplier each time it is needed rather than stored. The value can therefore
 * change after construction; KSSplitReport uses this to report NaN until its report is sealed. The
 * constructor checks each argument with ValidationUtilV2 and keeps the checked value.
 */
package com.lanveto.ks_engine.parser.splitreport;

import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.solrevex.tools.ValidationUtilV2;

import java.util.function.Supplier;

public class KSSplit {

    private final String columnName;

    private final String columnID;

    private final KSAttribute.Grouping groupType;

    /**
     * Called again on every getInfoValue and toString call, so the value is never cached here.
     */
    private final Supplier<Double> infoValueSupplier;

    public KSSplit(final String columnName, final String columnID, final KSAttribute.Grouping groupType,
                   final Supplier<Double> infoValueSupplier) {
        this.columnName = ValidationUtilV2.requireNonEmptyString(columnName, "columnName");
        this.columnID = ValidationUtilV2.requireNonEmptyString(columnID, "columnID");
        this.groupType = ValidationUtilV2.requireNonNull(groupType, "groupType");
        this.infoValueSupplier = ValidationUtilV2.requireNonNull(infoValueSupplier, "infoValueSupplier");
    }

    public String getColumnName() {
        return this.columnName;
    }

    public String getColumnID() {
        return this.columnID;
    }

    public KSAttribute.Grouping getGroupType() {
        return this.groupType;
    }

    public double getInfoValue() {
        // Unboxes the supplier's Double, so a supplier that returns null throws
        // NullPointerException here.
        return this.infoValueSupplier.get();
    }

    @Override
    public String toString() {
        // Calls the supplier, so the printed infoValue is whatever the supplier gives at the
        // moment of printing.
        return "KSSplit{" +
                "columnName='" + columnName + '\'' +
                ", columnID='" + columnID + '\'' +
                ", groupType=" + groupType +
                ", infoValue=" + infoValueSupplier.get() +
                '}';
    }
}
