/*
 * Shows the phone numbers from the contacts provider in a fast-scrolling ListView sorted by
 * display name, and adds the tapped number to the blacklist through updateAndFinish with match -1.
 * onViewCreated takes the ListView built in onCreateView and calls loadContactList. That method
 * sets the click handler, queries the provider and sets a ContactAdapter over the cursor. The
 * cursor is held in mContactCursor and closed in onDestroyView.
 */
package com.mivavan.blacklist.v2.picker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.util.PhoneUtils;

import org.dalritro.app.blacklist.R;

public class ContactFragment extends BaseNumberPickerFragment {
    /**
     * Projection order is relied on by index: 1 is the display name, 2 the number and 3 the type,
     * in the click handler, the adapter and the alphabet indexer.
     */
    private static final String[] PHONE_CONTACT = new String[]{
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE
    };
    private ListView listView;
    private Cursor mContactCursor;

    /**
     * Maps a phone type to a fixed English label; TYPE_OTHER and any type not listed, such as a
     * custom one, give "Other".
     */
    public static String getStringByType(int type) {
        String label;
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                label = "Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                label = "Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                label = "Work";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
            default:
                label = "Other";
                break;
        }
        return label;
    }

    private void loadContactList() {
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A CursorAdapter returns its cursor moved to the tapped row, so columns 1 and 2
                // give that contact's name and number.
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                updateAndFinish(cursor.getString(1), cursor.getString(2), -1);
            }
        });

        listView.setTextFilterEnabled(true);
        // Rows without a number are excluded. Sorting by display name keeps the alphabet index
        // over column 1 valid. The cursor stays open in mContactCursor for as long as the adapter
        // uses it, and is closed with the view.
        mContactCursor = getContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_CONTACT,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL ", null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " asc");

        ContactAdapter adapter = new ContactAdapter(getContext(), mContactCursor);
        listView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is a bare ListView, which onViewCreated casts back.
        return new ListView(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view;
        loadContactList();
    }

    @Override
    public void onDestroyView() {
        DbHelper.tryCloseCursor(mContactCursor);
        super.onDestroyView();
    }

    class ContactAdapter extends CursorAdapter {
        private AlphabetIndexer mIndexer;
        private LayoutInflater mInflater;

        public ContactAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            // Sections are a space followed by A to Z over the display-name column; the indexer
            // finds them by binary search, so it needs the ascending name order.
            mIndexer = new AlphabetIndexer(cursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            text1.setText(cursor.getString(1));
            // The second line holds the number, formatted with the region set in the base class's
            // onCreate, followed by the type label, e.g. "number [Mobile]".
            String numberAndType = PhoneUtils.formatPhoneNumber(mPhoneUtil, cursor.getString(2), mDefRegion)
                    + " [" + getStringByType(cursor.getInt(3)) + "]";
            text2.setText(numberAndType);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, then filled at once through bindView.
            View view = mInflater.inflate(R.layout.item_2lines, null);
            bindView(view, context, cursor);
            return view;
        }
    }
}
