/*
 * Shows a merged list of recent calls and text messages and lets the user put a number on the
 * blacklist or the whitelist. onCreateView builds the list. Once the call log, SMS and contacts
 * read permissions are all granted, either at once or later in onRequestPermissionsResult,
 * loadData queries both providers off the main thread, sorts the rows newest first and hands them
 * to LogAdapter. LogAdapter formats each Item the first time it is displayed, measuring relative
 * times against mNow. Tapping a row opens its context menu, whose choices lead to the blacklist
 * editor activity or to the whitelist held in the shared Config.
 */
package com.mivavan.blacklist.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.activity.ContactOptionActivity;
import com.mivavan.blacklist.activity.ContactOptionActivity19;
import com.mivavan.blacklist.adapter.ArrayAdapter;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbUtil;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.WhiteListEntry;
import com.mivavan.blacklist.util.ContactImageLoader;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.util.PermissionUtil;
import com.mivavan.blacklist.util.PhoneUtils;
import com.mivavan.blacklist.util.TimeUtils;
import com.mivavan.util.AsyncTaskCompat;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.dalritro.app.blacklist.R;

public class RecentFragment extends BaseFragment implements OnItemClickListener {
    private FragmentActivity mContext;
    private Config mConf;
    private ListView mListView;
    private LogAdapter mAdapter;
    private ContactImageLoader mContactImgLoader;
    private View mProgressLoading;
    private View mTextEmpty;
    /**
     * Captured once in onCreateView, and every row's relative time is measured against it, so the
     * shown ages do not advance while the fragment stays open.
     */
    private long mNow;
    /**
     * Row cap for each provider query. The database applies it before duplicates are dropped, so
     * each source yields at most 30 items and often fewer.
     */
    int MAX_COUNT = 30;

    /**
     * Column order matters because loadAllCallLogs reads values by index: 1 name, 2 number, 3
     * type, 4 date.
     */
    public static final String[] CALL_LOGS = {
            Calls._ID,
            Calls.CACHED_NAME,
            Calls.NUMBER,
            Calls.TYPE,
            Calls.DATE
    };

    /**
     * Also read by index, in loadSMS: 1 address, 2 body, 3 date, 4 type.
     */
    private static final String[] SMS = {
            "_id", "address", "body", "date", "type"
    };

    /**
     * Runs both queries and the sort in the background, then installs a fresh LogAdapter on the
     * main thread. Any Throwable raised while starting the task or in the UI steps is dropped, and
     * the current views stay as they are.
     */
    private void loadData() {
        try {
            new AsyncTaskCompat<Void, Void, ArrayList<Item>>() {

                @Override
                protected ArrayList<Item> doInBackground(Void... params) {
                    ArrayList<Item> list = new ArrayList<Item>();
                    list.addAll(loadAllCallLogs(getActivity()));
                    // Call log items are added before SMS items, which decides the order of items
                    // that tie in the sort below.
                    list.addAll(loadSMS(getActivity()));
                    try {
                        Collections.sort(list, new Comparator<Item>() {

                            @Override
                            public int compare(Item lhs, Item rhs) {
                                if (lhs == null || rhs == null) {
                                    return -1;
                                } else {
                                    // Reverse comparison at whole-second precision, so newer items
                                    // come first. For example, 12500 ms and 12900 ms both become
                                    // 12 and tie; Collections.sort is stable, so tied items keep
                                    // their insertion order, call log entry before message.
                                    return Long.compare(rhs.timestamp / 1000, lhs.timestamp / 1000);
                                }
                            }
                        });
                    } catch (Throwable e) {
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(ArrayList<Item> result) {
                    try {
                        // Undoes onPreExecute: the loading indicator is hidden and the text_empty
                        // view is shown again.
                        mProgressLoading.setVisibility(View.GONE);
                        mTextEmpty.setVisibility(View.VISIBLE);
                        mAdapter = new LogAdapter(getActivity(), result);
                        mListView.setAdapter(mAdapter);
                    } catch (Throwable e) {
                    }
                };

                @Override
                protected void onPreExecute() {
                    mProgressLoading.setVisibility(View.VISIBLE);
                    mTextEmpty.setVisibility(View.GONE);
                }

            }.executeParalel();
        } catch (Throwable e) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // All relative times shown by this view are computed from this instant.
        mNow = System.currentTimeMillis();
        mContext = getActivity();
        mConf = Config.getInstance(mContext);

        mContactImgLoader = new ContactImageLoader(mContext);

        View view = inflater.inflate(R.layout.fragment_recents, container, false);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setEmptyView(view.findViewById(R.id.empty));
        mProgressLoading = view.findViewById(R.id.progress_loading);
        mTextEmpty = view.findViewById(R.id.text_empty);
        mListView.setOnItemClickListener(this);
        // Registering the list gives long presses a context menu, and onItemClick opens the same
        // menu on a plain tap.
        registerForContextMenu(mListView);

        // All three permissions are required. The request below uses code 101, which
        // onRequestPermissionsResult checks before it loads.
        if (PermissionUtil.isPermissionGrant(this, Manifest.permission.READ_CALL_LOG)
                && PermissionUtil.isPermissionGrant(this, Manifest.permission.READ_SMS)
                && PermissionUtil.isPermissionGrant(this, Manifest.permission.READ_CONTACTS)) {
            loadData();
        } else {
            PermissionUtil.requestGrantPermission(this, 101, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        }
        return view;
    }

    /**
     * Builds a spam-marked blacklist entry from the row, with its number normalised for the
     * device's country. The editor opens only when no equal entry exists in
     * mConf.mBlacklist.contacts, as judged by BlackListEntry.equals; otherwise only a toast is
     * shown.
     */
    private void onAddToBlackListAndReportSpam(int position) {
        Item item = mAdapter.getItem(position);
        final BlackListEntry entry = new BlackListEntry();
        entry.name = item.name;
        entry.number = PhoneUtils.formatPhoneNumber(PhoneNumberUtil.getInstance(), item.number,
                PhoneUtils.getCountryCode(mContext));
        entry.isSpam = 1;

        int index = mConf.mBlacklist.contacts.indexOf(entry);
        if (index == -1) {
            // The editor class depends on BlacklistBaseApp.supportSMS. Either one receives the
            // same action, type 4, and the entry under "ENTRY".
            Class<?> addClass = BlacklistBaseApp.supportSMS(mContext) ? ContactOptionActivity.class
                    : ContactOptionActivity19.class;
            Intent i = new Intent();
            i.setClass(mContext, addClass);
            i.setAction("ACTION_CALL_FROM_RECENT");
            i.putExtra("type", 4);
            BlackListEntry outEntry = entry;
            if (index != -1) {
                i.putExtra("POSITION", index);
                outEntry = mConf.mBlacklist.contacts.get(index);
            }
            i.putExtra("ENTRY", outEntry);
            startActivity(i);
        } else {
            Toast.makeText(mContext, R.string.number_exists, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the row's name and raw, unformatted number to the shared whitelist in mConf, skipping
     * duplicates as judged by WhiteListEntry.equals. It then calls updatePreference and confirms
     * with a toast.
     */
    private void onAddToWhiteListLastNumber(Item item) {
        WhiteListEntry e = new WhiteListEntry(item.name, item.number);
        if (!mConf.mWhitelist.contacts.contains(e)) {
            mConf.mWhitelist.contacts.add(e);
            mConf.updatePreference();
            Toast.makeText(mContext, R.string.number_added_whitelist, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.number_exists, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the adapter position of the row the menu was opened for, whether by
        // long press or through onItemClick.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        switch (item.getItemId()) {
            case R.id.menu_last_no_add_blacklist:
                onAddToBlackListAndReportSpam(position);
                break;
            case R.id.menu_last_no_add_whitelist:
                onAddToWhiteListLastNumber(mAdapter.getItem(position));
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Titles the menu with the row's display title. The title is already set because getView
     * formats each row before it can be pressed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        if (menuInfo == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }
        MenuInflater inflater = getActivity().getMenuInflater();
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        if (menuInfo == null || info.position == AdapterView.INVALID_POSITION) {
            super.onCreateContextMenu(menu, v, menuInfo);
        }

        Item item = mAdapter.getItem(position);

        menu.setHeaderTitle(item.mTitle);
        inflater.inflate(R.menu.menu_context_recent, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Adapter over the Item list. The libphonenumber helpers and the default region are fetched
     * once here and passed to every Item.format call.
     */
    class LogAdapter extends ArrayAdapter<Item> {
        private LayoutInflater mInflater;
        private ArrayList<Item> data;

        private PhoneNumberUtil phoneUtil;
        private PhoneNumberOfflineGeocoder geocoder;
        private PhoneNumberToCarrierMapper carrierMapper;
        private String defRegion;

        public LogAdapter(Context context, ArrayList<Item> data) {
            super(context, data);
            mInflater = LayoutInflater.from(context);
            this.data = data;

            phoneUtil = PhoneNumberUtil.getInstance();
            geocoder = PhoneNumberOfflineGeocoder.getInstance();
            carrierMapper = PhoneNumberToCarrierMapper.getInstance();
            // The region lets numbers without a country prefix be parsed and is also used when
            // formatting them.
            defRegion = PhoneUtils.getCountryCode(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Row views are inflated only when no recycled view is offered; a recycled view brings
            // its ViewHolder as the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_recent, null);
                holder = new ViewHolder();
                holder.mTitle = (TextView) convertView.findViewById(R.id.text_number);
                holder.mText1 = (TextView) convertView.findViewById(R.id.text_1);
                holder.mText2 = (TextView) convertView.findViewById(R.id.text_2);
                holder.mTextTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.mBadge = (ImageView) convertView.findViewById(R.id.contact_badge);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Item item = data.get(position);
            // format does its work only on the first call for each Item, so scrolling back reuses
            // the cached strings.
            item.format(mContext, phoneUtil, geocoder, carrierMapper, defRegion);
            int icon = 0;
            if (item.isCallLog) {
                // Missed calls and any call type not listed here share the missed icon.
                switch (item.type) {
                    case Calls.INCOMING_TYPE:
                        icon = R.drawable.sym_call_incoming;
                        break;
                    case Calls.OUTGOING_TYPE:
                        icon = R.drawable.sym_call_outgoing;
                        break;
                    case Calls.MISSED_TYPE:
                    default:
                        icon = R.drawable.sym_call_missed;
                        break;
                }
            } else {
                // loadSMS keeps only inbox and sent messages, so every non-inbox row here is a
                // sent one.
                icon = item.type == Telephony.Sms.MESSAGE_TYPE_INBOX ? R.drawable.sms_in_icon
                        : R.drawable.sms_out_icon;
            }

            holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            holder.mTitle.setText(item.mTitle);

            holder.mTextTime.setText(item.mTextTime);

            // Empty secondary lines are hidden, which matters on recycled views that may still
            // show a previous row's text.
            if (TextUtils.isEmpty(item.mText1) == false) {
                holder.mText1.setVisibility(View.VISIBLE);
                holder.mText1.setText(item.mText1);
            } else {
                holder.mText1.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(item.mText2) == false) {
                holder.mText2.setVisibility(View.VISIBLE);
                holder.mText2.setText(item.mText2);
            } else {
                holder.mText2.setVisibility(View.GONE);
            }
            // The badge is requested for every bind, recycled or new, keyed by the row's number.
            mContactImgLoader.loadPhoto(item.number, holder.mBadge);

            return convertView;
        }

        class ViewHolder {
            ImageView mBadge;
            TextView mTitle;
            TextView mText1;
            TextView mText2;
            TextView mTextTime;
        }
    }

    /**
     * Turns a tap into the context menu. getChildAt takes an index among visible children, so
     * adapter position 12 with first visible position 10 gives child 2. If the computed child is
     * not found, view is null and no menu opens. addActionCount still runs on every valid tap.
     */
    @Override
    public void onItemClick(final AdapterView<?> l, View v, final int position, long id) {
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }
        View view = l.getChildAt(position - l.getFirstVisiblePosition());
        if (view != null) {
            l.showContextMenuForChild(view);
        }
        addActionCount(1);
    }

    /**
     * One list row from either source. The loaders fill the raw fields, and format fills the
     * m-prefixed display strings once.
     */
    class Item {
        boolean isCallLog = true;
        String name;
        String number;
        String message;
        public int type;
        long timestamp;

        String mTitle;
        String mText1;
        String mText2;
        String mTextTime;

        /**
         * Set on the first format call so that later binds skip parsing, geocoding and carrier
         * lookup.
         */
        private boolean mIsFormated;

        public void format(Context context, PhoneNumberUtil phoneUtil,
                PhoneNumberOfflineGeocoder geocoder, PhoneNumberToCarrierMapper carrierMapper,
                String defRegion) {
            if (!mIsFormated) {
                mIsFormated = true;

                // A row with neither a name nor a number is titled with the private-number string.
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
                    mTitle = context.getString(R.string.private_number);
                } else {
                    try {
                        Phonenumber.PhoneNumber phone = phoneUtil.parse(number, defRegion);
                        String formatNumber = PhoneUtils.formatPhoneNumber(phoneUtil, phone,
                                number, defRegion);

                        // With no name, the title is the formatted number and text1 is "location -
                        // carrier", or whichever of the two is non-empty. If both are empty, text1
                        // is empty and getView hides it.
                        if (TextUtils.isEmpty(name)) {
                            mTitle = formatNumber;
                            String loc = geocoder.getDescriptionForNumber(phone, Locale.ENGLISH);
                            String carrier = carrierMapper.getNameForNumber(phone, Locale.ENGLISH);

                            if (!TextUtils.isEmpty(loc)) {
                                mText1 = TextUtils.isEmpty(carrier) ? loc : (loc + " - " + carrier);
                            } else {
                                mText1 = carrier;
                            }
                        } else {
                            mTitle = name;
                            mText1 = formatNumber;
                        }
                    } catch (Throwable e) {
                        if (!TextUtils.isEmpty(name)) {
                            mTitle = name;
                            mText1 = number;
                        } else {
                            mTitle = number;
                        }
                    }
                }

                // Only SMS rows get a second line, holding the message body.
                mText2 = isCallLog ? "" : message;
                mTextTime = TimeUtils.formatTimeAgo(context, mNow, timestamp);
            }
        }
    }

    /**
     * Reads the newest call log rows, capped by MAX_COUNT, and keeps only the first row for each
     * number. Because Calls.DEFAULT_SORT_ORDER is date descending, that first row is the latest
     * call from that number.
     */
    ArrayList<Item> loadAllCallLogs(Context context) {
        ArrayList<Item> list = new ArrayList<Item>();
        ArrayList<String> nums = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Calls.CONTENT_URI, CALL_LOGS, null, null,
                    Calls.DEFAULT_SORT_ORDER + " LIMIT " + MAX_COUNT);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String num = cursor.getString(2);
                    // The linear contains check is cheap with at most 30 rows. ArrayList.contains
                    // also matches null, so only one row with a null number is kept.
                    if (!nums.contains(num)) {
                        nums.add(num);
                        Item item = new Item();
                        item.name = cursor.getString(1);
                        item.number = cursor.getString(2);
                        item.type = cursor.getInt(3);
                        item.timestamp = cursor.getLong(4);
                        item.isCallLog = true;
                        list.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On a failed query the items collected so far are returned, and finally closes the
            // cursor in every case.
            e.printStackTrace();
        } finally {
            DbHelper.tryCloseCursor(cursor);
        }
        return list;
    }

    /**
     * The SMS counterpart of loadAllCallLogs. It keeps the newest message for each address and
     * looks up a display name for the sender.
     */
    ArrayList<Item> loadSMS(Context context) {
        ArrayList<Item> list = new ArrayList<Item>();
        String[] projection = SMS;
        // Only inbox and sent messages are kept, which getView relies on when choosing icons.
        String selection = "type=? OR type=?";
        String[] selectionArgs = {
                String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX),
                String.valueOf(Telephony.Sms.MESSAGE_TYPE_SENT)
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms"), projection,
                    selection,
                    selectionArgs, "date DESC LIMIT " + MAX_COUNT);
            ArrayList<String> nums = new ArrayList<String>();
            if (cursor.moveToFirst()) {
                do {
                    String num = cursor.getString(1);
                    if (!nums.contains(num)) {
                        nums.add(num);
                        Item item = new Item();
                        item.number = cursor.getString(1);
                        // Unlike the call log, the SMS table gives no cached name, so
                        // DbUtil.getSenderName resolves one for each address kept.
                        item.name = DbUtil.getSenderName(getActivity(), item.number);
                        item.message = cursor.getString(2);
                        item.timestamp = cursor.getLong(3);
                        item.type = cursor.getInt(4);
                        item.isCallLog = false;
                        list.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.tryCloseCursor(cursor);
        }
        return list;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads only when all three permissions are held after the dialog; otherwise nothing is
        // loaded.
        if (requestCode == 101) {
            if (PermissionUtil.isPermissionGrant(this, Manifest.permission.READ_CALL_LOG)
                    && PermissionUtil.isPermissionGrant(this, Manifest.permission.READ_SMS)
                    && PermissionUtil.isPermissionGrant(this, Manifest.permission.READ_CONTACTS)) {
                loadData();
            }
        }
    }
}
