/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator;

/**
 * An object that flows between the ports of operators.
 */
public interface IOObject {
}
