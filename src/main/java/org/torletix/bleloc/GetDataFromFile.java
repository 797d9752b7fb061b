package org.torletix.bleloc;

// names the logger of the readers of the experiment's files (getShortName)
public class GetDataFromFile {
}
