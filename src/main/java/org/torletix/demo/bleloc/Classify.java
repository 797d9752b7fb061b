package org.torletix.demo.bleloc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.torletix.bleloc.ComputeLocation;

// fingerprint classifier: gives the place label "XXX-YYY" (x and y in tenths of a metre) of the 11 receiver values
public class Classify {

    /**
     * Parallel lists: labels.get(i) is the place of fingerprints.get(i).
     */
    static ArrayList<String> labels = new ArrayList();
    static ArrayList<HashSet<String>> fingerprints = new ArrayList();

    // learns fingerprints.txt: tag, place label, unix time and the 11 receiver values, tab-separated
    public static void init() {
        // Resets, so calling init again does not duplicate entries.
        labels = new ArrayList();
        fingerprints = new ArrayList();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Classify.class.getResourceAsStream("fingerprints.txt"), "UTF-8"))) {
            String w = in.readLine();
            while (w != null) {
                String part[] = w.split("\t");
                int val[] = new int[11];
                // Columns 3 to 13; a short or non-numeric line throws out of init, since only
                // IOException is caught.
                for (int i = 3; i < 14; i++) {
                    val[i - 3] = Integer.parseInt(part[i]);
                }
                labels.add(part[1]);
                fingerprints.add(new HashSet(Arrays.asList(ComputeLocation.crossValue(val).split(" "))));
                w = in.readLine();
            }
        } catch (IOException ex) {
            Logger.getLogger(Classify.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // the 7 nearest fingerprints vote; a tie goes to the label of the nearest among them
    public static String advise7(String words) {
        // split always yields an element, so query is never empty and the denominator below is at
        // least 1.
        HashSet<String> query = new HashSet(Arrays.asList(words.split(" ")));
        Integer nearest[] = new Integer[labels.size()];
        double similarity[] = new double[labels.size()];
        for (int i = 0; i < nearest.length; i++) {
            HashSet<String> common = new HashSet(query);
            common.retainAll(fingerprints.get(i));
            // words in common over the words of either
            similarity[i] = (double) common.size() / (query.size() + fingerprints.get(i).size() - common.size());
            nearest[i] = i;
        }
        // Most similar first; this sort is stable, so equal similarities keep file order.
        Arrays.sort(nearest, (a, b) -> Double.compare(similarity[b], similarity[a]));
        int k = Math.min(7, nearest.length);
        HashMap<String, Integer> votes = new HashMap();
        for (int i = 0; i < k; i++) {
            votes.merge(labels.get(nearest[i]), 1, Integer::sum);
        }
        // Strict > keeps the nearer label on a tie: A 3 votes, B 3 votes, B nearer, gives B.
        String best = labels.get(nearest[0]);
        for (int i = 1; i < k; i++) {
            if (votes.get(labels.get(nearest[i])) > votes.get(best)) {
                best = labels.get(nearest[i]);
            }
        }
        return best;
    }
}
