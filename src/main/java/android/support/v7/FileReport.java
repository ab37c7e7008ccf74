/*
 * Wraps a report file together with a map of custom headers. The headers are copied from the
 * caller, and a file that is empty when the report is built also gets
 * ReportDefaults.defaultHeaders. The identifier is the file name with its last extension removed.
 */
package android.support.v7;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class FileReport implements Report {

    private final File file;
    private final Map<String, String> customHeaders;

    public FileReport(File file) {
        this(file, Collections.<String, String>emptyMap());
    }

    public FileReport(File file, Map<String, String> customHeaders) {
        this.file = file;
        // The map is copied so that this object owns it. The one-argument constructor passes
        // Collections.emptyMap(), which is immutable, so putAll on that map itself would throw.
        this.customHeaders = new HashMap<String, String>(customHeaders);
        // The empty-file check runs once, at construction. Later growth of the file does not
        // remove the default headers.
        if (this.file.length() == 0) {
            this.customHeaders.putAll(ReportDefaults.defaultHeaders);
        }
    }

    @Override
    public boolean delete() {
        Logs.getLogger().log("Fabric", "Removing report at " + file.getPath());
        return file.delete();
    }

    @Override
    public String getFileName() {
        return getFile().getName();
    }

    @Override
    public String getIdentifier() {
        String fileName = getFileName();
        // Everything before the last dot is kept, so "a.b.cls" gives "a.b".
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        // Callers get a read-only view, so only the constructor ever fills the headers.
        return Collections.unmodifiableMap(customHeaders);
    }
}
