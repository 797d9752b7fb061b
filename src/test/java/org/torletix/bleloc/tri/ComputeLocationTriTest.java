/*
 * Locates two tags written to a local Cassandra with ComputeLocationTri, checking the
 * trilateration to within a metre and the result when too few receivers heard a tag.
 */
package org.torletix.bleloc.tri;

import org.junit.Test;
import org.torletix.bleloc.Readings;

public class ComputeLocationTriTest {

    @Test
    public void locateTrilateratesTagsHeardByThreeReceiversOrMore() throws Exception {
        ComputeLocationTri client = new ComputeLocationTri();
        client.connect("127.0.0.1");
        try {
            // the values of LocateBLETri's signal model at (20.0, 5.0)
            Readings.write(client.getSession(), "tri-a", Readings.TS10, new int[]{41, 37, 27, 23, 35, 51, 26, 44, 22, 28, 23});
            // heard by two receivers only: no estimate
            Readings.write(client.getSession(), "tri-b", Readings.TS10, new int[]{41, 37, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            ComputeLocationTri.getShortName(Readings.searchedFile("tri-a", "tri-b"));
            ComputeLocationTri.Locate(client);
            // The values are whole numbers, so the model's distances are rounded and the fix is
            // checked to within 1.0 m.
            Readings.assertAt(client.getSession(), "currentxytri", "tri-a", 20.0, 5.0, 1.0);
            // With two receivers, LocateBLETri.estimate returns null, so no period yields an
            // estimate and the position stays at exactly 0, 0.
            Readings.assertAt(client.getSession(), "currentxytri", "tri-b", 0.0, 0.0, 0.0);
        } finally {
            // In finally, so the raw2search row and the connection go even when an assertion
            // fails.
            Readings.done(client.getSession());
            client.close();
        }
    }
}
