/*
 * Describes a split over a continuous attribute. The base class fixes the grouping to CONTINUOUS,
 * and this class adds a validated content type and a list of SplitRange entries, each holding
 * string bounds and a containsMissing flag. The range list is kept by reference.
 */
package com.lanveto.ks_engine.parser.splitedit;

import com.lanveto.ks_engine.parser.schema.KSAttribute;
import com.lanveto.ks_engine.util.KSEngineTools;

import java.util.Collections;
import java.util.List;

public class KSContinuousSplitEdit extends KSSplitEdit {

	private final String contentType;
	private final List<KSContinuousSplitEdit.SplitRange> ranges;

	public static class SplitRange {
		private final String from;
		private final String to;
		private final boolean containsMissing;

		private SplitRange() {
			
			from = null;
			to = null;
			containsMissing = false;
		}

		public SplitRange(String from, String to, boolean containsMissing) {
			this.from = from;
			this.to = to;
			this.containsMissing = containsMissing;
		}

		public String getFrom() {
			return from;
		}

		public String getTo() {
			return to;
		}

		public boolean getContainsMissing() {
			return containsMissing;
		}
	}

	/**
	 * Private, so only reflection or this class can call it. It implicitly runs the base
	 * no-argument constructor, so such an instance reports type UNORDERED and total 0.
	 */
	private KSContinuousSplitEdit() {
		
		this.contentType = null;
		this.ranges = Collections.emptyList();
	}

	public KSContinuousSplitEdit(int total, String splitName, String contentType, List<KSContinuousSplitEdit.SplitRange> ranges) {
		super(KSAttribute.Grouping.CONTINUOUS, total, splitName);
		// Runs after super, which Java requires to come first. A content type outside the engine's
		// listed value types aborts construction with IllegalArgumentException.
		if(!KSEngineTools.KS_VALUE_TYPES.contains(contentType)) {
			throw new IllegalArgumentException("Illegal ks value type " + contentType);
		}
		this.contentType = contentType;
		this.ranges = ranges;
	}

	public String getContentType() {
		return contentType;
	}

	public List<KSContinuousSplitEdit.SplitRange> getRanges() {
		return ranges;
	}

}
