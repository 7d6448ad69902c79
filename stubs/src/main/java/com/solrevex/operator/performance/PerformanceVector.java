/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.operator.performance;

import com.solrevex.operator.IOObject;

/**
 * The performance criteria of a model.
 */
public class PerformanceVector implements IOObject {
}
