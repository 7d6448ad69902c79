/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example;

import com.solrevex.operator.IOObject;

/**
 * Weights of the attributes of an example set.
 */
public class AttributeWeights implements IOObject {
}
