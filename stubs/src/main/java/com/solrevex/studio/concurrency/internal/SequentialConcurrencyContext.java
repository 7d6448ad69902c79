/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.studio.concurrency.internal;

/**
 * The studio's concurrency context that runs all work one after another in the calling thread.
 */
public class SequentialConcurrencyContext {
}
