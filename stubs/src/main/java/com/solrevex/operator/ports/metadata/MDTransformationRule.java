/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports.metadata;

/**
 * A rule that derives the meta data of output ports from that of input ports. Here no meta data is derived.
 */
public interface MDTransformationRule {
}
