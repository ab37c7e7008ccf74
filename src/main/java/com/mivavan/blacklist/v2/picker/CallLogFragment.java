/*
 * Lists the device call log, newest first, with one row per distinct number, and adds the tapped
 * number to the blacklist through updateAndFinish with match -1. onViewCreated sets up the
 * RecyclerView, then loadCallLogs queries the call log, builds the deduplicated list and installs
 * a CallLogsAdapter over it. Each ViewHolder shows the formatted number, with the name when there
 * is one, and the time since the call with its type. It keeps its entry as the view tag so that
 * the click handler can read it back.
 */
package com.mivavan.blacklist.v2.picker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.util.PhoneUtils;
import com.mivavan.blacklist.util.TimeUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;

import org.dalritro.app.blacklist.R;

public class CallLogFragment extends BaseNumberPickerFragment {
    /**
     * Reference time for the "ago" text in formatLine2, fixed when the fragment object is created.
     */
    long mNow = System.currentTimeMillis();

    /**
     * Column order matters, because loadCallLogs reads name, number, type and date by indexes 1 to
     * 4.
     */
    private static final String[] CALL_LOGS = new String[]{"_id", "name", "number", "type", "date"};

    /**
     * These hide the base class fields of the same names; the ViewHolder reads these, which are
     * set in onViewCreated.
     */
    private String mDefRegion;
    private PhoneNumberUtil mPhoneUtil;
    private RecyclerView recyclerView;
    private CallLogsAdapter adapter;

    protected void loadCallLogs() {
        // Sorted by date descending, so the first row seen for a number is its newest call.
        Cursor c = getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOGS, null,
                null, "date DESC");

        data = new ArrayList<>();
        // A null or empty cursor leaves the list empty, but an adapter is still set.
        if (c != null && c.moveToFirst()) {
            do {
                CallLogEntry entry = new CallLogEntry();
                entry.mName = c.getString(1);
                entry.mNumber = c.getString(2);
                entry.mType = c.getInt(3);
                entry.mDate = c.getLong(4);

                // keep only the latest entry per number
                if (!data.contains(entry))
                    data.add(entry);

            } while (c.moveToNext());
        }
        // Closed here because every value needed has already been copied into CallLogEntry
        // objects.
        DbHelper.tryCloseCursor(c);
        adapter = new CallLogsAdapter(getContext(), data);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.number_picker_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneUtil = PhoneNumberUtil.getInstance();
        mDefRegion = PhoneUtils.getCountryCode(getContext());

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The layout manager and recyclerView must be in place before loadCallLogs sets the
        // adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        loadCallLogs();
    }

    private ArrayList<CallLogEntry> data;

    class CallLogEntry {
        String mName;

        String mNumber;

        int mType;

        long mDate;

        /**
         * Equality uses only the number, and two null numbers count as equal, so contains in
         * loadCallLogs treats all calls from one number as a single entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            CallLogEntry other = (CallLogEntry) o;
            if (mNumber == null) {
                if (other.mNumber != null)
                    return false;
            } else if (!mNumber.equals(other.mNumber))
                return false;
            return true;
        }
    }

    private class CallLogsAdapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater mInflater;
        private long mNow;
        private final Context context;
        private ArrayList<CallLogEntry> data;

        public CallLogsAdapter(Context context, ArrayList<CallLogEntry> data) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            mNow = System.currentTimeMillis();
            this.data = data;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CallLogEntry entry = data.get(position);
            holder.bind(entry);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_2lines, parent, false);
            return new ViewHolder(view);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text1, text2;

        public ViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(android.R.id.text1);
            text2 = (TextView) itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(this);
        }

        /**
         * Formats the number for mDefRegion; with a name the line reads "name [number]", otherwise
         * it is just the number.
         */
        private CharSequence formatLine1(CallLogEntry entry) {
            String number = PhoneUtils.formatPhoneNumber(mPhoneUtil, entry.mNumber, mDefRegion);

            if (TextUtils.isEmpty(entry.mName))
                return number;

            return String.format("%s [%s]", entry.mName, number);
        }

        private CharSequence formatLine2(CallLogEntry entry) {
            String type;
            // Any type other than incoming or outgoing, not just missed, is labelled "Missed
            // call".
            switch (entry.mType) {
                case CallLog.Calls.INCOMING_TYPE:
                    type = "Incoming";
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    type = "Outgoing";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                default:
                    type = "Missed call";
                    break;
            }

            return String.format("%s (%s)", TimeUtils.formatTimeAgo(getContext(), mNow, entry.mDate), type);
        }

        public void bind(CallLogEntry entry) {
            // The entry is kept as the tag so that onClick can get it back without a position.
            itemView.setTag(entry);
            text1.setText(formatLine1(entry));
            text2.setText(formatLine2(entry));
        }

        @Override
        public void onClick(View v) {
            CallLogEntry tag = (CallLogEntry) v.getTag();
            // Match -1 skips the regex check in updateAndFinish.
            updateAndFinish(tag.mName, tag.mNumber, -1);
        }
    }

}
