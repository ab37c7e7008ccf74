package android.support.v7;

import java.io.File;
import java.util.Map;

/**
 * A stored report: its file, an identifier taken from the file name, and extra headers.
 */
interface Report {

    boolean delete();

    String getFileName();

    String getIdentifier();

    File getFile();

    Map<String, String> getCustomHeaders();
}
