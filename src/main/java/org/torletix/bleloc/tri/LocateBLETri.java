package org.torletix.bleloc.tri;

import org.torletix.bleloc.LocateBLE;

// position of one tag by trilateration of the receivers that heard it
public class LocateBLETri extends LocateBLE {

    // log-distance path-loss model: value = ONE_METRE_VALUE - 10 * PATH_LOSS_EXPONENT * log10(metres), value = 100 + dBm
    static final double ONE_METRE_VALUE = 65;
    static final double PATH_LOSS_EXPONENT = 3;
    // receivers' places in metres, raspid "100" to "110"
    static final double[][] RASPI_XY = {{15, 1}, {12, 2}, {2, 9}, {45, 8}, {10, 7}, {20, 8}, {40, 3}, {24, 2}, {46, 1}, {36, 10}, {44, 12}};

    /**
     * The base client stays null under the protected constructor, so the override uses this one.
     */
    private ComputeLocationTri client;

    public LocateBLETri(ComputeLocationTri client, long[] tsSerie, String shortName) {
        super(tsSerie, shortName);
        this.client = client;
    }

    @Override
    protected int getRaspiAvg(long ts10, String raspid) {
        return client.getRaspiAvg(ts10, getBleName(), raspid);
    }

    // least-squares solution of the circles, linearised against the first receiver that heard the tag
    @Override
    protected float[] estimate(int[] values) {
        double x0 = 0, y0 = 0, d0 = 0;
        double a11 = 0, a12 = 0, a22 = 0, b1 = 0, b2 = 0;
        int heard = 0;
        for (int r = 0; r < values.length; r++) {
            if (values[r] > 0) {
                double x = RASPI_XY[r][0], y = RASPI_XY[r][1];
                // Inverts the model: value 35 gives 10^(30/30) = 10 m, value 65 gives 1 m.
                double d = Math.pow(10, (ONE_METRE_VALUE - values[r]) / (10 * PATH_LOSS_EXPONENT));
                // The reference's own row has ax = ay = b = 0 and adds nothing.
                if (heard++ == 0) {
                    x0 = x;
                    y0 = y;
                    d0 = d;
                }
                double ax = 2 * (x - x0), ay = 2 * (y - y0);
                // Circle i minus the reference circle: the squares of the unknowns cancel, leaving
                // a line.
                double b = d0 * d0 - d * d + x * x - x0 * x0 + y * y - y0 * y0;
                a11 += ax * ax;
                a12 += ax * ay;
                a22 += ay * ay;
                b1 += ax * b;
                b2 += ay * b;
            }
        }
        // Fewer than three receivers give at most one line, not a point.
        if (heard < 3) {
            return null;
        }
        double det = a11 * a22 - a12 * a12;
        return new float[]{(float) ((a22 * b1 - a12 * b2) / det), (float) ((a11 * b2 - a12 * b1) / det)};
    }
}
