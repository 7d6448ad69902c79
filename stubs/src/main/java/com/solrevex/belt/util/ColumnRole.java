/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.util;

/**
 * The role of a column; a column without a role is a regular one.
 */
public enum ColumnRole implements ColumnMetaData {
	LABEL, ID, PREDICTION, SCORE, WEIGHT, OUTLIER, CLUSTER, SOURCE, BATCH, INTERPRETATION, ENCODING, METADATA
}
