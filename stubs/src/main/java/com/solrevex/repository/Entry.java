/*
 * Plain stand-in for the SolreVex studio's interface of the same name, which can't be had here.
 */
package com.solrevex.repository;

/**
 * An entry of a repository: a folder or a data entry.
 */
public interface Entry {

	String getName();
}
