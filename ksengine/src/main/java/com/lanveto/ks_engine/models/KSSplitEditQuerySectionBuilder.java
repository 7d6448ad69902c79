/*
 * Turns a split edit into an XML document that forces and preserves a split on one variable, using
 * one of two layouts chosen by the edit's runtime type. Continuous edits become one branch per
 * value range, and non-continuous edits become one branch per group of listed values. Each value
 * type is checked against KSEngineTools.KS_VALUE_TYPES, and names, labels and values go through
 * escapeXMLForKS before they are written.
 */
package com.lanveto.ks_engine.models;

import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitedit.KSNonContinuousSplitEdit;
import com.lanveto.ks_engine.parser.splitedit.KSSplitEdit;
import com.lanveto.ks_engine.util.KSEngineTools;
import com.solrevex.tools.ValidationUtilV2;

/**
 * A builder to construct a split edit {@link KSSplitEditQuerySection} representation
 */
public final class KSSplitEditQuerySectionBuilder implements KSModelQuerySectionBuilder {

	private final KSSplitEdit splitEdit;

	KSSplitEditQuerySectionBuilder(KSSplitEdit splitEdit) {
		// Rejecting null here means build() can dispatch on the edit without its own null check.
		this.splitEdit = ValidationUtilV2.requireNonNull(splitEdit, "splitEdit");
	}

	@Override
	public KSModelQuerySection build() {
		// Any edit that is not non-continuous is cast to the continuous kind.
		if (splitEdit instanceof KSNonContinuousSplitEdit) {
			return createNonContinuous((KSNonContinuousSplitEdit) splitEdit);
		} else {
			return createContinuous((KSContinuousSplitEdit) splitEdit);
		}
	}

	private KSModelQuerySection createContinuous(KSContinuousSplitEdit splitEdit) {
		// One content type covers every range, so it is checked once before any XML is written.
		if (!KSEngineTools.KS_VALUE_TYPES.contains(splitEdit.getContentType())) {
			throw new IllegalArgumentException("Illegal ks value type " + splitEdit.getContentType());
		}
		StringBuilder builder = new StringBuilder("<?xml version=\"1.0\"?><node forced=\"true\" preserve=\"true\">");
		builder.append("<split IV=\"").append(KSEngineTools.escapeXMLForKS(splitEdit.getSplitName())).append("\">");

		int rangeSize = splitEdit.getRanges().size();
		int index = 0;
		for (KSContinuousSplitEdit.SplitRange range : splitEdit.getRanges()) {
			// index is raised before use, so it runs from 1 to rangeSize. With three ranges, only
			// the third gets a closed upper bound: the first two are [from, to) and the last is
			// [from, to].
			index++;
			// a null range becomes a branch holding only the missing values
			if (range == null) {
				builder.append("<node><branch-values>");
				builder.append("<value type=\"missing\">Missing</value>");
				builder.append("</branch-values></node>");
			} else {
				builder.append("<node><branch-values>");
				// A missing marker is added next to the bounds, so this branch also takes missing
				// values.
				if (range.getContainsMissing()) {
					builder.append("<value type=\"missing\">Missing</value>");
				}
				builder.append("<value type=\"").append(splitEdit.getContentType()).append("\">");
				builder.append("<").append("closed").append(">");
				builder.append(KSEngineTools.escapeXMLForKS(range.getFrom()));
				builder.append("</").append("closed").append(">");
				boolean isLast = index == rangeSize;
				builder.append("<").append(isLast ? "closed" : "open").append(">");
				builder.append(KSEngineTools.escapeXMLForKS(range.getTo()));
				builder.append("</").append(isLast ? "closed" : "open").append(">");
				builder.append("</value></branch-values></node>");
			}
		}
		builder.append("</split></node>");
		return new KSSplitEditQuerySection(builder.toString());
	}

	private KSModelQuerySection createNonContinuous(KSNonContinuousSplitEdit splitEdit) {
		StringBuilder builder = new StringBuilder("<?xml version=\"1.0\"?><node forced=\"true\" preserve=\"true\">");
		builder.append("<split IV=\"").append(KSEngineTools.escapeXMLForKS(splitEdit.getSplitName())).append("\">");
		for (KSNonContinuousSplitEdit.Group group : splitEdit.getGroups()) {
			// The label attribute is written only for labelled groups.
			if (group.getLabel() != null) {
				builder.append("<node><branch-values label=\"")
						.append(KSEngineTools.escapeXMLForKS(group.getLabel()))
						.append("\">");
			} else {
				builder.append("<node><branch-values>");
			}
			for (KSNonContinuousSplitEdit.CountedValue value : group.getValues()) {
				// The type is trimmed before the check, and the trimmed form is what goes into the
				// XML.
				String type = value.getValue().getType().trim();
				if (!KSEngineTools.KS_VALUE_TYPES.contains(type)) {
					throw new IllegalArgumentException("Illegal ks value type " + type);
				}
				builder.append("<value type=\"")
						.append(type)
						.append("\">")
						.append(KSEngineTools.escapeXMLForKS(value.getValue().getValue()))
						.append("</value>");
			}
			builder.append("</branch-values></node>");
		}
		builder.append("</split></node>");
		return new KSSplitEditQuerySection(builder.toString());
	}
}
