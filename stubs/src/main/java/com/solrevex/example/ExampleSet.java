/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example;

import com.solrevex.operator.IOObject;

/**
 * A data set of examples (rows) described by attributes (columns).
 */
public interface ExampleSet extends IOObject {
}
