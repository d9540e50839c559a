/*
 * Holds a single constant flag, USE_RCSSIM, fixed at true.
 */
package com.ericsson.rbs.clitool.common;

public interface Utils {
	boolean USE_RCSSIM = true;
}
