package org.torletix.bleloc;

import java.util.ArrayList;
import java.util.Arrays;

// position of one tag over the periods of tsSerie, from the values of the receivers "100" to "110"
public class LocateBLE {

    private ComputeLocation client;
    private long[] tsSerie;
    private String bleName;
    private int[][] measures;
    private ArrayList<float[]> estimates = new ArrayList();
    private float x, y;

    public LocateBLE(ComputeLocation client, long[] tsSerie, String shortName) {
        this(tsSerie, shortName);
        this.client = client;
    }

    /**
     * Leaves client null, so a subclass using this constructor must override getRaspiAvg and
     * estimate.
     */
    protected LocateBLE(long[] tsSerie, String shortName) {
        this.tsSerie = tsSerie;
        this.bleName = shortName;
    }

    public String getBleName() {
        return bleName;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    // value of a receiver for this tag in a period
    protected int getRaspiAvg(long ts10, String raspid) {
        return client.getRaspiAvg(ts10, bleName, raspid);
    }

    // position of the 11 values of a period, or null when they give none
    protected float[] estimate(int[] values) {
        return client.getPosXY(values);
    }

    public void getMeasures() {
        // Receiver r is raspid "100" + r, e.g. r = 3 reads "103".
        measures = new int[tsSerie.length][11];
        for (int p = 0; p < tsSerie.length; p++) {
            for (int r = 0; r < 11; r++) {
                measures[p][r] = getRaspiAvg(tsSerie[p], "" + (100 + r));
            }
        }
    }

    // an estimate for each period in which some receiver heard the tag
    public void estimatePosition() {
        for (int[] values : measures) {
            // A period with no positive value never reaches estimate.
            if (Arrays.stream(values).anyMatch(v -> v > 0)) {
                float[] xy = estimate(values);
                if (xy != null) {
                    estimates.add(xy);
                }
            }
        }
    }

    // the mean of the estimates, 0 when there was none
    public void finishEstimation() {
        float sumX = 0, sumY = 0;
        for (float[] xy : estimates) {
            sumX += xy[0];
            sumY += xy[1];
        }
        // Without an estimate x and y keep their earlier values, 0 on a new object; estimates (10,
        // 6) and (33, 8) give (21.5, 7).
        if (!estimates.isEmpty()) {
            x = sumX / estimates.size();
            y = sumY / estimates.size();
        }
    }
}
