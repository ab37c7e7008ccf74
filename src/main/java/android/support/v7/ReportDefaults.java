package android.support.v7;

import java.util.Collections;
import java.util.Map;

/**
 * Headers every empty (or missing) report file gets: they mark the report as empty.
 */
final class ReportDefaults {

    static final Map<String, String> defaultHeaders = Collections.singletonMap("X-Report-Empty", "1");
}
