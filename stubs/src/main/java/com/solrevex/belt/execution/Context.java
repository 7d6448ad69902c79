/*
 * Plain stand-in for the SolreVex studio's class of the same name (belt, its table library), which can't be had here.
 */
package com.solrevex.belt.execution;

/**
 * The context table operations run in. The studio's runs them in parallel; this one runs them one after another in
 * the calling thread, so it holds nothing.
 */
public interface Context {
}
