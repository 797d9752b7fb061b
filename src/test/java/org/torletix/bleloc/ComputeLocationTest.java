package org.torletix.bleloc;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torletix.demo.bleloc.Classify;

public class ComputeLocationTest {

    static ComputeLocation client = new ComputeLocation();

    @BeforeClass
    public static void connect() {
        // Runs before connecting, as the classifier's labels and fingerprints are static and start
        // empty.
        Classify.init();
        client.connect("127.0.0.1");
    }

    @AfterClass
    public static void close() {
        Readings.done(client.getSession());
        client.close();
    }

    @Test
    public void locatePutsEachTagAtItsFingerprintsPlaceOrTheMeanOfItsPeriods() throws Exception {
        // the values of fingerprints of 100-060 and of 330-080
        int[] place100060 = {40, 45, 37, 19, 65, 35, 21, 30, 18, 22, 19};
        int[] place330080 = {26, 25, 20, 33, 24, 32, 37, 34, 30, 48, 33};
        Readings.write(client.getSession(), "cl-a", Readings.TS10, place100060);
        Readings.write(client.getSession(), "cl-b", Readings.TS10, place330080);
        Readings.write(client.getSession(), "cl-c", Readings.TS10, place100060);
        Readings.write(client.getSession(), "cl-c", Readings.TS10 - 10, place330080);
        // Locate takes the searched tags from this temporary file, one name per line.
        ComputeLocation.getShortName(Readings.searchedFile("cl-a", "cl-b", "cl-c"));
        ComputeLocation.Locate(client);
        Readings.assertAt(client.getSession(), "currentxy", "cl-a", 10.0, 6.0, 0.001);
        Readings.assertAt(client.getSession(), "currentxy", "cl-b", 33.0, 8.0, 0.001);
        // cl-c was written in two periods, one at each place, so it expects the means (10.0 +
        // 33.0) / 2 = 21.5 and (6.0 + 8.0) / 2 = 7.0.
        Readings.assertAt(client.getSession(), "currentxy", "cl-c", 21.5, 7.0, 0.001);
    }

    @Test
    public void getPredictionPrintsThePlaceOfTheSample() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            ComputeLocation.getPrediction();
        } finally {
            // Restored in finally, so later tests still print even if getPrediction throws.
            System.setOut(out);
        }
        assertEquals("150-000", printed.toString().trim());
    }

    @Test
    public void getRaspiAvgIsTheMeanOfTheReadingsOrZero() {
        for (int a : new int[]{-60, -62, -67}) {
            Readings.reading(client.getSession(), "cl-avg", Readings.TS10, "100", Readings.TS10 + a, a);
        }
        // The readings -60, -62 and -67 dBm average -63, and 100 + (-63) = 37; receiver 101 has no
        // reading, which gives 0.
        assertEquals(37, client.getRaspiAvg(Readings.TS10, "cl-avg", "100"));
        assertEquals(0, client.getRaspiAvg(Readings.TS10, "cl-avg", "101"));
    }
}
