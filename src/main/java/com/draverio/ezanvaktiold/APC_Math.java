/*
 * Returns the fractional part of x, always in [0, 1): Frac(-1.25) is -1.25 - (-2) = 0.75.
 */
package com.draverio.ezanvaktiold;

public class APC_Math {

	// Fractional part, x - floor(x)
	public static double Frac(double x) {
		return x - Math.floor(x);
	}
}
