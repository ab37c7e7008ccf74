package com.mivavan.blacklist.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.WhiteListEntry;

import org.dalritro.app.blacklist.R;

/**
 * Lets the user pick a contact's phone number and adds it to the whitelist (Whitelist's add,
 * request code 2).
 */
public class WhiteListContactPicker5 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                WhiteListEntry entry = new WhiteListEntry(cursor.getString(0), cursor.getString(1));
                Config conf = Config.getInstance(this);
                // WhiteListEntry equality is by number, so a number already listed is skipped.
                if (!conf.mWhitelist.contacts.contains(entry)) {
                    conf.mWhitelist.contacts.add(entry);
                    conf.updatePreference();
                    Toast.makeText(this, R.string.number_added_whitelist, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.number_exists, Toast.LENGTH_SHORT).show();
                }
            }
        } finally {
            DbHelper.tryCloseCursor(cursor);
        }
        setResult(RESULT_OK);
        finish();
    }
}
