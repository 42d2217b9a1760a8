package com.draverio.ezanvaktiold;

// Ecliptic positions of the Sun and Moon
public class EclipticPosition {

    static double getMiniSunLongitude(double T) {
        // Low precision equations for the Sun
        double pi2 = 2.0 * Math.PI;

        // Mean anomaly, taken as a fraction of a revolution and scaled to radians. About 100
        // revolutions per unit of T means T counts centuries.
        double M = pi2 * APC_Math.Frac(0.993133 + 99.997361 * T);
        // The bracketed terms are in arcseconds. Dividing by 1296000 (arcseconds in a full circle)
        // turns them into revolutions, the unit of the other terms.
        double L = 0.7859453 + M / pi2
                + (6893.0 * Math.sin(M) + 72.0 * Math.sin(2.0 * M) + 6191.2 * T) / 1296.0e3;
        L = pi2 * APC_Math.Frac(L);
        return L;
    }


    static double[] getMiniMoon(double T) {
        // Low precision equations for the Moon

        double[] moonLongLat = new double[2];

        double pi2 = 2.0 * Math.PI;
        // Arcs is about 206264.8.
        double Arcs = 3600.0 * 180.0 / Math.PI;        // Arcseconds per radian
        double L0 = APC_Math.Frac(0.606433 + 1336.855225 * T);      // Moon's mean longitude
        double l = pi2 * APC_Math.Frac(0.374897 + 1325.552410 * T);      // Moon's mean anomaly
        double ls = pi2 * APC_Math.Frac(0.993133 + 99.997361 * T);      // Sun's mean anomaly
        double D = pi2 * APC_Math.Frac(0.827361 + 1236.853086 * T);      // Moon's mean elongation
        double F = pi2 * APC_Math.Frac(0.259086 + 1342.227825 * T);      // Moon's mean distance from its ascending node

        // For longitude
        double dL = +22640 * Math.sin(l) - 4586 * Math.sin(l - 2 * D) + 2370 * Math.sin(2 * D) + 769 * Math.sin(2 * l) - 668 * Math.sin(ls)
                - 412 * Math.sin(2 * F) - 212 * Math.sin(2 * l - 2 * D) - 206 * Math.sin(l + ls - 2 * D) + 192 * Math.sin(2 * D + l)
                - 165 * Math.sin(ls - 2 * D) - 125 * Math.sin(D) - 110 * Math.sin(l + ls) + 148 * Math.sin(l - ls)
                - 55 * Math.sin(2 * F - 2 * D);

        // Argument of latitude in radians. It is F plus the longitude perturbations, with the 2F
        // and ls terms of dL taken back out.
        double L = F + (dL + 412 * Math.sin(2 * F) + 541 * Math.sin(ls)) / Arcs;

        // For latitude
        double h = F - 2 * D;
        double N = -526 * Math.sin(h) + 44 * Math.sin(l + h) - 31 * Math.sin(-l + h) - 23 * Math.sin(ls + h) + 11 * Math.sin(-ls + h) - 25 * Math.sin(-2 * l + F) + 21 * Math.sin(-l + F);

        // L0 is in revolutions, so dL in arcseconds is divided by 1296000 before the sum is
        // reduced and scaled to radians.
        moonLongLat[0] = pi2 * APC_Math.Frac(L0 + dL / 1296.0e3);  // in rads
        // 18520 arcseconds is about 5.14 degrees, the main latitude swing. N adds smaller
        // corrections, also in arcseconds.
        moonLongLat[1] = (18520.0 * Math.sin(L) + N) / Arcs;         // in rads

        return moonLongLat;
    }

}
