/*
 * Keeps at most maxStoredSize filter-matching files in a directory. It sorts them with the
 * caller's comparator and deletes from the front of that order.
 */
package android.support.v7;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

final class FileTrimmer {

    public static void trimFiles(File rootDir, FilenameFilter filter, int maxStoredSize, Comparator<File> oldestFirst) {
        File[] sessionFileArray = rootDir.listFiles(filter);

        // listFiles returns null when the directory is missing or unreadable; then nothing is
        // deleted.
        if (sessionFileArray != null && sessionFileArray.length > maxStoredSize) {
            Arrays.sort(sessionFileArray, oldestFirst);

            int toDeleteCount = sessionFileArray.length;
            for (File file : sessionFileArray) {
                // With 7 files and a maximum of 5, the first two sorted files are deleted. The
                // count drops even when delete fails.
                if (toDeleteCount <= maxStoredSize) {
                    break;
                }
                file.delete();
                --toDeleteCount;
            }
        }
    }

}
