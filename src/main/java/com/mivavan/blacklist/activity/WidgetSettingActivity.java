package com.mivavan.blacklist.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.util.WidgetUtil;

import org.dalritro.app.blacklist.R;

/**
 * Picks the blocking mode the widgets show and apply. The static part is the mode picker that the
 * main screen uses too.
 */
public class WidgetSettingActivity extends AppCompatActivity {

    /**
     * Mode codes in the order of the picker's entries: off, blacklist, all but exceptions, all
     * (the codes BootReceiver and BlacklistToggleWidget use).
     */
    public static final int[] MODES = {0, 5, 3, 2};

    /**
     * Reads the mode from the flags the way BlacklistToggleWidget does.
     */
    public static int getMode(Config conf) {
        if (!conf.mEnable) return 0;
        if (!conf.mIsBlockAll) return 5;
        return conf.mIsExcludeException ? 3 : 2;
    }

    /**
     * Sets the flags of the mode, stores them and redraws the widgets and the notification icon.
     */
    public static void setMode(Context context, int mode) {
        Config conf = Config.getInstance(context);
        conf.mEnable = mode != 0;
        conf.mIsBlockAll = mode == 3 || mode == 2;
        conf.mIsExcludeException = mode == 5 || mode == 3;
        conf.updatePrivacy();
        WidgetUtil.updatePrivacy(context);
    }

    public static int indexOf(int mode) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == mode) return i;
        }
        return 0;
    }

    /**
     * Fills the spinner with the four modes, selects the current one and applies the mode the user
     * picks. onChanged (may be null) runs after a new mode has been applied.
     */
    public static void bindModePicker(final Spinner spinner, final Runnable onChanged) {
        final Context context = spinner.getContext();
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.main_block_modes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        refreshModePicker(spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the selection made by refreshModePicker: only a mode
                // other than the current one is applied.
                int mode = MODES[position];
                if (mode == getMode(Config.getInstance(context))) return;
                setMode(context, mode);
                if (onChanged != null) onChanged.run();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Selects the mode Config currently holds.
     */
    public static void refreshModePicker(Spinner spinner) {
        spinner.setSelection(indexOf(getMode(Config.getInstance(spinner.getContext()))), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        setTitle(R.string.main_widget_setting_title);
        bindModePicker((Spinner) findViewById(R.id.mode_picker), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
