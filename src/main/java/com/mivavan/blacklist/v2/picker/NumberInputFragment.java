/*
 * Shows a field for a number or pattern and a match-mode spinner. On Add it passes the trimmed
 * text and the spinner position to the base picker's updateAndFinish.
 */
package com.mivavan.blacklist.v2.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivavan.blacklist.BlacklistBaseApp;

import org.dalritro.app.blacklist.R;

/**
 * Blacklists a typed number or pattern with its match mode (spinner position = match: 0 exact,
 * 1 starts with, 2 ends with, 3 contains, 4 regex).
 */
public class NumberInputFragment extends BaseNumberPickerFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.number_input_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText number = (EditText) view.findViewById(R.id.edit_number);
        final Spinner match = (Spinner) view.findViewById(R.id.spn_match_option);
        // A match mode other than exact is a pro feature.
        match.setEnabled(!BlacklistBaseApp.isShowAd(getContext()));

        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = number.getText().toString().trim();
                // Blank or all-space input passes nothing on.
                if (!TextUtils.isEmpty(text)) {
                    // The first argument is always an empty string here; the spinner position goes
                    // on as the match mode.
                    updateAndFinish("", text, match.getSelectedItemPosition());
                }
            }
        });
    }
}
