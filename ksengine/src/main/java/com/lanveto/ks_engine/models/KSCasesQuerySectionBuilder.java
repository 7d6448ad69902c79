package com.lanveto.ks_engine.models;

import com.lanveto.ks_engine.parser.splitedit.KSContinuousSplitEdit;

/**
 * A builder to construct the new column to be used for restricting the instances included in a
 * cases model.
 */
public final class KSCasesQuerySectionBuilder implements KSModelQuerySectionBuilder {

	private KSContinuousSplitEdit splitEdit;

	KSCasesQuerySectionBuilder() {
	}

	/**
	 * Adds a new edit split to be used to create the new column and to define which instances
	 * are included in the model.
	 *
	 * @param splitEdit the edit split
	 * @return this instance for chaining
	 */
	public KSCasesQuerySectionBuilder withContinuousSplit(KSContinuousSplitEdit splitEdit) {
		this.splitEdit = splitEdit;
		return this;
	}

	@Override
	public KSTreeModelColumnQuerySection build() {
		// withContinuousSplit must have been given a non-null edit before build; otherwise the
		// build fails here rather than producing a partial expression.
		if (splitEdit == null) {
			throw new IllegalStateException("split edit must not be null");
		}

		// The split name is placed inside brackets without escaping.
		String split = "[" + splitEdit.getSplitName() + "]";
		int rangeSize = splitEdit.getRanges().size();
		int index = 0;
		StringBuilder builder = new StringBuilder();
		for (KSContinuousSplitEdit.SplitRange range : splitEdit.getRanges()) {
			builder.append("WHEN (");
			if (range == null) {
				// a null range matches only the missing values
				builder.append(split).append(" IS null");
			} else {
				// add a check for missing values only if the current range contains them
				boolean containsMissing = range.getContainsMissing();
				if (containsMissing) {
					builder.append("(");
				}
				String from = range.getFrom();
				builder.append(split).append(">=");
				// A bound containing a colon is wrapped in braces as a whole. Any other bound only
				// has "Infinity" replaced by {Inf}.
				if (from.contains(":")) {
					builder.append("{").append(from).append("}");
				} else {
					builder.append(from.replace("Infinity", "{Inf}"));
				}
				builder.append(" AND ");
				// Only the last range gets an inclusive upper bound, so adjacent ranges do not
				// overlap. For ranges 0–10 and 10–20, a value of 10 falls into branch 1. Null
				// entries count as positions, so if a null range is last, the range before it
				// keeps "<".
				boolean isLast = index == rangeSize - 1;
				builder.append(split).append(isLast ? "<=" : "<");
				String to = range.getTo();
				if (to.contains(":")) {
					builder.append("{").append(to).append("}");
				} else {
					builder.append(to.replace("Infinity", "{Inf}"));
				}
				if (containsMissing) {
					builder.append(") OR ").append(split).append(" IS null");
				}
			}
			// Branch numbers are zero-based positions in the range list, and null entries use up a
			// number too.
			builder.append(") THEN ").append(index).append(" ");
			index++;
		}
		// Rows that match no range get the range count. With three ranges this gives THEN 0, 1, 2
		// and ELSE 3.
		builder.append("ELSE ").append(index);
		return new KSTreeModelColumnQuerySection(builder.toString());
	}
}
