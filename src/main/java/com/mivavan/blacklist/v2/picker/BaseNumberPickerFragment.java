/*
 * Base class for the number pickers: onCreate fixes the block action that new entries get, and
 * updateAndFinish adds the chosen number to the blacklist in Config, saves it and closes the
 * activity.
 */
package com.mivavan.blacklist.v2.picker;

import android.os.Bundle;
import android.widget.Toast;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.fragment.BaseFragment;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.util.PhoneUtils;
import com.mivavan.util.PrefUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.regex.Pattern;

import org.dalritro.app.blacklist.R;

public class BaseNumberPickerFragment extends BaseFragment {
    protected int mDefaultAction;
    protected String mDefRegion;
    protected PhoneNumberUtil mPhoneUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhoneUtil = PhoneNumberUtil.getInstance();
        mDefRegion = PhoneUtils.getCountryCode(getContext());
        // The action defaults to 2 when no default_block_action is stored. Without SMS support, 2
        // becomes 4 and 1 becomes 3; e.g. a stored 1 gives 3, and any other value is kept.
        mDefaultAction = PrefUtils.getInt(getContext(), "default_block_action", 2);
        if (!BlacklistBaseApp.supportSMS(getContext())) {
            // without SMS support, map the message-related actions to call-only ones
            if (mDefaultAction == 2) {
                mDefaultAction = 4;
            } else if (mDefaultAction == 1) {
                mDefaultAction = 3;
            } else {
                return;
            }
        }
    }

    protected void updateAndFinish(String name, String number, int match) {
        Config config = Config.getInstance(getContext());
        BlackListEntry entry = new BlackListEntry(name, number);
        entry.action = mDefaultAction;
        entry.match = match;
        // Match type 4 stores the number as a regex; if it does not compile, a toast is shown and
        // nothing is added, saved or finished.
        if (entry.match == 4) {
            try {
                Pattern.compile(entry.number);
            } catch (Throwable t) {
                Toast.makeText(getContext(), R.string.pattern_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The duplicate check relies on BlackListEntry.equals; the config is saved and the
        // activity finished whether or not the entry was new.
        if (!config.mBlacklist.contacts.contains(entry))
            config.mBlacklist.addBlackListEntry(entry);

        config.updatePreference();
        getActivity().finish();
    }

}
