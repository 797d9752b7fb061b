package org.torletix.util;

public class Messages {

    // shows a result to the user
    public static void msg(String text) {
        // Goes through System.out, so System.setOut can capture it.
        System.out.println(text);
    }
}
