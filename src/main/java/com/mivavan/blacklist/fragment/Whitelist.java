/*
 * Shows the whitelist entries held in Config under a header checkbox for the whitelist-my-contact
 * setting, and lets the user add entries through a picker activity or remove them with a row icon
 * or the context menu. The adapter wraps the same ArrayList as mConf.mWhitelist.contacts, so a
 * removal changes that list, saves through updatePreference and calls notifyDataSetChanged.
 * Because the header sits at list position 0, context-menu positions are one greater than list
 * indices. When BlacklistBaseApp.isShowAd returns true, the add item and the header checkbox show
 * Util.showProDialog instead of changing the list or the setting.
 */
package com.mivavan.blacklist.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.activity.WhiteListContactPicker5;
import com.mivavan.blacklist.adapter.ArrayAdapter;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.WhiteListEntry;
import com.mivavan.blacklist.util.ContactImageLoader;
import com.mivavan.blacklist.util.PhoneUtils;
import com.mivavan.blacklist.util.Util;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;

import org.dalritro.app.blacklist.R;

public class Whitelist extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private WhitelistAdapter mWhitelistAdapter;
    private CheckBox mHeaderWhitelist;
    /**
     * mPhoneUtil and mDefRegion are shared with the adapter, which formats each number against the
     * region from PhoneUtils.getCountryCode.
     */
    private PhoneNumberUtil mPhoneUtil;
    private String mDefRegion;
    private Config mConf;
    private FragmentActivity mContext;
    private ListView mListView;

    /**
     * Inflates the header checkbox once and returns the same view on later calls; it starts from
     * the saved mWhiteListMyContact value and sends clicks to onClick.
     */
    private View getHeaderWhitelist() {
        if (mHeaderWhitelist == null) {
            mHeaderWhitelist = (CheckBox) mContext.getLayoutInflater().inflate(
                    R.layout.whitelist_header, null);

            mHeaderWhitelist.setChecked(mConf.mWhiteListMyContact);
            mHeaderWhitelist.setOnClickListener(this);

        }
        return mHeaderWhitelist;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 is the request code of the whitelist contact picker
        if (requestCode == 2) {
            // Only the request code is checked; resultCode and data are ignored, and the list is
            // redrawn from the shared contacts list.
            if (mWhitelistAdapter != null)
                mWhitelistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_whitelist_my_contact:
                // The setting is copied from the checkbox and saved only when isShowAd returns
                // false.
                if (BlacklistBaseApp.isShowAd(mContext)) {
                    Util.showProDialog(mContext);
                } else {
                    mConf.mWhiteListMyContact = mHeaderWhitelist.isChecked();
                    mConf.updatePreference();
                }
                break;

            case R.id.image_delete:
                // The tag is the entry that getView bound to this row; ArrayList.remove(Object)
                // drops the first entry equal to it under WhiteListEntry.equals.
                final WhiteListEntry entry = (WhiteListEntry) v.getTag();
                mConf.mWhitelist.contacts.remove(entry);
                mConf.updatePreference();
                if (mWhitelistAdapter != null)
                    mWhitelistAdapter.notifyDataSetChanged();
                break;
        }
        // Runs after every click that reaches this method, whichever branch was taken.
        this.addActionCount(1);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        final int id = item.getItemId();
        // Example: the first entry sits at list position 1, so contacts index 0 is removed.
        if (id == R.id.menu_remove_whitelist) {
            // the list has a header view, so positions are shifted by one
            mConf.mWhitelist.contacts.remove(info.position - 1);
            mConf.updatePreference();
            if (mWhitelistAdapter != null)
                mWhitelistAdapter.notifyDataSetChanged();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuinfo) {
        if (menuinfo == null) {
            super.onCreateContextMenu(menu, view, menuinfo);
            return;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuinfo;
        final int pos = info.position;

        // Position 0 is the header, which has no entry and no menu.
        if (info != null && info.position > 0) {

        } else {
            super.onCreateContextMenu(menu, view, menuinfo);
            return;
        }

        // Same offset as in onContextItemSelected: position 1 titles the menu with contacts entry
        // 0.
        menu.setHeaderTitle(mConf.mWhitelist.contacts.get(pos - 1)
                .getFriendlyName());
        mContext.getMenuInflater().inflate(R.menu.menu_context_whitelist, menu);
        super.onCreateContextMenu(menu, view, menuinfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = this.getActivity();
        setHasOptionsMenu(true);

        // Set before the adapter is created, because renderEntry formats numbers with these
        // fields.
        mPhoneUtil = PhoneNumberUtil.getInstance();
        mDefRegion = com.mivavan.blacklist.util.PhoneUtils
                .getCountryCode(mContext);

        final View view = inflater.inflate(R.layout.activity_whitelist, container, false);

        mConf = Config.getInstance(mContext);

        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        registerForContextMenu(mListView);

        View header = getHeaderWhitelist();
        // Added before setAdapter, so the header takes position 0 and the entries start at 1.
        mListView.addHeaderView(header);

        mWhitelistAdapter = new WhitelistAdapter(mContext, mConf.mWhitelist.contacts);
        mListView.setAdapter(mWhitelistAdapter);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the position, header included, to a visible child index so that a plain tap
        // opens the same context menu as a long press; an off-screen row gives null and no menu.
        view = parent.getChildAt(position - parent.getFirstVisiblePosition());
        if (view != null)
            parent.showContextMenuForChild(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_add) {
            if (BlacklistBaseApp.isShowAd(mContext)) {
                Util.showProDialog(mContext);
            } else {
                Intent i = new Intent(mContext, WhiteListContactPicker5.class);
                // Request code 2 is the value that onActivityResult checks before redrawing the
                // list.
                startActivityForResult(i, 2);
            }
            // Counted whether the picker or the dialog was shown.
            this.addActionCount(1);
        }
        return super.onOptionsItemSelected(item);
    }

    class WhitelistAdapter extends ArrayAdapter<WhiteListEntry> {

        private LayoutInflater mInflater;
        private ArrayList<WhiteListEntry> mData;

        Context context;
        private ContactImageLoader mContactImgLoader;

        public WhitelistAdapter(Context context, ArrayList<WhiteListEntry> data) {
            super(context, data);
            mInflater = LayoutInflater.from(context);
            mData = data;
            this.context = context;
            this.mContactImgLoader = new ContactImageLoader(
                    context);
        }

        class Holder {
            TextView mName;
            TextView mNumber;
            ImageView mBadge;
            ImageView mDelete;
        }


        /**
         * Shows the name with the formatted number beneath it; when the name is empty or the word
         * null in any case, the formatted number takes the name line and the number line is
         * hidden.
         */
        private void renderEntry(Holder holder, WhiteListEntry data) {
            String number = data.number;
            String formattedNumber = PhoneUtils.formatPhoneNumber(
                    mPhoneUtil, number, mDefRegion);
            if (!TextUtils.isEmpty(data.name)
                    && !"null".equalsIgnoreCase(data.name)) {
                holder.mName.setText(data.name);
                holder.mNumber.setText(formattedNumber);
                // Made visible again because a recycled row may have hidden it for an entry with
                // no name.
                holder.mNumber.setVisibility(View.VISIBLE);
            } else {
                holder.mName.setText(formattedNumber);
                holder.mNumber.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(int pos, View v, ViewGroup g) {
            Holder holder;
            if (v == null) {
                v = mInflater.inflate(R.layout.whitelist_item, null);

                holder = new Holder();
                holder.mName = (TextView) v.findViewById(R.id.txtName);
                holder.mNumber = (TextView) v.findViewById(R.id.txtNumber);
                holder.mBadge = (ImageView) v.findViewById(R.id.contact_badge);
                holder.mDelete = (ImageView) v.findViewById(R.id.image_delete);
                holder.mDelete.setOnClickListener(Whitelist.this);

                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }

            WhiteListEntry data = mData.get(pos);
            renderEntry(holder, data);
            // The badge image is looked up by the entry's number through ContactImageLoader.
            mContactImgLoader.loadPhoto(data.number, holder.mBadge);
            // Retagged on each bind so that the delete icon of a recycled row removes the entry it
            // now shows.
            holder.mDelete.setTag(data);

            return v;
        }

    }
}
