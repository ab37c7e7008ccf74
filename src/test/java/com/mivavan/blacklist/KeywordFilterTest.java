/*
 * Drives the keyword tab of BlockingSettings under Robolectric. open() calls setDefaultSms, builds
 * the activity and pages to the third tab. The helpers then press the add menu item, fill the
 * dialog's text box and press OK, tap a row and pick an item from its menu, and read either a
 * row's text or the raw KEYWORDS preference. As the assertions expect it, each keyword is stored
 * as word###type###log followed by ;;;, where type 1 is plain and 2 is a pattern, and log 2 is on
 * and 3 is off. One test adds, edits, switches and deletes keywords with setPro; the other checks
 * refused input, without setPro.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.blacklist.activity.BlockingSettings;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.fragment.TextFilter;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The keyword filter tab of the blocking settings (shown when the app is the default SMS app). */
public class KeywordFilterTest extends AppTestBase {
    /**
     * Indexes of the items in the menu dialog that a row tap opens, in the order menu() passes
     * them to clickOnItem.
     */
    private static final int EDIT = 0, PLAIN = 1, REGEX = 2, LOG_ON = 3, LOG_OFF = 4;
    private BlockingSettings settings;

    private void open() {
        setDefaultSms();
        settings = Robolectric.buildActivity(BlockingSettings.class).setup().get();
        // With the default SMS app set there are three tabs, against two in the second test; page
        // 2 is the keyword tab, selected without smooth scrolling so no animation is left pending.
        assertEquals(3, find(settings.getWindow().getDecorView(), TabLayout.class).get(0).getTabCount());
        ((ViewPager) settings.findViewById(R.id.main_content)).setCurrentItem(2, false);
        // Lets the pager attach the TextFilter fragment before list() looks for it.
        idle();
    }

    private ListView list() {
        ListView lv = null;
        // If the manager holds more than one TextFilter, the last one wins; the result goes
        // through laidOut because the helpers below read rows with getChildAt.
        for (Fragment f : settings.getSupportFragmentManager().getFragments())
            if (f instanceof TextFilter) lv = (ListView) f.getView().findViewById(R.id.listview);
        return laidOut(lv);
    }

    /** Types the word in the add / edit dialog and presses OK. */
    private static void type(String word) {
        // Acts on whichever dialog was shown last, so it must be called right after add() or an
        // EDIT item opened the dialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        find(d.getWindow().getDecorView(), EditText.class).get(0).setText(word);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void add(String word) {
        shadowOf(settings).clickMenuItem(R.id.menu_add);
        type(word);
    }

    /** Taps the row, which opens its menu, and picks the item. */
    private void menu(int row, int item) {
        ListView lv = list();
        // Passing the row's own child view, position and id is what triggers the list's item click
        // listener, which shows the row menu.
        lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private String line(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    private String stored() {
        // Defaults to the empty string when nothing has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("KEYWORDS", "");
    }

    @Test
    public void addsEditsSwitchesAndDeletesKeywords() throws Exception {
        setPro();
        open();
        add("casino");
        add("loan");
        // Adding a word already in the list only shows the toast: the stored string still has two
        // entries.
        add("casino");
        assertEquals(app.getString(R.string.keyword_alredy_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("casino###1###2;;;loan###1###2;;;", stored());

        // The first edit renames row 1 to casino, which row 0 already holds; the assertion two
        // steps later shows it was refused and only the rename to loans was saved.
        menu(1, EDIT);
        type("casino");
        menu(1, EDIT);
        type("loans");
        assertEquals("casino###1###2;;;loans###1###2;;;", stored());
        assertEquals("loans", line(1, android.R.id.text1));

        // REGEX then LOG_OFF change both numbers of loans, from ###1###2 to ###2###3.
        menu(1, REGEX);
        menu(1, LOG_OFF);
        assertEquals(app.getString(R.string.is_matched) + " | " + app.getString(R.string.disable_log),
                line(1, android.R.id.text2));
        assertEquals("casino###1###2;;;loans###2###3;;;", stored());
        // PLAIN and LOG_ON bring the second line back to included and enable log; REGEX then
        // leaves ###2###2, so the type and the log flag are switched independently.
        menu(1, PLAIN);
        menu(1, LOG_ON);
        assertEquals(app.getString(R.string.is_included) + " | " + app.getString(R.string.enable_log),
                line(1, android.R.id.text2));
        menu(1, REGEX);
        assertEquals("casino###1###2;;;loans###2###2;;;", stored());

        // The delete icon on row 0 removes casino from both the stored string and the list.
        list().getChildAt(0).findViewById(R.id.image_delete).performClick();
        assertEquals("loans###2###2;;;", stored());
        assertEquals(1, list().getCount());
        // After the static state is reset, Config must read the option back from the preference:
        // 2, the pattern type of loans.
        resetStatics();
        assertEquals(2, Config.getInstance(app).mKeywords.keywords.get(0).option);
    }

    @Test
    public void refusesInvalidPatternsAndFreeLogOffAndHidesWithoutSms() throws Exception {
        // Built before open(), so setDefaultSms has not been called yet and only two tabs show.
        BlockingSettings noSms = Robolectric.buildActivity(BlockingSettings.class).setup().get();
        assertEquals(2, find(noSms.getWindow().getDecorView(), TabLayout.class).get(0).getTabCount());
        open();
        add("[abc");
        // "[abc" is not a valid pattern, so switching it to REGEX is refused; LOG_OFF is refused
        // too, since setPro was not called, and row 0 still reads included and enable log.
        menu(0, REGEX);
        menu(0, LOG_OFF);
        assertEquals(app.getString(R.string.is_included) + " | " + app.getString(R.string.enable_log),
                line(0, android.R.id.text2));

        // With the default action set to 2, new keywords are added as patterns, so "(x" fails with
        // a syntax error toast and "^win.*" is stored as ###2###2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("default_text_filter_action", 2).commit();
        add("(x");
        assertEquals(app.getString(R.string.pattern_syntax_error), ShadowToast.getTextOfLatestToast());
        add("^win.*");
        assertEquals("[abc###1###2;;;^win.*###2###2;;;", stored());
        // The default goes back to 1, yet editing the pattern row to "(y" is still checked as a
        // pattern and nothing is stored; the entry's own type decides.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("default_text_filter_action", 1).commit();
        menu(1, EDIT);
        type("(y");
        assertEquals("[abc###1###2;;;^win.*###2###2;;;", stored());
    }
}
