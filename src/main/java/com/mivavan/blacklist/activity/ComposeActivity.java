/*
 * Shows the stored blocked entries for one phone number as a conversation list, and lets the user
 * send a new SMS to that number. onCreate reads the NAME and NUMBER extras and sets up the views,
 * then loadConfig opens an ascending cursor of matching rows and starts LoadDataTask, which reads
 * up to 20 rows backwards from mCurrentCursorPosition and prepends them. Each pull-to-refresh
 * loads the next older page until the cursor runs out. Context-menu and item clicks act on
 * mSelectedPostition to copy, forward or delete an entry. send runs SendTask, which sends through
 * SendSMSUtil and then records and appends the sent message; copy, forward, call, sms and send
 * show Util.showProDialog instead when BlacklistBaseApp.isShowAd is true.
 */
package com.mivavan.blacklist.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.telephony.PhoneNumberUtils;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.adapter.ComposeAdapter;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.db.DbUtil;
import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.blacklist.util.BitmapUtil;
import com.mivavan.blacklist.util.SendSMSUtil;
import com.mivavan.blacklist.util.TimeUtils;
import com.mivavan.blacklist.util.Util;
import com.mivavan.blacklist.view.PullToRefreshListView;
import com.mivavan.util.AsyncTaskCompat;

import java.util.ArrayList;

import org.dalritro.app.blacklist.R;

public class ComposeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String mName;
    private String mNumber;
    private ArrayList<LogEntry> mListData;
    private ComposeAdapter mAdapter;
    /**
     * Index into mListData of the entry a menu action applies to; -1 means no entry is selected.
     * It is set by onContextItemSelected and onItemClick.
     */
    int mSelectedPostition = -1;

    public int recent_numberItems = 3;

    private DbHelper mHelper;
    private Cursor mCursor;

    /**
     * Cursor index of the newest row not yet loaded. It starts at count minus one, drops by one
     * for each row read, and below zero means every row has been loaded.
     */
    private int mCurrentCursorPosition = -1;
    ContentValues values = new ContentValues();

    private PullToRefreshListView mListView;
    private EditText txtMessage;
    private Button btnSend;
    private SendSMSUtil smsutil;

    public int sentCount = 0;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_compose_command, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Without adapter menu info there is no row to act on, so the item is reported as not
        // handled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null) {
            return false;
        }
        // The offset of one maps the list view's position to an index in mListData: position 3
        // selects mListData.get(2), and position 0 yields -1, which the copy and forward handlers
        // treat as no selection.
        mSelectedPostition = info.position - 1;

        int itemId = item.getItemId();
        if (itemId == R.id.menu_compose_copy) {
            if (!BlacklistBaseApp.isShowAd(this))
                onCopyMessage(mSelectedPostition);
            else {
                Util.showProDialog(this);
            }
        } else if (itemId == R.id.menu_compose_forward) {
            if (!BlacklistBaseApp.isShowAd(this))
                onForwardMessage(mSelectedPostition);
            else {
                Util.showProDialog(this);
            }
        } else if (itemId == R.id.menu_compose_delete) {
            onDeleteMessage(mSelectedPostition);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Opens the messaging app with the entry's body prefilled and no recipient. The guard reads
     * mSelectedPostition, which equals position when called from onContextItemSelected.
     */
    private void onForwardMessage(int position) {
        if (mSelectedPostition != -1) {
            LogEntry logEntry = mListData.get(position);
            if (logEntry != null && !TextUtils.isEmpty(logEntry.mBody)) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", logEntry.mBody);
                sendIntent.setType("vnd.android-dir/mms-sms");
                this.startActivity(sendIntent);
            }
        }
    }

    /**
     * Puts the entry body on the clipboard through the legacy text ClipboardManager and confirms
     * with a toast; an empty body does nothing.
     */
    private void onCopyMessage(int position) {
        if (mSelectedPostition != -1) {
            LogEntry logEntry = mListData.get(position);
            if (logEntry != null && !TextUtils.isEmpty(logEntry.mBody)) {
                ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipBoard.setText(logEntry.mBody);
                Toast.makeText(this, R.string.copy_message_done, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletion happens only after the user confirms. The entry is removed from the list and from
     * the database by its id, and RESULT_OK tells the caller that stored logs changed.
     */
    private void onDeleteMessage(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_logs).setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (position != -1) {
                            LogEntry logEntry = mListData.remove(position);
                            if (logEntry != null) {
                                mHelper.deleteLog(logEntry.mId);
                                mAdapter.notifyDataSetChanged();
                                setResult(RESULT_OK);
                            }
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Views must be bound and the extras read before loadConfig, because loadConfig needs
     * mListView and mNumber. The title is chosen after loadConfig, which may have replaced a null
     * number with an empty string.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsutil = new SendSMSUtil(this);
        setContentView(R.layout.compose_activity);
        ActionBar actionBar = getSupportActionBar();

        mHelper = DbHelper.getInstance(this);

        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        txtMessage = (EditText) findViewById(R.id.txtMessage);

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setOnRefreshListener(mRefreshListener);

        registerForContextMenu(mListView);
        mListView.setOnItemClickListener(this);

        // Restores an unsent draft saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            txtMessage.setText(savedInstanceState.getString("message"));
        }

        mName = getIntent().getStringExtra("NAME");
        mNumber = getIntent().getStringExtra("NUMBER");

        // Each edit of the message field calls setMessageCharCount.
        txtMessage.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                setMessageCharCount();
            }
        });

        loadConfig();

        // Without a usable name, the formatted number is the title: a name of "null" with number
        // 5551234 shows the formatted 5551234. Without a number, the title is the private-number
        // string and the send area is hidden, since nothing can be sent there.
        if (TextUtils.isEmpty(mName) || "null".equalsIgnoreCase(mName) || mName.equals(mNumber)
                || TextUtils.isEmpty(mNumber)) {
            if (TextUtils.isEmpty(mNumber)) {
                actionBar.setTitle(R.string.private_number);
                findViewById(R.id.send_message_view).setVisibility(View.GONE);
            } else
                actionBar.setTitle(PhoneNumberUtils.formatNumber(mNumber));
        } else {
            actionBar.setTitle(mName);
            actionBar.setSubtitle(PhoneNumberUtils.formatNumber(mNumber));
        }

        // Uses the contact photo as the action bar icon when one is found for the number, else a
        // default head.
        Bitmap bitmap = BitmapUtil.loadContactPhoto(this, mNumber);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            actionBar.setIcon(drawable);
        } else
            actionBar.setIcon(R.drawable.default_head);
    }

    /**
     * Replaces the list and adapter, so a second call discards every entry loaded so far.
     */
    public void loadConfig() {
        mListData = new ArrayList<LogEntry>();
        mAdapter = new ComposeAdapter(this, mListData);
        mListView.setAdapter(mAdapter);

        // A null or empty number becomes "" so that later isEmpty checks treat it as private. Such
        // rows are stored with an empty or NULL mnumber, so both are matched.
        if (TextUtils.isEmpty(mNumber)) {
            mNumber = "";
            mCursor = mHelper.getBlockedCursor("mnumber = '' OR mnumber ISNULL ", null, " ASC ");
        } else
            mCursor = mHelper.getBlockedCursor("mnumber = ?",
                    new String[] { mNumber }, " ASC ");

        if (mCursor != null) {
            // Paging starts at the last, newest row: with 45 rows, the position is 44 and the
            // first load reads rows 44 down to 25.
            mCurrentCursorPosition = mCursor.getCount() - 1;
            new LoadDataTask().executeParalel();
        }
    }

    /**
     * Starts another page load only while the cursor is open and the position is above zero;
     * otherwise it just ends the refresh animation.
     */
    private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (mCursor != null && mCurrentCursorPosition > 0) {
                new LoadDataTask().execute();
            } else {
                mListView.onRefreshComplete();
            }
        }
    };

    /**
     * Runs on LoadDataTask's background thread. It walks the cursor backwards from
     * mCurrentCursorPosition, reading columns id, body, number, created and type in that order.
     * Each row is inserted at index 0 so the page stays oldest-first, and it stops after 20 rows
     * or when moveToPrevious passes the first row.
     */
    public ArrayList<LogEntry> getUpdateListDisplay() {
        ArrayList<LogEntry> arr = new ArrayList<LogEntry>();
        try {
            mCursor.moveToPosition(mCurrentCursorPosition);
            int i = 0;
            do {
                try {
                    LogEntry logEntry = new LogEntry();
                    logEntry.mId = mCursor.getString(0);
                    logEntry.mBody = mCursor.getString(1);
                    logEntry.mNumber = mCursor.getString(2);

                    // The sender name is resolved per row from the number, not read from the
                    // cursor.
                    logEntry.mName = DbUtil.getSenderName(this, logEntry.mNumber);
                    logEntry.mCreated = mCursor.getLong(3);
                    logEntry.mType = mCursor.getInt(4);

                    arr.add(0, logEntry);
                    i++;
                    mCurrentCursorPosition--;
                } catch (Exception e) {
                }
            } while (mCursor.moveToPrevious() && i < 20);

            // Once every row is read, the cursor is closed and pull-to-refresh is turned off, so
            // no later load touches the closed cursor.
            if (mCurrentCursorPosition < 0) {
                mCursor.close();
                mListView.setPullToRefreshEnable(false);
            }

        } catch (Exception e) {
        }

        // Any failure, including a null cursor, returns the rows gathered so far, which may be
        // none.
        return arr;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_compose, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the screen; call and sms are gated like the other actions.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_action_call) {
            if (!BlacklistBaseApp.isShowAd(this))
                callNumber(mNumber);
            else {
                Util.showProDialog(this);
            }
        } else if (itemId == R.id.menu_action_sms) {
            if (!BlacklistBaseApp.isShowAd(this))
                smsNumber(mNumber);
            else {
                Util.showProDialog(this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ACTION_CALL places the call directly. Any exception, such as a SecurityException when the
     * call permission is missing, becomes a toast instead of a crash.
     */
    private void callNumber(String number) {
        try {
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
                    + number));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Failed to invoke call", Toast.LENGTH_SHORT).show();
        }
    }

    private void smsNumber(String number) {
        try {
            // setType clears the tel: data set by the constructor, so the recipient reaches the
            // messaging app only through the address extra.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
            sendIntent.putExtra("sms_body", "");
            sendIntent.putExtra("address", number);
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Failed to invoke sms service", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the draft text along with the name and number; onCreate restores only the draft and
     * reads name and number from the launching intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", txtMessage.getText().toString());
        outState.putString("NAME", mName);
        outState.putString("NUMBER", mNumber);
    }

    @Override
    protected void onDestroy() {
        // The cursor may already be closed by getUpdateListDisplay once all rows were read.
        if (mCursor != null)
            mCursor.close();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses position directly as an index into mListData. Call-log entries go straight to
        // delete confirmation, and messages open the context menu.
        if (mListData != null && position >= 0 && position < mListData.size()) {
            LogEntry item = mListData.get(position);
            if (item.isCallLog()) {
                onDeleteMessage(position);
            } else {
                mSelectedPostition = position;
                mListView.showContextMenuForChild(view);
            }
        }
    }

    /**
     * Loads one page via getUpdateListDisplay off the UI thread, then prepends it on the UI
     * thread.
     */
    private class LoadDataTask extends AsyncTaskCompat<Void, Void, ArrayList<LogEntry>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<LogEntry> doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            return getUpdateListDisplay();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(ArrayList<LogEntry> results) {
            super.onPostExecute(results);
            // lastSize is measured before the new page is added, so the scroll position can be
            // restored after it.
            boolean isFirstLoaded = mListData.size() == 0;
            final int lastSize = mListView.getCount() - 1;

            mListData.addAll(0, results);
            mAdapter.notifyDataSetChanged();

            // For older pages, transcript mode is turned off so the list does not jump to the
            // bottom. The selection is then moved so the rows the user was looking at stay in
            // view. Example: a list count of 21 gives lastSize 20, the adapter grows to 40, and
            // with 5 rows fully visible the position is 40 - 20 - 5 = 15.
            if (!isFirstLoaded) {
                mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // Posting defers the calculation until the list has laid out the new data.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        int position = mAdapter.getCount() - lastSize
                                - mListView.getNumberFullVisibleItem();
                        if (position < 0)
                            position = 0;

                        mListView.setSelection(position);
                    }
                });
            }
            // Always ends the refresh animation, including on the first load.
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend) {
            if (BlacklistBaseApp.isShowAd(this))
                Util.showProDialog(this);
            else
                send();
        }
    }

    /**
     * A private, empty number cannot receive SMS, and empty text is rejected. The keyboard is
     * hidden before sending starts.
     */
    private void send()

    {
        if (TextUtils.isEmpty(mNumber)) {
            Toast.makeText(getApplicationContext(), R.string.private_number_send_error,
                    Toast.LENGTH_LONG).show();
            return;
        }
        String txt = txtMessage.getText().toString();

        if (TextUtils.isEmpty(txt)) {
            Toast.makeText(getApplicationContext(), R.string.please_enter_message,
                    Toast.LENGTH_LONG).show();
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        new SendTask().executeParalel(txt);
    }

    /**
     * onPreExecute runs on the UI thread and disables the send button so a message cannot be sent
     * twice at once. doInBackground sends and keeps the text in message for onPostExecute, which
     * re-enables the button, stores a history entry, clears the draft and appends the entry at the
     * bottom of the list.
     */
    private class SendTask extends AsyncTaskCompat<String, Integer, Void>

    {
        private String message;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            btnSend.setEnabled(true);

            LogEntry entry = new LogEntry();
            entry.mBody = message;
            entry.mCreated = TimeUtils.getTime();
            entry.mNumber = mNumber;
            entry.mName = mName;
            entry.mType = 3;
            mHelper.addHistory(entry);

            txtMessage.setText("");
            mListData.add(entry);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(ComposeActivity.this, "Message is submitted",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            sentCount = 0;

            // Long texts are split into several parts, and no delivery reports are requested.
            smsutil.setDeliveryReport(false);
            smsutil.setSplitLongSMS(true);
            btnSend.setEnabled(false);
        }

        @Override
        protected Void doInBackground(String... params) {
            message = params[0];
            smsutil.send(mNumber, message);
            return null;
        }
    }

    /**
     * Called after every edit of the message field; with an empty body here, typing has no further
     * effect unless a subclass overrides it.
     */
    protected void setMessageCharCount() {
    }

}
