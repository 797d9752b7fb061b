package org.torletix.bleloc;

import static org.junit.Assert.assertEquals;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

// test helper: writes what the receivers write for a tag, in the period that Locate reads
public class Readings {

    // the period of the readings; raw2search's newest unprocessed ts10 is 10 s after it
    public static final long TS10 = 4102444800L;

    public static void reading(Session session, String tag, long ts10, String raspid, long ts, int a) {
        session.execute("INSERT INTO repoble.rawsearch (shortname, ts10, raspid, ts, a) VALUES (?,?,?,?,?)", tag, ts10, raspid, ts, a);
    }

    // one reading in period ts10 of each receiver that heard the tag, value = 100 + dBm, and no place yet
    public static void write(Session session, String tag, long ts10, int[] values) {
        for (int r = 0; r < values.length; r++) {
            // Zero means not heard: no row is written.
            if (values[r] > 0) {
                // Distinct ts per receiver; a = value - 100, e.g. 41 becomes -59 dBm.
                reading(session, tag, ts10, "" + (100 + r), ts10 + r, values[r] - 100);
            }
        }
        // Always TS10 + 10, whatever ts10 is given.
        session.execute("INSERT INTO repoble.raw2search (processed, ts10) VALUES (?,?)", false, TS10 + 10);
        // Drops places from earlier runs, so assertAt sees only this run's.
        session.execute("DELETE FROM repoble.currentxy WHERE shortname=?", tag);
        session.execute("DELETE FROM repoble.currentxytri WHERE shortname=?", tag);
    }

    // leaves raw2search's newest period to the receivers again
    public static void done(Session session) {
        session.execute("DELETE FROM repoble.raw2search WHERE processed=? AND ts10=?", false, TS10 + 10);
    }

    public static String searchedFile(String... tags) throws IOException {
        // One tag per line; the file is not deleted.
        Path file = Files.createTempFile("searchedBLE", ".txt");
        Files.write(file, Arrays.asList(tags));
        return file.toString();
    }

    public static void assertAt(Session session, String table, String tag, double x, double y, double delta) {
        // CQL cannot bind a table name, hence the concatenation; a tag with no row leaves row
        // null.
        Row row = session.execute("SELECT x, y FROM repoble." + table + " WHERE shortname=?", tag).one();
        assertEquals(x, row.getDouble("x"), delta);
        assertEquals(y, row.getDouble("y"), delta);
    }
}
