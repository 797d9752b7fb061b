/*
 * Runs a polling loop that reads a list of device short names from a text file, then every 30
 * seconds computes a position for each name and writes it to the repoble.currentxy table through a
 * Cassandra driver session. main loads the classifier, calls connect, fills the shared static
 * shortName list and then calls Locate over and over. Locate derives a window of 20 timestamps
 * from the newest unprocessed ts10 and hands it to one LocateBLE per name. getRaspiAvg and
 * getPosXY give per-receiver averages and classifier-based coordinates, and crossValue turns 11
 * receiver values into the text the classifier reads. connect must run before any query method,
 * since each one uses the session it sets.
 */
package org.torletix.bleloc;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.torletix.demo.bleloc.Classify;

public class ComputeLocation {

    private Cluster cluster;
    private Session session;
    static String expName="";
    static long start, stop;
    /**
     * Filled by getShortName and read by Locate; entries are only ever appended, so loading the
     * file twice would list each name twice.
     */
    static ArrayList<String> shortName = new ArrayList();
    static BufferedWriter outdata = null;

    public Session getSession() {
        return this.session;
    }

    /**
     * Builds the cluster from a single contact point, prints the cluster name and every known
     * host, then opens the session that all other instance methods use.
     */
    public void connect(String node) {
        cluster = Cluster.builder().addContactPoint(node).build();
        Metadata metadata = cluster.getMetadata();
        System.out.printf("Connected to cluster: %s\n", metadata.getClusterName());
        for (Host host : metadata.getAllHosts()) {
            System.out.printf("Datatacenter: %s; Host: %s; Rack: %s\n", host.getDatacenter(), host.getAddress(), host.getRack());
        }
        session = cluster.connect();
    }

    public void close() {
        session.close();
        cluster.close();
    }
    private PreparedStatement stat_insert2currentxy;
    private BoundStatement bound_insert2currentxy;

    /**
     * The statement is prepared on the first call only, and the same BoundStatement is rebound for
     * every later row, so connect must have run before the first call.
     */
    public void insert2currentxy(String shortName, double x, double y) {
        if (bound_insert2currentxy == null) {
           stat_insert2currentxy = session.prepare("insert into repoble.currentxy(shortname, x, y) VALUES (?,?,?);");
            bound_insert2currentxy = new BoundStatement(stat_insert2currentxy);
        }
        session.execute(bound_insert2currentxy.bind(shortName, x, y));
        
    }
    
    /**
     * Prints how many raw2search rows are still marked processed=false; nothing is returned or
     * changed.
     */
    public void howMany2Process() {
        ResultSet results = session.execute("SELECT count(*) as count  FROM repoble.raw2search WHERE  processed=false");
        for (Row row : results) {
            System.out.println(row.getLong("count"));
        }
        System.out.println();
    }
    
    /**
     * Returns the largest ts10 among unprocessed rows, or 0 when the query yields no row, because
     * res keeps its starting value.
     */
    public long last2Process() {
        ResultSet results = session.execute("SELECT max(ts10) as count  FROM repoble.raw2search WHERE  processed=false");
        long res=0;
        for (Row row : results) {
            res=row.getLong("count");
            System.out.println(res);
        }
        System.out.println();
        return res;
    }
    
    /**
     * Averages column a for one name, one ts10 slot and one receiver id; when the query yields no
     * row the result is 0.
     */
    public int getRaspiAvg(long ts10, String shortname, String raspid) {
        ResultSet results = session.execute("SELECT avg(a) as avg FROM repoble.rawsearch WHERE shortname=? and ts10=" + ts10 + " and raspid=?", shortname, raspid);
        Iterator<Row> iterator = results.iterator();
        if (iterator.hasNext()) {
            Row row = iterator.next();
            int a = row.getInt("avg");
            // An average of 0 is returned as 0 instead of becoming 100 through the shift below.
            if (a == 0) {
                return 0;
            }
            // Shifts the average by 100 and floors it at 0, so an average of -67 gives 33 and -120
            // gives 0.
            return Math.max(100 + row.getInt("avg"), 0);
        }
        return 0;
    }
    
    /**
     * Prints the input values, asks Classify.advise7 for a label built from crossValue, and splits
     * that label at '-' into two integers divided by 10, so a label of "150-30" gives x=15.0 and
     * y=3.0. A label with no '-' or with non-numeric parts makes the split access or parseInt
     * throw.
     */
    public float[] getPosXY(int[] raspival) {
        boolean verbose=true;
        float resxy[] = new float[2];
        if (verbose) {
            for (int i = 0; i < raspival.length; i++) {
                System.out.print(raspival[i] + ", ");
            }
            System.out.println("");
        }
        String prediction = Classify.advise7(crossValue(raspival));
        String part[] = prediction.split("-");
        resxy[0] = Integer.parseInt(part[0]) / 10F;
        resxy[1] = Integer.parseInt(part[1]) / 10F;
        if (verbose) {
            System.out.println(prediction + " - " + resxy[0] + ", " + resxy[1]);
        }
        return resxy;
    }
        
    /**
     * Reads the file as UTF-8 and appends each line, blank ones included, to shortName. A missing
     * file is logged and leaves the list unchanged; a read error is logged and keeps the lines
     * read so far.
     */
    public static void getShortName(String filename) {
        BufferedReader in;
        String w;

        try (InputStreamReader data = new InputStreamReader(new FileInputStream(filename), "UTF-8")) {
            in = new BufferedReader(data);
            w = in.readLine();
            while (w != null) {
                shortName.add(w);
                System.out.println("searched:" + w);
                w = in.readLine();
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(GetDataFromFile.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(GetDataFromFile.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(GetDataFromFile.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Builds tsSerie with 20 slots 10 apart, counting back from 10 below the newest unprocessed
     * ts10; if that newest value is 1000 the series is 990, 980, ..., 800. Each listed name gets
     * its own LocateBLE over this series, run through getMeasures, estimatePosition and
     * finishEstimation in that order before its X and Y are stored with insert2currentxy.
     */
    public static void Locate(ComputeLocation client) {
        long current=client.last2Process()-10;
        System.out.println("process at time :"+current);
        long step = 10;
        int nbperiod = 20; // 200 secondes
        long[] tsSerie = new long[nbperiod];
        for (int i = 0; i < nbperiod; i++) {
            tsSerie[i] = current - i * step;
        }
        for (int i = 0; i < shortName.size(); i++) {
            LocateBLE ble = new LocateBLE(client, tsSerie, shortName.get(i));
            System.out.println("process:" + ble.getBleName() );
            ble.getMeasures();
            ble.estimatePosition();
            ble.finishEstimation();
            System.out.println(ble.getBleName() + " XY:" + ble.getX() + "," + ble.getY());
            client.insert2currentxy(ble.getBleName(), ble.getX(), ble.getY());
        }
    }
    
    /**
     * Parses fields 3 to 13 of a fixed tab-separated sample row into the 11 values crossValue
     * expects and shows the classifier's answer through Messages.msg.
     */
    public static void getPrediction() {
        String raw = "B100\t150-000\t1463733780\t67\t48\t29\t20\t37\t36\t23\t36\t20\t22\t20";
        String part[] = raw.split("\t");
        int val[] = new int[11];
        for (int i = 3; i < 14; i++) {
            val[i - 3] = Integer.parseInt(part[i]);
        }
        org.torletix.util.Messages.msg(Classify.advise7(crossValue(val)));
    }

    // pairwise features of the 11 receiver values, sampled every step
    public static String crossValue(int[] val) {
        // For each receiver k and each later receiver j, every pair of levels i in 0..val[k] and n
        // in 0..val[j], stepping by 3, becomes one space-separated token. With val[0]=4 and
        // val[1]=2 that pair yields r100v0r101v0 and r100v3r101v0. With all values at 30 each pair
        // gives 11×11=121 tokens, and the 55 pairs give 6655 in total. The array needs at least 11
        // entries, and a negative value adds no tokens for that receiver.
        int step = 3;
        StringBuilder result = new StringBuilder("");
        for (int k = 0; k < 11; k++) {
            for (int i = 0; i <= val[k]; i = i + step) {
                for (int j = k + 1; j < 11; j++) {
                    for (int n = 0; n <= val[j]; n = n + step) {
                        result.append("r" + (100 + k) + "v" + i + "r" + (100 + j) + "v" + n + " ");
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Classify.init runs before anything can call advise7. args[0] overrides the contact point and
     * args[1] the directory, which is joined to searchedBLE.txt with no separator and so must end
     * with one. The loop never ends; an interrupt during the sleep is logged and the next pass
     * starts at once.
     */
    public static void main(String[] args) {
        // load the classifier
        Classify.init();
        // connect to datastax
        ComputeLocation client = new ComputeLocation();
        client.connect(args.length > 0 ? args[0] : "192.168.0.246");
        
        String exp="searchedBLE.txt";
        String root=args.length > 1 ? args[1] : "C:\\Users\\operator\\Desktop\\CLIENTS\\ACMELAB\\object-localisation\\Experiments\\expbiblio\\experiment\\";

        getShortName(root+exp);  // searched BLE

        client.howMany2Process();

        while (true) {
            Locate(client);
            try{
                Thread.sleep(30000);//sleep for 30 seconds
            }catch(InterruptedException ex){
                Logger.getLogger(ComputeLocation.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
