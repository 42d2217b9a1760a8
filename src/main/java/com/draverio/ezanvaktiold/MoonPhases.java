/*
 * Finds the zero crossing of a subclass's phase with Newton steps that use the mean elongation
 * rate as the slope. A phase of 0.1 rad moves T back by about 1.29e-5 centuries, roughly 0.47
 * days.
 */
package com.draverio.ezanvaktiold;

public abstract class MoonPhases {

	// Mean motion of the Moon's elongation, in radians per Julian century
	private static final double DPHASE = 2.0 * Math.PI * 1236.853086;

	// Phase angle at T (Julian centuries since J2000), in [-π, π)
	public abstract double calculatePhase(double T);

	// T of the moment the phase crosses zero nearest to the guess T
	public double findPhase(double T) {
		for (int i = 0; i < 10; i++) {
			double dT = calculatePhase(T) / DPHASE;
			T -= dT;
			if (Math.abs(dT) < 1e-10)
				break;
		}
		return T;
	}
}
