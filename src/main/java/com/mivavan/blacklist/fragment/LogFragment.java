/*
 * Shows a paged list of stored call and SMS log entries, read from the app database through a
 * grouped cursor 20 rows at a time. loadData resets the list and opens a fresh cursor in a
 * background task. LoadDataTask, started once after that and then by the list's load-more
 * listener, pulls each page through getUpdateListDisplay and appends it to mData, which LogAdapter
 * holds by reference. Rows can be called, messaged, opened, restored or deleted. A support action
 * mode switches the adapter into multi-selection for bulk restore or delete. mCursor and
 * mCurrentCursorPosition are the paging state shared by loadData, the tasks and the listener.
 */
package com.mivavan.blacklist.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.activity.ComposeActivity;
import com.mivavan.blacklist.adapter.ArrayAdapter;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.db.DbUtil;
import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.blacklist.util.ContactImageLoader;
import com.mivavan.blacklist.util.PhoneUtils;
import com.mivavan.blacklist.util.Util;
import com.mivavan.blacklist.view.LoadMoreListView;
import com.mivavan.util.AsyncTaskCompat;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.ArrayList;

import org.dalritro.app.blacklist.R;

public class LogFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Loaded entries. The adapter keeps this same list object, so when loadData swaps in a new
	 * list, the background load builds a new adapter over it.
	 */
	protected ArrayList<LogEntry> mData;

	private LoadMoreListView mListView;
	protected LogAdapter mAdapter;
	private DbHelper mDb;
	private Cursor mCursor;
	/**
	 * Reference time taken once in onCreateView and passed to each entry's format call when a row
	 * is bound. A reload does not refresh it.
	 */
	private long mNow;

	private ActionMode mActionMode;

	private View mProgressLoading, mTextEmpty;
	private ContactImageLoader mContactImgLoader;
	/**
	 * Index of the next unread cursor row. It equals getCount once every row has been read, and
	 * onLoadMore uses that as its end test.
	 */
	private int mCurrentCursorPosition = 0;

	private FragmentActivity mContext;

	/**
	 * A failure to start the call, such as no handler or a missing call permission, is caught and
	 * reported with a toast.
	 */
	private void callNumber(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + number));
			this.startActivity(callIntent);
		} catch (Exception ex) {
            Toast.makeText(mContext, "Failed to invoke call", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for confirmation first. On yes it removes the row from the list and deletes every
	 * stored log with the entry's number, not only this row. Errors are swallowed.
	 */
	private void deleteLog(final LogEntry entry) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.confirme_delete_log)
				.setTitle(R.string.delete_logs)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									mData.remove(entry);
									mDb.deleteLogsByNumner(entry.mNumber);
									mAdapter.notifyDataSetChanged();
								} catch (Throwable e) {
								}
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void disableLoggingAdapterMultiSelection() {
		if (mAdapter != null) {
			mAdapter.setMultiSelection(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Resets paging state: a new empty list, position 0, and the old cursor closed before a new
	 * one can replace it.
	 */
	private void loadData(boolean updateUI) {

		mData = new ArrayList<LogEntry>();
		mCurrentCursorPosition = 0;
		DbHelper.tryCloseCursor(mCursor);

		// With updateUI true the data is reloaded from the database. Otherwise the existing
		// adapter is reattached and refreshed.
		if ((updateUI) || (mData == null)) {
			try {

				AsyncTaskCompat<Void, Void, Void> task = new AsyncTaskCompat<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {
						mProgressLoading.setVisibility(View.VISIBLE);
						mTextEmpty.setVisibility(View.GONE);
						mAdapter = new LogAdapter(mContext, mData);
						mListView.setAdapter(mAdapter);
					}

					protected Void doInBackground(Void... params) {
						// The grouped log query runs off the UI thread, and its cursor becomes the
						// source for every later page.
						mCursor = mDb.getLogGroupCursor(null, null);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						try {
							mProgressLoading.setVisibility(View.GONE);
							mTextEmpty.setVisibility(View.VISIBLE);
							if (mCursor != null) {
								// The first page is read only when the query returned a cursor.
								// Later pages come from the load-more listener.
								new LoadDataTask().executeParalel();
							}
						} catch (Throwable e) {
						}
					}
				};
				
				task.executeParalel();
				
			} catch (Throwable e) {
			}

		} else {

			try {
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Reached from the action mode. It does nothing on an empty list and shows a toast when no row
	 * is checked. On confirmation it deletes the checked rows and closes the action mode.
	 */
	private void onClearLogs() {

		if (mData.size() == 0) {
			return;
		}

		if (!mAdapter.hasSelectedItem()) {
			Toast.makeText(mContext, R.string.no_item_selected,
					Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.confirme_delete_all_logs)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								deleteSelectedLogs();

								stopLoggingMultiSelectionMode();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Uses the same guards as onClearLogs. addActionCount(5) runs once per confirmed restore,
	 * whereas deleteSelectedLogs adds 5 for each deleted entry.
	 */
	private void onRestoreAllLogs() {

		if (mData.size() == 0) {
			return;
		}

		if (!mAdapter.hasSelectedItem()) {
			Toast.makeText(mContext, R.string.no_item_selected,
					Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.confirm_restore_all_logs)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								restoreSelectedLogs();

								stopLoggingMultiSelectionMode();

								addActionCount(5);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * The position is checked before the dialog and again in the click handler. That handler reads
	 * mData when it is clicked, and the list may have been replaced or shortened while the dialog
	 * was open.
	 */
	private void restoreLog(final int position) {

		if ((mData == null) || (position < 0) || (position >= mData.size())) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.confirm_restore_all_logs)
				.setTitle(R.string.restore_logs)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								if ((position >= 0)
										&& (position < mData.size())) {
									LogEntry entry = mData.get(position);
									if (entry != null) {

										// Restores every stored log sharing this entry's number,
										// then reloads the list from the start.
										restoreLogEntry(entry);

										loadData(true);
									}
								}
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Writes the entry back to the system call log or SMS store, chosen by isCallLog. The local
	 * row is deleted only when that restore returned without throwing, because an exception skips
	 * the delete.
	 */
	private void restoreLog(LogEntry entry) {
		try {

			if (entry.isCallLog()) {
				DbUtil.restoreCallLog(mContext, entry);
				mDb.deleteLog(entry.mId);
			} else {
				DbUtil.restoreSMS(mContext, entry);
				mDb.deleteLog(entry.mId);
			}

		} catch (Throwable e) {
		}
	}

	private void smsNumber(String number) {

		try {

			// Intent.setType clears the data URI set here, so the number reaches the messaging app
			// only through the address extra.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
					+ number));
			smsIntent.putExtra("sms_body", "");
			smsIntent.putExtra("address", number);
			smsIntent.setType("vnd.android-dir/mms-sms");

			this.startActivity(smsIntent);
		} catch (Exception ex) {
            Toast.makeText(mContext, "Failed to invoke sms service", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows checkboxes and opens the support action mode. This needs the host to be an
	 * AppCompatActivity, and a failed cast is caught.
	 */
	private void startLoggingMultiSelectionMode() {

		try {
			mAdapter.setMultiSelection(true);
			mAdapter.notifyDataSetChanged();

			mActionMode = ((AppCompatActivity)getActivity())
					.startSupportActionMode(new LoggingActionCallback());
		} catch (Throwable e) {
		}

	}

	/**
	 * finish() also calls onDestroyActionMode, which resets the same state. Calling
	 * disableLoggingAdapterMultiSelection here as well covers the case where no mode is active.
	 */
	private void stopLoggingMultiSelectionMode() {

		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
		}

		disableLoggingAdapterMultiSelection();
	}

	/**
	 * When isShowAd returns true, a pro dialog is shown and no call is placed.
	 */
	protected void call(int position) {

		if (BlacklistBaseApp.isShowAd(mContext)) {
			Util.showProDialog(mContext);
			return;
		}

		if ((mData == null) || (position < 0) || (position >= mData.size())) {
			return;
		}

		LogEntry entry = mData.get(position);

		callNumber(entry.mNumber);
	}

	protected void deleteSelectedLogs() {

		try {

			// Walks backward so that removing an entry does not shift rows still to be visited.
			// For example, with 3 rows and rows 0 and 2 checked, i=2 is removed, i=1 is skipped
			// and i=0 is removed.
			for (int i = mData.size() - 1; i >= 0; i--) {

				LogEntry entry = mData.get(i);
				if (entry.mSelected) {

					try {

						mDb.deleteLogsByNumner(entry.mNumber);
						mData.remove(entry);
						mAdapter.notifyDataSetChanged();

						addActionCount(5);
					} catch (Throwable e) {
					}

				}

			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns -1 before any list exists, which separates "not loaded" from an empty list (0).
	 */
	public int getDataSize() {
		if (mData != null) {
			return mData.size();
		}
		return -1;
	}

	/**
	 * Reads up to 20 rows starting at mCurrentCursorPosition, in column order id, body, number,
	 * created, type, count, reason. A row that fails to read is skipped but still advances the
	 * position. The cursor is closed once the last row has been consumed. For example, with 45
	 * rows, successive calls read rows 0–19, 20–39 and 40–44, leaving the position at 45, equal to
	 * the count. Any other failure returns the rows gathered so far, never null.
	 */
	public ArrayList<LogEntry> getUpdateListDisplay() {

		ArrayList<LogEntry> array = new ArrayList<>();
		try {

			// The loop's moveToNext runs before the i<20 test, so after a full page the cursor
			// already sits one row further. Seeking to the saved index here resynchronises it.
			mCursor.moveToPosition(mCurrentCursorPosition);
			int i = 0;
			do {
				try {
					LogEntry entry = new LogEntry();
					entry.mId = mCursor.getString(0);
					entry.mBody = mCursor
							.getString(1);
					entry.mNumber = mCursor
							.getString(2);
					// The sender name is looked up separately for each row, from the number.
					entry.mName = DbHelper.getSenderName(mContext, entry.mNumber);
					entry.mCreated = mCursor
							.getLong(3);
					entry.mType = mCursor
							.getInt(4);
					entry.mCount = mCursor
							.getInt(5);
					entry.mReason = mCursor
							.getString(6);

					array.add(entry);
				} catch (Exception e) {
				}
				i++;
				mCurrentCursorPosition++;
			} while (mCursor.moveToNext() && i < 20);

			if (mCurrentCursorPosition == mCursor.getCount()) {
				mCursor.close();
			}

		} catch (Exception e) {
		}
		return array;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 8 matches openConversation, so the list reloads after that screen returns
		// RESULT_OK.
		if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
			loadData(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_delete) {
			// The delete icon's tag is the row's entry, set on every bind in getView.
			deleteLog((LogEntry) v.getTag());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int itemId = item.getItemId();
		// info.position indexes the adapter's data for the long-pressed row.
		if (itemId == R.id.menu_restore_all) {
			restoreLog(info.position);
		} else if (itemId == R.id.menu_call) {
			call(info.position);
		} else if (itemId == R.id.menu_sms_official) {
			sms(info.position);
		} else if (itemId == R.id.menu_select_log) {

			LogEntry entry = mAdapter.getItem(info.position);
			// A long-press selection marks the pressed row before multi-selection starts, so the
			// action mode opens with one item selected. Rows left checked by an earlier selection
			// that ended without an action are cleared first.
			if (!mAdapter.isMultiSelection())
				mAdapter.setSelectedAll(false);
			entry.mSelected = !entry.mSelected;

			startLoggingMultiSelectionMode();
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if ((mAdapter == null) || (info == null)
				|| (info.position == AdapterView.INVALID_POSITION)) {
			super.onCreateContextMenu(menu, v, menuInfo);
		}

		menu.setHeaderTitle(mAdapter.getItem(info.position).getFriendlyName());

		// Inflates the per-row menu through the host activity's inflater. The header above shows
		// the entry's friendly name.
		getActivity().getMenuInflater().inflate(R.menu.menu_context_logging,
				menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The context is stored first because the image loader and the adapter built in loadData
		// both use it.
		mContext = getActivity();
		mNow = System.currentTimeMillis();
		mContactImgLoader = new ContactImageLoader(mContext);

		View view = inflater.inflate(R.layout.fragment_blocked_logs, container,
				false);

		mDb = DbHelper.getInstance(getActivity());

		mListView = (LoadMoreListView) view.findViewById(R.id.listview);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setEmptyView(view.findViewById(R.id.empty));
		mProgressLoading = view.findViewById(R.id.progress_loading);
		mTextEmpty = view.findViewById(R.id.text_empty);

		mListView.setOnItemClickListener(this);
		// Enables the long-press context menu that onCreateContextMenu fills.
		registerForContextMenu(mListView);

		// Starts a full load each time the view is created.
		loadData(true);

		return view;
	}

	@Override
	public void onDestroy() {

		// Closes any cursor still held. Paging may already have closed it after the last row.
		if (mCursor != null) {
			mCursor.close();
		}

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (position == AdapterView.INVALID_POSITION) {
			return;
		}

		// In multi-selection a tap toggles the row's check. Otherwise it opens the conversation
		// and adds 1 to the action count.
		if (mAdapter.isMultiSelection()) {
			LogEntry entry = mAdapter.getItem(position);
			entry.mSelected = !entry.mSelected;
			mAdapter.notifyDataSetChanged();
		} else {
			openConversation(position);
			addActionCount(1);
		}
	}

	protected void openConversation(int position) {

		if ((mData == null) || (position < 0) || (position >= mData.size())) {
			return;
		}

		LogEntry entry = mData.get(position);
		if (entry == null) {
			return;
		}

		Intent intent = new Intent(mContext, ComposeActivity.class);
		intent.putExtra("NUMBER", entry.mNumber);
		intent.putExtra("NAME", entry.mName);
		// Request code 8 makes onActivityResult reload the list when this screen returns
		// RESULT_OK.
		startActivityForResult(intent, 8);
	}

	protected void restoreLogEntry(LogEntry entry) {
		// An empty number is matched with a fixed selection for an empty or null mnumber column.
		// Otherwise the number is bound as an argument. In both cases, restoring one row restores
		// every stored log with that number.
		if (TextUtils.isEmpty(entry.mNumber)) {

			restoreLogForNumber("mnumber = '' OR mnumber ISNULL ", null);

		} else {
			restoreLogForNumber("mnumber = ?", new String[] { entry.mNumber });
		}

	}

	protected void restoreLogForNumber(String selection, String[] selectionArgs) {

		// Each matching log is restored and then deleted from the local database one at a time,
		// with "DESC" passed as the ordering argument.
		for (LogEntry logEntry : mDb.queryLogs(selection, selectionArgs,
				"DESC")) {
			restoreLog(logEntry);
		}
	}

	protected void restoreSelectedLogs() {

		for (LogEntry logEntry : mData) {
			if (logEntry.mSelected) {
				restoreLogEntry(logEntry);
			}
		}

		// Reloads once after all restores so the list drops the rows that were moved out.
		loadData(true);

	}

	/**
	 * Unlike call, this has no isShowAd check.
	 */
	protected void sms(int position) {

		if ((mData == null) || (position < 0) || (position >= mData.size())) {
			return;
		}

		LogEntry entry = mData.get(position);
		smsNumber(entry.mNumber);

	}

	/**
	 * Drives the bulk-command action mode. Returning true keeps the mode open after any item.
	 * Restore and delete close it themselves only after confirmation, and select-all leaves it
	 * open.
	 */
	private final class LoggingActionCallback implements
			ActionMode.Callback {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int itemId = item.getItemId();
			if (itemId == R.id.menu_restore_log) {
				onRestoreAllLogs();
			} else if (itemId == R.id.menu_delete_log) {
				onClearLogs();
			} else if (itemId == R.id.menu_select_all_log) {
				mAdapter.toggleSelectedAll();
			}

			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getActivity().getMenuInflater().inflate(R.menu.menu_logging_command,
					menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Also runs when the user dismisses the mode, so the adapter always leaves
			// multi-selection with it.
			mActionMode = null;
			disableLoggingAdapterMultiSelection();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

	}

	/**
	 * Binds log entries to row views. It shares the fragment's list, so appends to mData appear
	 * after notifyDataSetChanged.
	 */
	class LogAdapter extends ArrayAdapter<LogEntry> {

		private ArrayList<LogEntry> data;
		private LayoutInflater mInflater;
		private boolean mMultiSelection;

		private PhoneNumberUtil phoneUtil;
		private PhoneNumberOfflineGeocoder geocoder;
		private PhoneNumberToCarrierMapper carrierMapper;
		private String defRegion;

		public LogAdapter(Context context, ArrayList<LogEntry> data) {
			super(context, data);
			mInflater = LayoutInflater.from(context);
			this.data = data;
			this.mMultiSelection = false;

			// The libphonenumber singletons and the default region are fetched once and handed to
			// format for each bound row.
			phoneUtil = PhoneNumberUtil.getInstance();
			geocoder = PhoneNumberOfflineGeocoder.getInstance();
			carrierMapper = PhoneNumberToCarrierMapper.getInstance();

			defRegion = PhoneUtils.getCountryCode(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_blocked_logs,
						null);
				holder = new ViewHolder();
				holder.mDelete = (ImageView) convertView
						.findViewById(R.id.image_delete);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.text_number);
				holder.mText1 = (TextView) convertView
						.findViewById(R.id.text_1);
				holder.mText2 = (TextView) convertView
						.findViewById(R.id.text_2);
				holder.mTextTime = (TextView) convertView
						.findViewById(R.id.text_time);
				holder.mBadge = (ImageView) convertView
						.findViewById(R.id.contact_badge);
				holder.mSelected = (CheckBox) convertView
						.findViewById(R.id.check_select);
				holder.mDelete.setOnClickListener(LogFragment.this);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Stays 0 for any type outside the switch. Passing 0 to
			// setCompoundDrawablesWithIntrinsicBounds shows no icon.
			int typeIconRes = 0;

			LogEntry entry = data.get(position);
			// Formatting runs on every bind, using mNow as the reference time.
			entry.format(mContext, phoneUtil, geocoder, carrierMapper,
					defRegion, mNow);

			// Icon by log type: 1 missed call, 2/3 sms in/out, 4/5 call in/out
			switch (entry.mType) {
			case 4:
				typeIconRes = R.drawable.sym_call_incoming;
				break;
			case 5:
				typeIconRes = R.drawable.sym_call_outgoing;
				break;
			case 1:
				typeIconRes = R.drawable.sym_call_missed;
				break;

			case 2:
				typeIconRes = R.drawable.sms_in_icon;
				break;
			case 3:
				typeIconRes = R.drawable.sms_out_icon;
				break;
			}

			holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(typeIconRes,
					0, 0, 0);
			holder.mTitle.setText(entry.getTitle());
			if (TextUtils.isEmpty(entry.getText1())) {
				holder.mText1.setVisibility(View.GONE);
			} else {
				holder.mText1.setVisibility(View.VISIBLE);
				holder.mText1.setText(entry.getText1());
			}

			if (TextUtils.isEmpty(entry.getText2())) {
				holder.mText2.setVisibility(View.GONE);
			} else {
				holder.mText2.setVisibility(View.VISIBLE);
				holder.mText2.setText(entry.getText2());
			}

			holder.mTextTime.setText(entry.getTextTime());
			mContactImgLoader.loadPhoto(entry.mNumber, holder.mBadge);

			// In multi-selection the checkbox reflects mSelected and the delete icon is hidden.
			// Otherwise the checkbox is hidden.
			if (mMultiSelection) {

				holder.mSelected.setVisibility(View.VISIBLE);
				holder.mSelected.setChecked(entry.mSelected);
				holder.mDelete.setVisibility(View.GONE);

			} else {
				holder.mSelected.setVisibility(View.GONE);
				holder.mDelete.setVisibility(View.VISIBLE);
			}

			// The tag is reset on every bind because a recycled view may carry another entry.
			holder.mDelete.setTag(entry);

			return convertView;

		}

		/**
		 * Reports whether any entry is checked, stopping at the first one. It returns false for an
		 * empty list.
		 */
		public boolean hasSelectedItem() {

			for (LogEntry entry : data) {
				if (entry.mSelected) {
					return true;
				}
			}
			return false;
		}

		class ViewHolder {
			TextView mTitle;
			TextView mText1;
			TextView mText2;
			TextView mTextTime;
			ImageView mBadge;
			ImageView mDelete;

			CheckBox mSelected;

		}

		public boolean isMultiSelection() {
			return mMultiSelection;
		}

		public void setMultiSelection(boolean mMultiSelection) {
			this.mMultiSelection = mMultiSelection;
		}

		/**
		 * Sets every entry's check to the same value and refreshes the rows.
		 */
		public void setSelectedAll(boolean allSelected) {
			for (LogEntry e : data) {
				e.mSelected = allSelected;
			}
			notifyDataSetChanged();
		}

		/**
		 * Clears all checks when every entry is already checked, and checks all otherwise. For
		 * example, with 2 of 3 checked, all become checked. On an empty list allSelected stays
		 * true, so nothing changes.
		 */
		public void toggleSelectedAll() {
			boolean allSelected = true;
			for (LogEntry entry : data) {
				if (!entry.mSelected) {
					allSelected = false;
					break;
				}
			}

			setSelectedAll(!allSelected);
		}
	}

	/**
	 * Ends loading when no cursor exists or every row has been read. Otherwise it reads the next
	 * page with execute.
	 */
	private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			if ((mCursor== null) || (mCurrentCursorPosition == mCursor.getCount())) {
	            // Finish Loading, when load to the end of log list
	            mListView.onLoadMoreComplete();
	        } else {
	            // Load next 20 items
	            new LoadDataTask().execute();
	        }
		}
	};

	/**
	 * Reads one page off the UI thread and appends it on the UI thread.
	 */
	private class LoadDataTask extends
			AsyncTaskCompat<Void, Void, ArrayList<LogEntry>> {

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
		protected void onPostExecute(ArrayList<LogEntry> result) {
			super.onPostExecute(result);
			// Measured before appending. The first page into an empty list does not scroll, while
			// later pages scroll to the end.
			boolean isEmpty = (mData.size() == 0);
			mData.addAll(result);
			mAdapter.notifyDataSetChanged();
			if (!isEmpty)
				mListView.post(new Runnable() {
					@Override
					public void run() {
						// Scroll to the end of the list
						mListView.setSelection(mAdapter.getCount());
					}
				});
			// Always called so the list leaves its loading state and can request the next page.
			mListView.onLoadMoreComplete();
		}

		@Override
		protected void onCancelled() {

		}
	}

}
