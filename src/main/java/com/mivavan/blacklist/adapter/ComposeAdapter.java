/*
 * Binds each entry of the list shared with ArrayAdapter to a recycled or newly inflated row, which
 * getView fills completely. The "time ago" text is worked out against the clock at bind time, so
 * it changes only when the row is bound again.
 */
package com.mivavan.blacklist.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.blacklist.util.TimeUtils;

import java.util.ArrayList;

import org.dalritro.app.blacklist.R;

/**
 * Rows of ComposeActivity: the message body, or a label for a call, with its time. Received
 * messages and calls sit on the left, sent ones (types 3 and 5) on the right in another colour.
 */
public class ComposeAdapter extends ArrayAdapter<LogEntry> {

    /**
     * Kept here because ArrayAdapter does not store the context; it serves inflation and time
     * formatting.
     */
    private final Context mContext;

    public ComposeAdapter(Context context, ArrayList<LogEntry> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the previous entry's settings, which is why gravity, background and
        // both texts are set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_compose, parent, false);
        }
        LogEntry entry = getItem(position);
        boolean sent = entry.mType == 3 || entry.mType == 5;

        ((LinearLayout) convertView).setGravity(sent ? Gravity.END : Gravity.START);
        convertView.findViewById(R.id.compose_bubble).setBackgroundResource(
                sent ? R.drawable.compose_bubble_out : R.drawable.compose_bubble_in);

        TextView body = (TextView) convertView.findViewById(R.id.compose_body);
        if (entry.isCallLog()) {
            // Only call types 1, 4 and 5 reach here: 1 gives missed, 5 outgoing, 4 incoming.
            int label = entry.mType == 1 ? R.string.compose_missed_call
                    : entry.mType == 5 ? R.string.compose_outgoing_call : R.string.compose_incoming_call;
            body.setText(label);
        } else {
            body.setText(entry.mBody);
        }
        TextView time = (TextView) convertView.findViewById(R.id.compose_time);
        time.setText(TimeUtils.formatTimeAgo(mContext, TimeUtils.getTime(), entry.mCreated));
        return convertView;
    }
}
