/*
 * Shows the blacklist from Config in a RecyclerView and lets the user add, open and remove
 * entries. To add, the fab opens a chooser dialog; after a permission check, WrapperActivity is
 * started with the chosen picker. Tapping a row opens the contact option activity; long-pressing
 * an entry asks before deleting it and saving. The adapter reads mConf.mBlacklist.contacts live at
 * each bind, so changes are shown by a full notifyDataSetChanged after a delete and on every
 * resume.
 */
package com.mivavan.blacklist.v2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavan.about.ui.WrapperActivity;
import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.activity.ContactOptionActivity;
import com.mivavan.blacklist.activity.ContactOptionActivity19;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.fragment.BaseFragment;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.util.PermissionUtil;
import com.mivavan.blacklist.util.PhoneUtils;
import com.mivavan.blacklist.v2.picker.CallLogFragment;
import com.mivavan.blacklist.v2.picker.ContactFragment;
import com.mivavan.blacklist.v2.picker.NumberInputFragment;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.dalritro.app.blacklist.R;
import org.dalritro.app.blacklist.databinding.BlacklistFragmentBinding;

/**
 * The blacklist tab. The first two rows open the options for unknown (type 1) and private
 * (type 2) numbers; every later row is the blacklist entry at its position minus 2 (type 3).
 */
public class BlacklistFragment extends BaseFragment {
    /**
     * Positions below this are the fixed rows; a list index is position minus this, so position 4
     * shows contacts.get(2).
     */
    private static final int HEADER_ROWS = 2;

    /**
     * The ways to add, in the order of R.array.blacklist_add_options, with the permission each
     * picker reads with (null when none).
     */
    private static final Class<?>[] PICKERS = new Class<?>[]{ContactFragment.class,
            CallLogFragment.class, NumberInputFragment.class};
    /**
     * Index-aligned with PICKERS; index 2, the typed number, needs no permission and opens at
     * once.
     */
    private static final String[] PICKER_PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG, null};

    private Config mConf;
    private PhoneNumberUtil mPhoneUtil;
    /**
     * Region used to format stored numbers for display.
     */
    private String mDefRegion;
    private BlacklistAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three are set before the adapter is attached, because binding reads them.
        mConf = Config.getInstance(getContext());
        mPhoneUtil = PhoneNumberUtil.getInstance();
        mDefRegion = PhoneUtils.getCountryCode(getContext());

        BlacklistFragmentBinding binding = BlacklistFragmentBinding.inflate(inflater, container, false);
        // Gives the layout this fragment so it can bind the fab's click to onFab.
        binding.setBlacklistFragment(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BlacklistAdapter();
        binding.recyclerView.setAdapter(mAdapter);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The option screen and the pickers change the list while this tab is hidden.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The fab's click, bound by blacklist_fragment's binding: offers the ways to add.
     */
    public void onFab(View v) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.blacklist_add)
                .setItems(R.array.blacklist_add_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index in the chooser, and so also the index
                        // into both arrays.
                        String permission = PICKER_PERMISSIONS[which];
                        if (permission == null || PermissionUtil.isPermissionGrant(BlacklistFragment.this, permission)) {
                            openPicker(which);
                        } else {
                            // The request code is the picker's index; the picker opens on grant.
                            PermissionUtil.requestGrantPermission(BlacklistFragment.this, which, permission);
                        }
                    }
                })
                .show();
        this.addActionCount(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for a single permission, so only the first result matters; if it is
        // denied, nothing opens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPicker(requestCode);
        }
    }

    private void openPicker(int which) {
        Intent i = new Intent(getContext(), WrapperActivity.class);
        // The picker's class name travels as "c" and the chosen option's label as "t".
        i.putExtra("c", PICKERS[which].getName());
        i.putExtra("t", getResources().getStringArray(R.array.blacklist_add_options)[which]);
        startActivity(i);
    }

    /**
     * type 1 unknown, 2 private, 3 the blacklist entry at position.
     */
    private void openOptions(int type, int position) {
        // supportSMS decides which of the two option activities handles the row.
        Class<?> optionClass = BlacklistBaseApp.supportSMS(getContext()) ? ContactOptionActivity.class
                : ContactOptionActivity19.class;
        Intent i = new Intent(getContext(), optionClass);
        i.setAction("ACTION_CALL_FROM_BLACK_LIST");
        i.putExtra("type", type);
        // The two fixed rows pass -1, as they have no list index.
        i.putExtra("POSITION", position);
        startActivity(i);
        this.addActionCount(1);
    }

    private void confirmDelete(final BlackListEntry entry) {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.blacklist_remove_confirm, entry.isNoName() ? entry.number : entry.name))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mConf.mBlacklist.deleteBlackListEntry(entry);
                        // The removal is saved through updatePreference before the list is
                        // redrawn.
                        mConf.updatePreference();
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        this.addActionCount(1);
    }

    private class BlacklistAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            // Two fixed rows plus one per entry, so an empty blacklist still shows the unknown and
            // private rows.
            return HEADER_ROWS + mConf.mBlacklist.contacts.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_2lines, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(position);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView text1, text2;

        ViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(android.R.id.text1);
            text2 = (TextView) itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Line 1 is "Name [number]" or just the number (kept as typed for a pattern); line 2 is the
         * block action.
         */
        void bind(int position) {
            String[] actions = getResources().getStringArray(R.array.blacklist_actions);
            if (position == 0) {
                text1.setText(R.string.unknown_number);
                // Block settings and entry.action are 1-based indexes into blacklist_actions; a
                // value of 1 shows actions[0].
                text2.setText(actions[mConf.mBlockUnknownNumber - 1]);
            } else if (position == 1) {
                text1.setText(R.string.private_number);
                text2.setText(actions[mConf.mBlockPrivateNumber - 1]);
            } else {
                BlackListEntry entry = mConf.mBlacklist.contacts.get(position - HEADER_ROWS);
                // With match above 0 the stored text is shown unchanged; otherwise a valid number
                // of mDefRegion shows in national form, one of another region in international
                // form, and an invalid one as stored.
                String number = entry.match > 0 ? entry.number
                        : PhoneUtils.formatPhoneNumber(mPhoneUtil, entry.number, mDefRegion);
                // A named entry shows, for example, "Anna [0612 345678]"; an entry without a name
                // shows only the number.
                text1.setText(entry.isNoName() ? number : String.format("%s [%s]", entry.name, number));
                text2.setText(actions[entry.action - 1]);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Position 0 opens type 1 and position 1 opens type 2; position 3 opens type 3 for
            // list index 1.
            if (position < HEADER_ROWS) {
                openOptions(position + 1, -1);
            } else {
                openOptions(3, position - HEADER_ROWS);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // The fixed rows can't be deleted; returning false leaves the long press unhandled.
            if (position < HEADER_ROWS) {
                return false;
            }
            // The entry is read at the current adapter position, so the dialog names the row that
            // was pressed.
            confirmDelete(mConf.mBlacklist.contacts.get(position - HEADER_ROWS));
            return true;
        }
    }
}
