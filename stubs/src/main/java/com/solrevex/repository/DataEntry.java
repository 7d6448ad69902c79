/*
 * Plain stand-in for the SolreVex studio's interface of the same name, which can't be had here.
 */
package com.solrevex.repository;

/**
 * An entry of a repository that holds data.
 */
public interface DataEntry extends Entry {
}
