/*
 * Edits blocking settings for one of four targets picked by the "type" extra: a saved blacklist
 * entry at index "POSITION", unknown numbers, private numbers, or an entry passed in from the
 * recent list. onCreate reads the intent and loads the target's stored action and log values into
 * the call ButtonGroup and the log spinner through setAction and setActionLog. The save branch of
 * onClick reads them back through getAction and getActionLog into the entry or into mConf. Saving
 * then starts SendReportService with the entry, or updates or inserts it in mConf.mBlacklist, and
 * then sets a COMMAND result and finishes. onPause calls mConf.updatePreference on every pause.
 */
package com.mivavan.blacklist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.service.SendReportService;
import com.mivavan.blacklist.util.Util;
import com.mivavan.blacklist.view.ButtonGroup;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.dalritro.ad.AdUtil;
import org.dalritro.app.blacklist.R;

public class ContactOptionActivity19 extends BaseActivity implements
        View.OnClickListener {

    Spinner mBlockOption;
    protected Spinner mLogOption;

    /**
     * Match-mode selector whose position is stored as entry.match; an entry with -1 has a fixed
     * mode and keeps the spinner disabled at 0, and mode 4 compiles the number as a regular
     * expression.
     */
    protected Spinner mMatch;
    private TextView mMatchText;

    Button mButtonSave;
    Button mButtonViewLogs;

    TextView mNameView;
    private TextView mNumberView;

    Config mConf;
    /**
     * Set only when the intent action is ACTION_CALL_FROM_RECENT; when it is null, type 4 falls
     * back to default values.
     */
    private BlackListEntry mReceivedEntry;

    /**
     * Index into mConf.mBlacklist.contacts; it is -1 when the extra is absent, which makes every
     * bounds check below fail.
     */
    private int mPosition;

    /**
     * Selects the target: 1 unknown numbers, 2 private numbers, 3 stored blacklist entry, 4 entry
     * from the recent list; onClick reads it again to choose where values are saved.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        hideActionBar();

        setContentView(R.layout.activity_contact_option_v19);

        mConf = Config.getInstance(this);

        Intent i = getIntent();
        String action = i.getAction();
        // The action decides which extra button appears: view logs for a blacklist entry, or
        // dismiss together with the parceled "ENTRY" for a recent call.
        if (action.equalsIgnoreCase("ACTION_CALL_FROM_BLACK_LIST")) {
            View v = findViewById(R.id.btn_view_logs);
            v.setVisibility(View.VISIBLE);
        } else if (action.equalsIgnoreCase("ACTION_CALL_FROM_RECENT")) {
            mReceivedEntry = i.getParcelableExtra("ENTRY");
            View v = findViewById(R.id.btn_dismiss);
            v.setVisibility(View.VISIBLE);
        }

        int type = i
                .getIntExtra("type", 0);
        this.mType = type;

        mPosition = i.getIntExtra("POSITION", -1);

        mBlockOption = (Spinner) findViewById(R.id.spn_block_option);
        mLogOption = (Spinner) findViewById(R.id.spn_log_option);
        // Runs after mLogOption is assigned because it reads that field; the log spinner is
        // disabled while ads are shown.
        setLogOptionEnable();

        mMatch = (Spinner) findViewById(R.id.spn_match_option);
        mMatchText = (TextView) findViewById(R.id.txt_custom_match);

        mButtonSave = (Button) findViewById(R.id.btn_save);
        mButtonViewLogs = (Button) findViewById(R.id.btn_view_logs);

        mNameView = (TextView) findViewById(R.id.txt_name);
        mNumberView = (TextView) findViewById(R.id.txt_number);

        mButtonSave.setOnClickListener(this);
        mButtonViewLogs.setOnClickListener(this);

        if (BlacklistBaseApp.isShowAd(getApplicationContext())) {
            Util.annotatePro(this, R.id.txt_logging);
            Util.annotatePro(this, R.id.txt_custom_match);
        }

        // Defaults for cases that load no stored values: 0 maps through setAction to the
        // turn-off-ringer button and through setActionLog to spinner position 0.
        int blockAction = 0;
        int action_log = 0;
        switch (type) {
            case 3:
                ArrayList<BlackListEntry> contacts = mConf.mBlacklist.contacts;
                // An out-of-range position finishes and returns before setAction runs, so no
                // stored value is shown.
                if (mPosition >= 0 && mPosition < contacts.size()) {
                    BlackListEntry entry = contacts.get(mPosition);
                    blockAction = entry.action;
                    action_log = entry.actionLog;

                    // A match of -1 locks the spinner at position 0; otherwise the stored mode is
                    // shown, and it can be changed only when AdUtil.hasAd() is false.
                    if (entry.match == -1) {
                        mMatch.setEnabled(false);
                        mMatch.setSelection(0);
                    } else {
                        mMatch.setEnabled(!AdUtil.hasAd());
                        mMatch.setSelection(entry.match);
                    }

                    // Entries without a name show the number in the name view and leave the number
                    // line empty.
                    if (entry.isNoName()) {
                        mNameView.setText(entry.number);
                        mNumberView.setText("");
                    } else {
                        mNameView.setText(entry.name);
                        mNumberView.setText(entry.number);
                    }

                    // A spam flag of 1 pre-checks the report box and shows the reason field.
                    if (entry.isSpam == 1) {
                        CheckBox cb = (CheckBox) findViewById(R.id.cb_isSpam);
                        cb.setChecked(true);
                        findViewById(R.id.text_reason).setVisibility(View.VISIBLE);
                    }

                } else {
                    this.finish();
                    return;
                }
                break;
            case 1:
                // Unknown and private numbers have no logs or match mode, so those controls and
                // the spam section are hidden, and values come from the per-category fields of
                // mConf.
                mButtonViewLogs.setVisibility(View.GONE);
                mMatch.setVisibility(View.GONE);
                mMatchText.setVisibility(View.GONE);

                blockAction = mConf.mBlockUnknownNumber;
                action_log = mConf.mLogUnknownNumber;
                mNameView.setText(getString(R.string.unknown_number));
                findViewById(R.id.v_spam).setVisibility(View.GONE);
                break;
            case 2:
                mButtonViewLogs.setVisibility(View.GONE);
                mMatch.setVisibility(View.GONE);
                mMatchText.setVisibility(View.GONE);

                blockAction = mConf.mBlockPrivateNumber;
                action_log = mConf.mLogPrivateNumber;
                mNameView.setText(getString(R.string.private_number));
                findViewById(R.id.v_spam).setVisibility(View.GONE);
                break;
            case 4:
                // With no received entry, only the end-call button is selected, since setAction
                // maps 2 to it.
                if (mReceivedEntry == null) {
                    blockAction = 2;
                    break;
                }

                contacts = mConf.mBlacklist.contacts;
                // If the position names a stored entry, its saved values win; otherwise the
                // received entry's name and number are shown with the end-call default.
                if (mPosition >= 0 && mPosition < contacts.size()) {

                    BlackListEntry entry = contacts.get(mPosition);
                    blockAction = entry.action;
                    action_log = entry.actionLog;

                    if (entry.match == -1) {
                        mMatch.setEnabled(false);
                        mMatch.setSelection(0);
                    } else {
                        mMatch.setEnabled(!AdUtil.hasAd());
                        mMatch.setSelection(entry.match);
                    }

                    if (entry.isNoName()) {
                        mNameView.setText(entry.number);
                        mNumberView.setText("");
                        mNumberView.setVisibility(View.GONE);
                    } else {
                        mNameView.setText(entry.name);
                        mNumberView.setText(entry.number);
                        mNumberView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mReceivedEntry.isNoName()) {
                        mNameView.setText(mReceivedEntry.number);
                        mNumberView.setText("");
                        mNumberView.setVisibility(View.GONE);
                        blockAction = 2;
                    } else {
                        mNameView.setText(mReceivedEntry.name);
                        mNumberView.setText(mReceivedEntry.number);
                        mNumberView.setVisibility(View.VISIBLE);
                        blockAction = 2;
                    }

                }
                break;
            default:
                // finish() only schedules the close; onCreate still runs on through the view setup
                // below.
                finish();
                blockAction = 2;
                break;
        }

        // Looked up after the switch so that setAction below can select a button; the early return
        // in case 3 never reaches this line.
        mCallGroup = (ButtonGroup) findViewById(R.id.buttonGroupCall);

        setAction(blockAction);

        setActionLog(action_log);

        int match = mMatch.getSelectedItemPosition();

        // don't show report number on match mode
        switch (match) {
            case 1:
            case 2:
            case 3:
                findViewById(R.id.v_spam).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one that follows finish() in onClick, so mConf fields
        // changed by saving reach updatePreference.
        mConf.updatePreference();
    }

    protected void setLogOptionEnable() {
        mLogOption.setEnabled(!BlacklistBaseApp.isShowAd(this));
    }

    /**
     * Call-action buttons; null until onCreate assigns it after the type switch, so getAction and
     * setAction depend on onCreate having reached that point.
     */
    private ButtonGroup mCallGroup;

    /**
     * Maps the selected button to a stored action: end call gives 4, turn off ringer gives 3, not
     * block gives 6, and any other selection gives 3. A loaded action of 2 shows end call and is
     * therefore saved back as 4.
     */
    private int getAction() {
        int id = mCallGroup.getSelectedId();
        int action = 3;
        if (id == R.id.btn_endcall) {
            action = 4;
        } else if (id == R.id.btn_turnoff_ringer) {
            action = 3;
        } else if (id == R.id.btn_not_block) {
            action = 6;
        }
        return action;
    }

    /**
     * Spinner position 1 stores 3 and any other position stores 1; setActionLog is the inverse, so
     * a loaded 3 comes back as 3, while a loaded 0 or 1 comes back as 1.
     */
    private int getActionLog() {
        return mLogOption.getSelectedItemPosition() == 1 ? 3
                : 1;
    }

    /**
     * Both 2 and 4 select end call; any value other than 2, 4 and 6 selects turn off ringer.
     */
    private void setAction(int action) {
        if (action == 4 || action == 2) {
            mCallGroup.setSelectedId(R.id.btn_endcall);
        } else if (action == 6) {
            mCallGroup.setSelectedId(R.id.btn_not_block);
        } else {
            mCallGroup.setSelectedId(R.id.btn_turnoff_ringer);
        }
    }

    private void setActionLog(int action_log) {
        if (action_log == 3) {
            mLogOption.setSelection(1);
        } else {
            mLogOption.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        // After setting the result, save falls through into dismiss, so both finish the activity;
        // only an invalid pattern returns early and keeps it open.
        Intent data = new Intent();
        switch (v.getId()) {
            case R.id.btn_save:
                switch (mType) {
                    case 3:
                        ArrayList<BlackListEntry> contacts = mConf.mBlacklist.contacts;
                        // A stale position saves nothing here, but the result is still set and the
                        // activity finishes.
                        if (mPosition >= 0 && mPosition < contacts.size()) {
                            BlackListEntry entry = contacts.get(mPosition);
                            entry.action = getAction();
                            entry.actionLog = getActionLog();
                            // Entries locked at -1 keep that value whatever the spinner shows.
                            if (entry.match != -1)
                                entry.match = mMatch.getSelectedItemPosition();

                            // match mode 4 takes the number as a regular expression
                            if (entry.match == 4) {
                                try {
                                    Pattern.compile(entry.number);
                                } catch (Throwable e) {
                                    Toast.makeText(this, R.string.pattern_invalid,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            CheckBox cb = (CheckBox) findViewById(R.id.cb_isSpam);
                            // A checked box sets reason 10, copies the typed reason and hands the
                            // entry to SendReportService; only an unchecked box clears isSpam and
                            // updates the stored entry here.
                            if (cb.isChecked()) {
                                entry.reasonId = 10;
                                EditText et = (EditText) findViewById(R.id.text_reason);
                                entry.reason = et.getText().toString();

                                Intent intent = new Intent();
                                intent.setClass(this, SendReportService.class);
                                intent.setAction("ACTION_SEND_REPORT");
                                intent.putExtra("ENTRY", entry);
                                startService(intent);
                            } else {
                                entry.isSpam = 0;
                                mConf.mBlacklist.updateBlackListEntry(entry);
                            }
                        }
                        break;
                    case 1:
                        // Types 1 and 2 change mConf fields only; onPause then passes them to
                        // updatePreference.
                        mConf.mBlockUnknownNumber = getAction();
                        mConf.mLogUnknownNumber = getActionLog();
                        break;
                    case 2:
                        mConf.mBlockPrivateNumber = getAction();
                        mConf.mLogPrivateNumber = getActionLog();
                        break;
                    case 4:
                        // Without a received entry there is nothing to save.
                        if (mReceivedEntry == null)
                            break;
                        // isSpam is cleared before the checkbox is read, so a reported entry is
                        // sent with isSpam 0.
                        mReceivedEntry.isSpam = 0;
                        mReceivedEntry.action = getAction();
                        mReceivedEntry.actionLog = getActionLog();
                        if (mReceivedEntry.match != -1)
                            mReceivedEntry.match = mMatch.getSelectedItemPosition();
                        if (mReceivedEntry.match == 4) {
                            try {
                                Pattern.compile(mReceivedEntry.number);
                            } catch (Throwable e) {
                                Toast.makeText(this, R.string.pattern_invalid,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        CheckBox cb = (CheckBox) findViewById(R.id.cb_isSpam);
                        if (cb.isChecked()) {

                            mReceivedEntry.reasonId = 10;
                            EditText et = (EditText) findViewById(R.id.text_reason);
                            mReceivedEntry.reason = et.getText().toString();

                            Intent intent = new Intent();
                            intent.setClass(this, SendReportService.class);
                            intent.setAction("ACTION_SEND_REPORT");
                            intent.putExtra("ENTRY", mReceivedEntry);
                            startService(intent);
                        } else {

                            // A recent entry that is not reported is added with
                            // insertBlackListEntry rather than updated.
                            mConf.mBlacklist.insertBlackListEntry(mReceivedEntry);
                            break;
                        }

                        break;
                    default:
                        break;
                }
                // The caller receives COMMAND 2 with RESULT_OK; no break follows, so control runs
                // into the dismiss case and finishes.
                data.putExtra("COMMAND", 2);
                setResult(RESULT_OK, data);
            case R.id.btn_dismiss:
                finish();
                break;
            case R.id.btn_view_logs:
                ArrayList<BlackListEntry> contacts = mConf.mBlacklist.contacts;
                // Opens ComposeActivity with the stored entry's number and name; nothing happens
                // for an invalid position such as -1.
                if (mPosition >= 0 && mPosition < contacts.size()) {
                    BlackListEntry entry = contacts.get(mPosition);

                    Intent i = new Intent(this, ComposeActivity.class);
                    i.putExtra("NUMBER", entry.number);
                    i.putExtra("NAME", entry.name);
                    startActivity(i);
                }
                break;
            case R.id.btn_advance:
                // Toggles the advanced section, then scrolls to the bottom so that newly shown
                // controls come into view.
                View advanceView = findViewById(R.id.v_advance);
                advanceView.setVisibility(advanceView.getVisibility() == View.GONE ? View.VISIBLE
                        : View.GONE);
                ScrollView sv = (ScrollView) findViewById(R.id.sv_content);
                sv.fullScroll(View.FOCUS_DOWN);
                break;
            case R.id.cb_isSpam:
                // Toggles the reason field along with the spam checkbox.
                View reasonView = findViewById(R.id.text_reason);
                reasonView.setVisibility(reasonView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }

    }

}
