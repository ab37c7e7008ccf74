/*
 * Edits how one caller is handled. onCreate reads the intent's type (1 unknown number, 2 private
 * number, 3 an existing blacklist entry at POSITION, 4 an entry passed in as a parcel) and fills
 * the call and SMS button groups and the log and match spinners from Config or the entry. On save,
 * onClick turns the two button selections back into a stored action code through getAction, the
 * inverse of setBlockOption, and then writes Config fields, updates or inserts the entry, or sends
 * it to SendReportService. onPause calls Config.updatePreference every time.
 */
package com.mivavan.blacklist.activity;

import android.app.Activity;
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

public class ContactOptionActivity extends BaseActivity implements View.OnClickListener {

	protected Spinner mMatch;
	protected Spinner mLogOption;
	
	Button mButtonSave;
	Button mButtonViewLogs;
	
	TextView mNameView;
	private TextView mNumberView;
	
	private ButtonGroup mCallGroup;
	private ButtonGroup mSMSGroup;
	
	Config mConf;
	
	/**
	 * Screen mode from the "type" extra; onCreate finishes the activity for any value other than 1
	 * to 4.
	 */
	private int mType;
	private int mPosition;
	private TextView mMatchText;
	/**
	 * Set only when the intent action is ACTION_CALL_FROM_RECENT; type 4 saves nothing without it.
	 */
	private BlackListEntry mReceivedEntry;
	
	/**
	 * Maps the pair of selected buttons to a stored action code from 1 to 6, the inverse of
	 * setBlockOption(code - 1). End call with SMS blocked gives command 1 and returns 2. A pair
	 * not listed below, such as ringer off with SMS blocked, leaves command 0 and returns 1, which
	 * setBlockOption(0) shows as exactly that pair.
	 */
	private int getAction() {
		int command = 0;
		
		int checkedCall = mCallGroup.getSelectedId();
		int checkedSms = mSMSGroup.getSelectedId();
		if(checkedCall == R.id.btn_endcall && checkedSms == R.id.btn_blockSMS) {
			command = 1;
		}
		else if(checkedCall == R.id.btn_turnoff_ringer && checkedSms == R.id.btn_not_block_sms) {
			command = 2;
		}
		else if(checkedCall == R.id.btn_endcall && checkedSms == R.id.btn_not_block_sms) {
			command = 3;
		}
		else if(checkedCall == R.id.btn_not_block && checkedSms == R.id.btn_blockSMS) {
			command = 4;
		}
		else if(checkedCall == R.id.btn_not_block && checkedSms == R.id.btn_not_block_sms) {
			command = 5;
		}
		
		// stored action codes start at 1
		return command + 1;
	}
	
	/**
	 * Takes a stored action code minus one, from 0 to 5; a value outside that range leaves both
	 * groups as the layout set them.
	 */
	private void setBlockOption(int option) {
		switch (option) {
		case 0:
			mCallGroup.setSelectedId(R.id.btn_turnoff_ringer);
			mSMSGroup.setSelectedId(R.id.btn_blockSMS);
			break;
		case 1:
			mCallGroup.setSelectedId(R.id.btn_endcall);
			mSMSGroup.setSelectedId(R.id.btn_blockSMS);
			break;
		case 2:
			mCallGroup.setSelectedId(R.id.btn_turnoff_ringer);
			mSMSGroup.setSelectedId(R.id.btn_not_block_sms);
			break;
		case 3:
			mCallGroup.setSelectedId(R.id.btn_endcall);
			mSMSGroup.setSelectedId(R.id.btn_not_block_sms);
			break;
		case 4:
			mCallGroup.setSelectedId(R.id.btn_not_block);
			mSMSGroup.setSelectedId(R.id.btn_blockSMS);
			break;
		case 5:
			mCallGroup.setSelectedId(R.id.btn_not_block);
			mSMSGroup.setSelectedId(R.id.btn_not_block_sms);
			break;
		}
	}


	/**
	 * Save writes the current choices according to mType, sets RESULT_OK with COMMAND 2, and then
	 * drops to finish() below, as Dismiss does. View logs, advanced, the spam checkbox and any
	 * other view return and keep the screen open.
	 */
	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		if(v.getId() == R.id.btn_save) {
			switch (mType) {
			case 1:
				mConf.mBlockUnknownNumber = getAction();
				mConf.mLogUnknownNumber = mLogOption.getSelectedItemPosition();
				break;
				
			case 2:
				mConf.mBlockPrivateNumber = getAction();
				mConf.mLogPrivateNumber = mLogOption.getSelectedItemPosition();
				break;
				
			case 3:
				ArrayList<BlackListEntry> list = mConf.mBlacklist.contacts;
				if(mPosition >=0 && mPosition < list.size()) {
					BlackListEntry entry = list.get(mPosition);
					entry.action = getAction();
					entry.actionLog = mLogOption.getSelectedItemPosition();
					// An entry stored with match -1 keeps that value, matching the disabled
					// spinner onCreate shows for it.
					if(entry.match != -1) {
						entry.match = mMatch.getSelectedItemPosition();
					}

					// Match mode 4 treats the number as a regular expression. If the pattern fails
					// to compile, a toast is shown and the method returns before setting a result
					// or finishing, so the user can correct it.
					if(entry.match == 4) {
						try {
							Pattern.compile(entry.number); // throws on an invalid pattern
						} catch (Throwable e) {
							Toast.makeText(this, R.string.pattern_invalid, Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// A spam-marked entry goes whole to SendReportService with reason id 10 and
					// the typed reason. Only an unmarked entry is saved to the blacklist directly
					// here, with isSpam cleared.
					if(((CheckBox) findViewById(R.id.cb_isSpam)).isChecked()) {
						entry.reasonId = 10;

						EditText text = (EditText) findViewById(R.id.text_reason);
						entry.reason = text.getText().toString();

						Intent sendReport = new Intent();
						sendReport.setClass(this, SendReportService.class);
						sendReport.setAction("ACTION_SEND_REPORT");
						sendReport.putExtra("ENTRY", entry);
						this.startService(sendReport);
					} else {
						entry.isSpam = 0;

						mConf.mBlacklist.updateBlackListEntry(entry);
					}
				}
				break;
			case 4:
				// Without a received entry there is nothing to save.
				if(mReceivedEntry == null) {
					break;
				}
				mReceivedEntry.isSpam = 0;
				mReceivedEntry.action = getAction();
				mReceivedEntry.actionLog = mLogOption.getSelectedItemPosition();
				if(mReceivedEntry.match != -1) {
					mReceivedEntry.match = mMatch.getSelectedItemPosition();
				}

				if(mReceivedEntry.match == 4) {
					try {
						Pattern.compile(mReceivedEntry.number); // throws on an invalid pattern
					} catch (Throwable e) {
						Toast.makeText(this, R.string.pattern_invalid, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if(((CheckBox) findViewById(R.id.cb_isSpam)).isChecked()) {
					mReceivedEntry.reasonId = 10;

					EditText text = (EditText) findViewById(R.id.text_reason);
					mReceivedEntry.reason = text.getText().toString();

					Intent sendReport = new Intent();
					sendReport.setClass(this, SendReportService.class);
					sendReport.setAction("ACTION_SEND_REPORT");
					sendReport.putExtra("ENTRY", mReceivedEntry);
					this.startService(sendReport);
				} else {
					// The received entry is inserted rather than updated, since it arrives in the
					// intent instead of coming from the list.
					mConf.mBlacklist.insertBlackListEntry(mReceivedEntry);
				}
				break;
			}

			// This is set for every save, even when the chosen branch wrote nothing, as with a
			// missing entry or an out-of-range position.
			result.putExtra("COMMAND", 2);
			setResult(Activity.RESULT_OK, result);
		}
		else if(v.getId() == R.id.btn_view_logs) {
			ArrayList<BlackListEntry> list = mConf.mBlacklist.contacts;
			// Opens ComposeActivity with the entry's number and name; an out-of-range position
			// does nothing.
			if(mPosition >=0 && mPosition < list.size()) {
				BlackListEntry entry = list.get(mPosition);
				Intent intent = new Intent(this, ComposeActivity.class);
				intent.putExtra("NUMBER", entry.number);
				intent.putExtra("NAME", entry.name);
				
				startActivity(intent);
			}
			return;
		}
		else if(v.getId() == R.id.btn_advance) {
			View panel = findViewById(R.id.v_advance);
			if(panel.getVisibility() == View.GONE) {
				panel.setVisibility(View.VISIBLE);
			} else {
				panel.setVisibility(View.GONE);
			}

			((ScrollView) findViewById(R.id.sv_content)).fullScroll(ScrollView.FOCUS_DOWN);
			return;
		}
		else if(v.getId() == R.id.cb_isSpam) {
			View panel = findViewById(R.id.text_reason);
			if(panel.getVisibility() == View.GONE) {
				panel.setVisibility(View.VISIBLE);
			} else {
				panel.setVisibility(View.GONE);
			}
			return;
		}
		else if(v.getId() != R.id.btn_dismiss) {
			return;
		}
		finish();
	}


	@Override
	protected void onCreate(Bundle icicle) {
		// Requested before super.onCreate and setContentView, since Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		hideActionBar();
		setContentView(R.layout.activity_contact_option);
		
		mConf = Config.getInstance(this);

		Intent intent = getIntent();
		String action = intent.getAction();
		// Only blacklist launches show the view-logs button, and only recent-call launches carry
		// an entry and show dismiss.
		if(action.equalsIgnoreCase("ACTION_CALL_FROM_BLACK_LIST")) {
			findViewById(R.id.btn_view_logs).setVisibility(View.VISIBLE);
		} else if(action.equalsIgnoreCase("ACTION_CALL_FROM_RECENT")){
			mReceivedEntry = intent.getParcelableExtra("ENTRY");
			findViewById(R.id.btn_dismiss).setVisibility(View.VISIBLE);
		}

		
		mType = intent.getIntExtra("type", 0);
		mPosition = intent.getIntExtra("POSITION", -1);
		
		mLogOption = (Spinner) findViewById(R.id.spn_log_option);
		// The log option is locked while ads are shown, the same check that adds the pro
		// annotations below.
		setLogOptionEnable();

		mMatch = (Spinner) findViewById(R.id.spn_match_option);
		mMatchText = (TextView) findViewById(R.id.txt_custom_match);
		
		mButtonSave = (Button) findViewById(R.id.btn_save);
		mButtonViewLogs = (Button) findViewById(R.id.btn_view_logs);
		
		mNameView = (TextView) findViewById(R.id.txt_name);
		mNumberView = (TextView) findViewById(R.id.txt_number);
		
		mButtonSave.setOnClickListener(this);
		mButtonViewLogs.setOnClickListener(this);
		
		if(BlacklistBaseApp.isShowAd(getApplicationContext())) {
			Util.annotatePro(this, R.id.txt_logging);
			Util.annotatePro(this, R.id.txt_custom_match);
		}

		// Defaults for when the type supplies none, as with type 4 without an entry: stored action
		// 2 becomes setBlockOption(1), which is end call with SMS blocked, and log option 0.
		int blockOption = 2;
		int logOption = 0;
		
		switch (mType) {
		case 1:
			mButtonViewLogs.setVisibility(View.GONE);
			
			mMatch.setVisibility(View.GONE);
			mMatchText.setVisibility(View.GONE);
			
			blockOption = mConf.mBlockUnknownNumber;
			logOption = mConf.mLogUnknownNumber;
			
			mNameView.setText(getString(R.string.unknown_number));
			
			findViewById(R.id.v_spam).setVisibility(View.GONE);
			break;
			
		case 2:
			mButtonViewLogs.setVisibility(View.GONE);
			
			mMatch.setVisibility(View.GONE);
			mMatchText.setVisibility(View.GONE);
			
			blockOption = mConf.mBlockPrivateNumber;
			logOption = mConf.mLogPrivateNumber;
			
			mNameView.setText(getString(R.string.private_number));
			
			findViewById(R.id.v_spam).setVisibility(View.GONE);
			break;
			
		case 3:
			ArrayList<BlackListEntry> list = mConf.mBlacklist.contacts;
			// An invalid position finishes at once; the return skips the group setup below.
			if(mPosition >=0 && mPosition < list.size()) {
				BlackListEntry entry = list.get(mPosition);
				blockOption = entry.action;
				logOption = entry.actionLog;
				
				if(entry.match == -1) {
					mMatch.setEnabled(false);
					mMatch.setSelection(0);
				} else {
					// The match spinner is editable only when AdUtil reports no ads.
					mMatch.setEnabled(!AdUtil.hasAd());
					mMatch.setSelection(entry.match);
				}
				
				if(entry.isNoName()) {
					mNameView.setText(entry.number);
					mNumberView.setText("");
					mNumberView.setVisibility(View.GONE);
				}
				else {
					mNameView.setText(entry.name);
					mNumberView.setText(entry.number);
					mNumberView.setVisibility(View.VISIBLE);
				}

				if(entry.isSpam == 1) {
					((CheckBox) findViewById(R.id.cb_isSpam)).setChecked(true);
					findViewById(R.id.text_reason).setVisibility(View.VISIBLE);
				}
			}
			else {
				finish();
				return;
			}
			break;

		case 4:
			if(mReceivedEntry == null) {
				break;
			}

			// When the received entry also has a valid list position, the stored entry's options
			// and names are shown. Otherwise only the received entry's name and number are shown,
			// and the defaults above apply.
			ArrayList<BlackListEntry> list1 = mConf.mBlacklist.contacts;
			if(mPosition >=0 && mPosition < list1.size()) {
				BlackListEntry entry = list1.get(mPosition);
				blockOption = entry.action;
				logOption = entry.actionLog;
				
				if(entry.match == -1) {
					mMatch.setEnabled(false);
					mMatch.setSelection(0);
				} else {
					mMatch.setEnabled(!AdUtil.hasAd());
					mMatch.setSelection(entry.match);
				}
				
				if(entry.isNoName()) {
					mNameView.setText(entry.number);
					mNumberView.setText("");
					mNumberView.setVisibility(View.GONE);
				}
				else {
					mNameView.setText(entry.name);
					mNumberView.setText(entry.number);
					mNumberView.setVisibility(View.VISIBLE);	
				}
			}
			else if(mReceivedEntry.isNoName()) {
				mNameView.setText(mReceivedEntry.number);
				mNumberView.setText("");
				mNumberView.setVisibility(View.GONE);
			}
			else {
				mNameView.setText(mReceivedEntry.name);
				mNumberView.setText(mReceivedEntry.number);
				mNumberView.setVisibility(View.VISIBLE);
			}
			break;

		default:
			// Unknown types finish, but onCreate still runs to the end and fills the button
			// groups.
			finish();
			break;
		}
		
		mCallGroup = (ButtonGroup) findViewById(R.id.buttonGroupCall);
		mSMSGroup = (ButtonGroup) findViewById(R.id.buttonGroupSMS);
		setBlockOption(blockOption - 1);
		mLogOption.setSelection(logOption);

		// Match options 1 to 3 hide the spam panel; types 1 and 2 have already hidden it above.
		int matchOption = mMatch.getSelectedItemPosition();
		switch (matchOption) {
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

		// Runs on every pause; types 1 and 2 save only by setting mConf fields, which this call
		// then hands to Config.
		mConf.updatePreference();
	}

	protected void setLogOptionEnable() {
		mLogOption.setEnabled(!BlacklistBaseApp.isShowAd(this));
	}
}
