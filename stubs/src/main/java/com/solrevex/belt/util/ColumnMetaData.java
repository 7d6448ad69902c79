/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.util;

/**
 * Meta data attached to a column of a table by its label: a role, an annotation or a reference.
 */
public interface ColumnMetaData {
}
