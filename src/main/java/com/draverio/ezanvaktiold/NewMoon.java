package com.draverio.ezanvaktiold;

public class NewMoon extends MoonPhases{

	EclipticPosition eclipPos = new EclipticPosition();

	/**
	 * Returns the Moon's ecliptic longitude minus the Sun's, wrapped into [-π, π). T is in Julian
	 * centuries. The Sun is taken at T - tau_Sun.
	 */
	public double calculatePhase(double T)
	{
	// Light travel time from the Sun, in Julian centuries
	double tau_Sun=1.5818693436763253E-07; 	

	double pi2 = 2.0*Math.PI;
	
	double l_Sun = EclipticPosition.getMiniSunLongitude(T - tau_Sun);
	double l_Moon = EclipticPosition.getMiniMoon(T)[0];
	double LongDiff = l_Moon-l_Sun;
	// For example, LongDiff = 3π/2 gives -π/2.
	return Modulo(Math.PI+LongDiff,pi2)-Math.PI; 
	}

	private double Modulo(double x, double y)
	{
	// Modulo with a non-negative result, unlike the % remainder
	double r = Frac(x/y)*y;
	return(r);
	}
	
	private double Frac(double x)
	{
	double ret = x-Math.floor(x);
	return(ret);
	}
	
}
