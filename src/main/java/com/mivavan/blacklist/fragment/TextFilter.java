/*
 * Shows the keyword filter list held in Config, lets the user add, edit, delete and retag
 * keywords, and saves each change through Config.updatePreference. The adapter wraps the same
 * ArrayList as mConf.mKeywords.keywords, so each change mutates that list, saves it, then calls
 * notifyDataSetChanged. A tap or long press on a row opens a context menu whose items lead to the
 * option, log-option or edit handlers. The add menu item and the edit item both open EditDialog,
 * and mTextFilterEditMode with mTextFilterEditPos tell createNewTextFilter which case it is
 * handling. onCreateView must run first, since it sets mContext, mConf and the adapter that the
 * handlers use.
 */
package com.mivavan.blacklist.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.adapter.ArrayAdapter;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.Keyword;
import com.mivavan.common.pref.MCIntegerPreference;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.dalritro.app.blacklist.R;

public class TextFilter extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    private TextFilterAdapter mTextFilterAdapter;
    private Config mConf;
    private FragmentActivity mContext;
    /**
     * Recreated by each EditDialog and read by that dialog's OK button, so it holds the text field
     * of the most recently built dialog.
     */
    private EditText mTextFilterEditText;
    /**
     * Index in mConf.mKeywords.keywords of the keyword being edited; it has meaning only while
     * mTextFilterEditMode is true, and editTextFilter sets it only after its range check.
     */
    private int mTextFilterEditPos;
    /**
     * True when the dialog edits an existing keyword, false when it adds one; editTextFilter sets
     * it, the add menu item clears it, and createNewTextFilter reads it when OK is pressed.
     */
    private boolean mTextFilterEditMode;

    /**
     * A missing list or an out-of-range position leaves both edit fields untouched and shows no
     * dialog; otherwise the position is recorded before the dialog opens, because
     * createNewTextFilter reads it later when OK is pressed.
     */
    private void editTextFilter(int pos) {
        ArrayList<Keyword> lst = mConf.mKeywords.keywords;
        if (lst == null)
            return;
        if (pos < 0 || pos >= lst.size())
            return;

        mTextFilterEditMode = true;
        mTextFilterEditPos = pos;
        showDialog();
    }

    /**
     * The context menu passes 2 to enable logging and 3 to disable it; formatLine2 shows the
     * enabled text only for 2.
     */
    private void setTextFilterLogOption(int pos, int option) {
        ArrayList<Keyword> lst = mConf.mKeywords.keywords;
        if (lst == null)
            return;
        if (pos < 0 || pos >= lst.size())
            return;

        lst.get(pos).logOption = option;
        mConf.updatePreference();
        mTextFilterAdapter.notifyDataSetChanged();
    }

    private void setTextFilterOption(int pos, int option) {
        ArrayList<Keyword> lst = mConf.mKeywords.keywords;
        if (lst == null)
            return;
        if (pos < 0 || pos >= lst.size())
            return;

        // option 2 means the word is a regular expression
        if (option == 2) {
            // Compiling the stored word rejects a switch to regex mode when the word is not a
            // valid pattern; on failure the keyword keeps its old option and nothing is saved.
            try {
                Pattern.compile(lst.get(pos).word);

                lst.get(pos).option = option;
                mConf.updatePreference();
                mTextFilterAdapter.notifyDataSetChanged();
            } catch (Throwable e) {
                Toast.makeText(mContext, "RegEx is not valid",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            lst.get(pos).option = option;
            mConf.updatePreference();
            mTextFilterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A new EditDialog builds the dialog on every call. Its dialog is shown directly, because the
     * fragment manager refuses a non-static inner fragment.
     */
    private void showDialog() {
        new EditDialog().onCreateDialog(null).show();
    }

    /**
     * dialog for add or edit Keyword filter
     */
    public class EditDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    mContext);
            builder.setMessage(R.string.case_insensitive);
            builder.setTitle(R.string.add_filter);
            // A fresh field for each dialog; the OK listener reads this field rather than a local,
            // so it sees the text typed into this dialog.
            mTextFilterEditText = new EditText(mContext);
            builder.setView(mTextFilterEditText);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String word = mTextFilterEditText.getText()
                                    .toString();
                            // createNewTextFilter does the empty, pattern and duplicate checks, so
                            // the dialog closes on OK even when the word is refused.
                            createNewTextFilter(word);
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            return builder.create();
        }

    }

    /**
     * Empty text does nothing. A new keyword's match mode comes from the
     * "default_text_filter_action" preference, and 1 is used when it is unset; an edited keyword
     * keeps its own mode. The pattern is checked only when that mode is 2.
     * The word is refused if Keyword.equals matches any other entry. On success the list is saved
     * through updatePreference.
     */
    protected void createNewTextFilter(String word) {
        // Consulted only when adding; an edit takes its option from the stored keyword instead.
        final MCIntegerPreference pref = new MCIntegerPreference(this.mContext,
                "default_text_filter_action");

        if (!TextUtils.isEmpty(word)) {
            boolean match = false;
            Keyword item = new Keyword();
            item.word = word;
            item.option = mTextFilterEditMode ? mConf.mKeywords.keywords.get(mTextFilterEditPos).option
                    : pref.getValue(1);
            if (item.option == 2) {
                try {
                    Pattern.compile(word);
                } catch (Throwable e) {
                    Toast.makeText(mContext, R.string.pattern_syntax_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Every entry is scanned except the one being edited, so an edit that keeps the same
            // word is not refused. Example: editing position 3 when only entry 3 matches finds i =
            // 3, which is skipped, and the edit is saved; if entry 5 also matches, match becomes
            // true and the toast is shown.
            for (int i = 0, s = mConf.mKeywords.keywords.size(); i < s; i++) {
                if (item.equals(mConf.mKeywords.keywords.get(i))) {
                    if (!mTextFilterEditMode || i != mTextFilterEditPos) {
                        match = true;
                        break;
                    }
                }
            }

            if (!match) {
                if (mTextFilterEditMode) {
                    // Editing replaces only the word; the stored entry keeps its option and
                    // logOption.
                    mConf.mKeywords.keywords.get(mTextFilterEditPos).word = item.word;
                } else {
                    mConf.mKeywords.keywords.add(item);
                }
                mConf.updatePreference();
                // The adapter is null until onCreateView runs; the list is saved either way.
                if (mTextFilterAdapter != null)
                    mTextFilterAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(mContext,
                        R.string.keyword_alredy_exist, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The delete icon's tag is the Keyword that getView bound to that row;
        // ArrayList.remove(Object) drops the first entry equal to it under Keyword.equals.
        switch (v.getId()) {
            case R.id.image_delete:
                Keyword key = (Keyword) v.getTag();
                mConf.mKeywords.keywords.remove(key);
                mConf.updatePreference();
                mTextFilterAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes the keyword list directly because this list has no header. The
        // plain and regex items set option 1 or 2; the log items set logOption 2 to enable or 3 to
        // disable.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        final int menuItemId = item.getItemId();

        if (menuItemId == R.id.menu_text_filter_plain)
            setTextFilterOption(info.position, 1);
        else if (menuItemId == R.id.menu_text_filter_regex)
            setTextFilterOption(info.position, 2);
        else if (menuItemId == R.id.menu_text_filter_log_enable)
            setTextFilterLogOption(info.position, 2);
        else if (menuItemId == R.id.menu_text_filter_log_disable)
            setTextFilterLogOption(info.position, 3);
        else if (menuItemId == R.id.menu_edit)
            editTextFilter(info.position);

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuinfo) {
        // Without adapter menu info there is no row to title the menu with, so only the base menu
        // is built.
        if (menuinfo == null) {
            super.onCreateContextMenu(menu, view, menuinfo);
            return;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuinfo;
        final int pos = info.position;

        if (info != null && info.position != AdapterView.INVALID_POSITION) {

        } else {
            super.onCreateContextMenu(menu, view, menuinfo);
        }

        // The header shows the row's keyword, and the inflated items are the ids that
        // onContextItemSelected dispatches on.
        menu.setHeaderTitle(mConf.mKeywords.keywords.get(pos).word);
        mContext.getMenuInflater().inflate(R.menu.menu_context_text_filter,
                menu);
        final MenuItem disableLogMi = menu
                .findItem(R.id.menu_text_filter_log_disable);
        // The log-disable item is enabled only when BlacklistBaseApp.isShowAd returns false; the
        // other items stay enabled.
        disableLogMi.setEnabled(!BlacklistBaseApp.isShowAd(mContext));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the shared fields that the menu, click and dialog handlers read later.
        mContext = this.getActivity();
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.activity_textfilter, container, false);

        mConf = Config.getInstance(mContext);
        mListView = (ListView) view.findViewById(R.id.listview);
        View emptyView = view.findViewById(R.id.text_empty);
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);
        // Registering the list lets a long press reach onCreateContextMenu; onItemClick opens the
        // same menu on a normal tap.
        registerForContextMenu(mListView);

        // The adapter keeps this same ArrayList, so the add, edit and delete paths change it in
        // place and only need notifyDataSetChanged to redraw.
        mTextFilterAdapter = new TextFilterAdapter(mContext, mConf.mKeywords.keywords);
        mListView.setAdapter(mTextFilterAdapter);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getChildAt takes an index among visible children, so the adapter position is offset by
        // the first visible position; e.g. position 12 with first visible 10 gives child 2. A null
        // child means the row is off screen, and no menu is shown.
        view = parent.getChildAt(position - parent.getFirstVisiblePosition());
        if (view != null)
            parent.showContextMenuForChild(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // Clears edit mode so that createNewTextFilter appends a new keyword instead of
            // overwriting the last edited one.
            mTextFilterEditMode = false;
            showDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    class TextFilterAdapter extends ArrayAdapter<Keyword> {

        Context context;

        public TextFilterAdapter(Context context, ArrayList<Keyword> data) {
            super(context, data);
            mInflater = LayoutInflater.from(context);
            mData = data;
            this.context = context;
        }

        private LayoutInflater mInflater;
        private ArrayList<Keyword> mData;

        class ViewHolder {
            TextView mText1;
            TextView mText2;
            ImageView mDelete;
        }

        /**
         * Builds the second row line: the matched text for option 2 and the included text for any
         * other option, then the enabled-log text only for logOption 2. Example: option 1 with
         * logOption 3 gives the included text, " | ", then the disabled-log text.
         */
        private CharSequence formatLine2(Keyword key) {
            StringBuffer buff = new StringBuffer();
            buff.append(
                    context.getString(key.option == 2 ? R.string.is_matched : R.string.is_included))
                    .append(" | ");
            buff.append(
                    context.getString(key.logOption == 2 ? R.string.enable_log : R.string.disable_log));
            return buff.toString();
        }

        @Override
        public View getView(int pos, View v, ViewGroup g) {

            ViewHolder holder;
            // Rows are inflated once and reused; the holder caches the child views so a recycled
            // row is only rebound.
            if (v == null) {
                v = mInflater.inflate(R.layout.item_text_filter, null);
                holder = new ViewHolder();
                holder.mText1 = (TextView) v.findViewById(android.R.id.text1);
                holder.mText2 = (TextView) v.findViewById(android.R.id.text2);
                holder.mDelete = (ImageView) v.findViewById(R.id.image_delete);
                // Every delete icon routes to the fragment's onClick, which tells the rows apart
                // by the tag set below.
                holder.mDelete.setOnClickListener(TextFilter.this);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            Keyword key = mData.get(pos);
            // Retagged on each bind because a recycled row may have shown another keyword.
            holder.mDelete.setTag(key);
            holder.mText1.setText(key.word);
            holder.mText2.setText(formatLine2(key));
            return v;
        }
    }
}
