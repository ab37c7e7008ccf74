/*
 * Three groups of checks. ChangelogAdapter turns header and change items into row views, reusing a
 * recycled view only when it has the same kind. FileReport and FileTrimmer are reached through
 * reflection: report() calls the (File, Map) constructor and call() invokes a declared method by
 * name. The last test stores a language code in the preferences, applies it with
 * LocaleUtil.setLocale and compares the resulting configuration and default locale.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.about.ChangelogAdapter;
import com.mivavan.about.ChangelogHeader;
import com.mivavan.about.ChangelogItem;
import com.mivavan.about.R;
import com.mivavan.util.LocaleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** Changelog rows, crash-report files (identifier, headers, trimming) and the language codes. */
public class ReportFilesAndChangelogTest extends AppTestBase {

    private static ChangelogItem item(boolean header, String version, String date, String text, boolean bullet) {
        // A header is a ChangelogHeader and a change line a plain ChangelogItem; the adapter picks
        // the row layout from that type.
        ChangelogItem i = header ? new ChangelogHeader() : new ChangelogItem();
        i.setVersionName(version);
        i.setChangeDate(date);
        i.setChangeText(text);
        i.setBulleted(bullet);
        return i;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void changelogRows() {
        // Header with date, bulleted change with HTML and a link, header without date, plain
        // unbulleted line: each row kind is shown once, then recycled.
        ChangelogAdapter adapter = new ChangelogAdapter(app, Arrays.asList(
                item(true, "2.1", "2024-01-02", null, false),
                item(false, null, null, "Fixed <b>crash</b>, see <a href='http://x.example'>notes</a>", true),
                item(true, "2.0", null, null, false),
                item(false, null, null, "plain", false)));
        ListView list = new ListView(app);
        View header = adapter.getView(0, null, list);
        assertEquals("Version 2.1", text(header, R.id.chg_headerVersion));
        assertEquals("2024-01-02", text(header, R.id.chg_headerDate));
        assertEquals(View.VISIBLE, visibility(header, R.id.chg_headerDate));

        View row = adapter.getView(1, null, list);
        TextView change = row.findViewById(R.id.chg_text);
        // The markup is rendered, so only the text is left while the anchor remains as a URLSpan,
        // and the link movement method makes it tappable.
        assertEquals("Fixed crash, see notes", change.getText().toString());
        URLSpan[] links = ((Spanned) change.getText()).getSpans(0, change.length(), URLSpan.class);
        assertEquals("http://x.example", links[0].getURL());
        assertTrue(change.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(View.VISIBLE, visibility(row, R.id.chg_textbullet));

        // A recycled header shows the new version and hides the old date.
        assertSame(header, adapter.getView(2, header, list));
        assertEquals("Version 2.0", text(header, R.id.chg_headerVersion));
        assertEquals("", text(header, R.id.chg_headerDate));
        assertEquals(View.GONE, visibility(header, R.id.chg_headerDate));

        // A header handed in for a change line is not reused.
        View plain = adapter.getView(3, header, list);
        assertNotSame(header, plain);
        assertEquals("plain", text(plain, R.id.chg_text));
        assertEquals(View.GONE, visibility(plain, R.id.chg_textbullet));
        assertSame(row, adapter.getView(3, row, list));
        assertEquals(View.GONE, visibility(row, R.id.chg_textbullet));
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // Takes the first declared method with that name, whatever its parameters, so overloads
        // are not told apart; inherited methods are not searched.
        for (Method m : c.getDeclaredMethods())
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                // A Class target means a static call, so the method is invoked with no instance.
                return m.invoke(target instanceof Class ? null : target, args);
            }
        throw new NoSuchMethodException(name);
    }

    private static Object report(File file, Map<String, String> headers) throws Exception {
        Constructor<?> k = Class.forName("android.support.v7.FileReport").getDeclaredConstructor(File.class, Map.class);
        k.setAccessible(true);
        return k.newInstance(file, headers);
    }

    private static File write(File dir, String name, String content) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportFilesIdentifierHeadersAndTrimming() throws Exception {
        File dir = new File(app.getCacheDir(), "reports");
        dir.mkdirs();
        File full = write(dir, "5f3a.0001.cls", "trace");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Report-Empty", "0");
        Object report = report(full, headers);
        headers.put("later", "x");
        // The identifier is the file name without its .cls ending.
        assertEquals("5f3a.0001", call(report, "getIdentifier"));
        Map<?, ?> stored = (Map<?, ?>) call(report, "getCustomHeaders");
        // Only the header present when the report was built is kept, so the later put is not seen;
        // the returned map also refuses changes.
        assertEquals(Collections.singletonMap("X-Report-Empty", "0"), stored);
        assertThrows(UnsupportedOperationException.class, () -> ((Map<Object, Object>) stored).put("k", "v"));
        // An empty report is marked so, over the caller's header.
        Map<?, ?> empty = (Map<?, ?>) call(report(write(dir, "e.cls", ""), headers), "getCustomHeaders");
        assertEquals("1", empty.get("X-Report-Empty"));
        assertEquals("x", empty.get("later"));
        assertEquals(true, call(report, "delete"));
        assertFalse(full.exists());

        for (int i = 0; i < 6; i++) write(dir, "s" + i + ".cls", "" + i);
        Class<?> trimmer = Class.forName("android.support.v7.FileTrimmer");
        FilenameFilter sessions = (d, n) -> n.startsWith("s");
        Comparator<File> byName = Comparator.comparing(File::getName);
        // Of six session files sorted by name with four to keep, s0 and s1 go; e.cls does not
        // match the filter and stays.
        call(trimmer, "trimFiles", dir, sessions, 4, byName);
        String[] left = dir.list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"e.cls", "s2.cls", "s3.cls", "s4.cls", "s5.cls"}, left);
        // A directory that does not exist, with nothing to keep, must not throw.
        call(trimmer, "trimFiles", new File(dir, "missing"), sessions, 0, byName);
    }

    @Test
    public void languageCodes() {
        // Stored code, then expected locale string; with the empty code the expected locale is
        // fil, the one the case before it set.
        String[][] cases = {{"pt_BR", "pt_BR"}, {"de", "de"}, {"fil", "fil"}, {"", "fil"}};
        for (String[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(LocaleUtil.LANGUAGE, c[0]).commit();
            LocaleUtil.setLocale(app);
            // The stored code is the failure message; both the resources configuration and the JVM
            // default locale must show the code.
            assertEquals(c[0], c[1], app.getResources().getConfiguration().locale.toString());
            assertEquals(c[1], Locale.getDefault().toString());
        }
        assertNull(LocaleUtil.getLangCode(null));
    }
}
