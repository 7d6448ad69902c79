/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.ports.metadata;

/**
 * A condition on the meta data of an input port, checked before the process runs. Here nothing is checked.
 */
public interface Precondition {
}
