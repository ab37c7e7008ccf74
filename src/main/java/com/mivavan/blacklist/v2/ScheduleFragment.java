/*
 * Builds a settings screen that edits a copy of one schedule entry, then writes it back to the
 * shared Config list. onCreateView seeds the views from the first stored entry. Each change of a
 * day check, the by-day switch, the mode spinner or the picked time runs update(), which rebuilds
 * the copy from the views and re-binds it. Save runs update() once more, stamps the creation time,
 * replaces or adds index 0 of the list, stores the preferences, reschedules and finishes the
 * activity.
 */
package com.mivavan.blacklist.v2;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.mivavan.blacklist.activity.WidgetSettingActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.Schedule;
import com.mivavan.blacklist.model.ScheduleEntry;
import com.mivavan.blacklist.service.BootReceiver;
import com.mivavan.blacklist.util.TimeUtils;

import java.util.ArrayList;

import org.dalritro.app.blacklist.R;
import org.dalritro.app.blacklist.databinding.ScheduleFragmentBinding;

/**
 * Edits the first stored schedule, or a new one when none is stored, through schedule_fragment's
 * binding. Save stores it in place of the first one, re-arms the alarm and closes the screen.
 */
public class ScheduleFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener,
        TimePickerDialog.OnTimeSetListener {

    /** Schedule bits in the order of the day checks, Monday first. */
    private static final int[] DAYS = {ScheduleEntry.MONDAY, ScheduleEntry.TUEDAY, ScheduleEntry.WEDNESDAY,
            ScheduleEntry.THURDAY, ScheduleEntry.FRIDAY, ScheduleEntry.SATURDAY, ScheduleEntry.SUNDAY};

    private ScheduleFragmentBinding mBinding;
    /**
     * Wraps the edited copy; its byDay flag mirrors the switch, and its entry is what Save stores.
     */
    private Schedule mSchedule;
    private CompoundButton[] mDayChecks;
    private CompoundButton mOn;
    private Spinner mMode;
    private CompoundButton mAutoSMS;
    private EditText mSMS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = ScheduleFragmentBinding.inflate(inflater, container, false);
        ArrayList<ScheduleEntry> schedules = Config.getInstance(getContext()).mSchedule.schedules;
        ScheduleEntry stored = schedules.isEmpty() ? new ScheduleEntry() : schedules.get(0);
        // Edits go to a new entry, so the stored one stays as it is until Save.
        ScheduleEntry entry = new ScheduleEntry();
        // Only the time and the days are copied here; update() fills the other fields from the
        // views set up below.
        entry.mWhen = stored.mWhen;
        entry.mDaysOfWeek = stored.mDaysOfWeek;
        mSchedule = new Schedule(entry);
        mBinding.setSchedule(mSchedule);
        mBinding.setScheduleFragment(this);
        mBinding.executePendingBindings();

        View root = mBinding.getRoot();
        mDayChecks = new CompoundButton[]{mBinding.mondayCheck, mBinding.tuesdayCheck, mBinding.wednesdayCheck,
                mBinding.thursdayCheck, mBinding.fridayCheck, mBinding.saturdayCheck, mBinding.sundayCheck};
        for (int i = 0; i < DAYS.length; i++) {
            // Each check is set before its listener is attached, so seeding the seven boxes does
            // not run update() while mOn and the other view fields are still null.
            mDayChecks[i].setChecked((stored.mDaysOfWeek & DAYS[i]) != 0);
            mDayChecks[i].setOnCheckedChangeListener(this);
        }
        mBinding.scheduleSwitch.setOnCheckedChangeListener(this);
        mOn = (CompoundButton) root.findViewById(R.id.schedule_on);
        mOn.setChecked(stored.mOn);
        mMode = (Spinner) root.findViewById(R.id.schedule_mode);
        // indexOf turns the stored mode into a spinner position, and update() turns the position
        // back through MODES, so the spinner order must follow MODES.
        mMode.setSelection(WidgetSettingActivity.indexOf(stored.mPrivacy));
        mMode.setOnItemSelectedListener(this);
        mAutoSMS = (CompoundButton) root.findViewById(R.id.schedule_auto_sms);
        mAutoSMS.setChecked(stored.mAutoSMS);
        // Config pads the stored text with spaces.
        mSMS = (EditText) root.findViewById(R.id.schedule_sms);
        mSMS.setText(stored.mSMS.trim());
        root.findViewById(R.id.schedule_time).setOnClickListener(this);
        root.findViewById(R.id.schedule_save).setOnClickListener(this);
        // Runs only after every view field is assigned, so the copy starts from what the views
        // show.
        update();
        return root;
    }

    /**
     * Reads the views into the edited entry and re-binds it, so the day rows and the summary
     * follow. The days count only while the switch is on; off gives a one-time schedule.
     */
    private void update() {
        ScheduleEntry entry = mSchedule.entry;
        mSchedule.byDay = mBinding.scheduleSwitch.isChecked();
        // The days are rebuilt from zero each time, so an unchecked day or a switched-off switch
        // clears its bit. With the switch on and Monday and Friday checked this gives MONDAY |
        // FRIDAY; with the switch off it gives NONE whatever is checked.
        entry.mDaysOfWeek = ScheduleEntry.NONE;
        for (int i = 0; i < DAYS.length; i++) {
            if (mSchedule.byDay && mDayChecks[i].isChecked()) entry.mDaysOfWeek |= DAYS[i];
        }
        entry.mOn = mOn.isChecked();
        entry.mPrivacy = WidgetSettingActivity.MODES[mMode.getSelectedItemPosition()];
        entry.mAutoSMS = mAutoSMS.isChecked();
        // This class sets no listener on the SMS field, so Save's own call to update() is what
        // reads the final text.
        entry.mSMS = mSMS.getText().toString().trim();
        mBinding.setSchedule(mSchedule);
        mBinding.executePendingBindings();
    }

    @Override
    public void onClick(View v) {
        ScheduleEntry entry = mSchedule.entry;
        if (v.getId() == R.id.schedule_time) {
            // mWhen counts minutes after midnight, so 450 opens the picker at 7:30.
            new TimePickerDialog(getContext(), this, entry.mWhen / 60, entry.mWhen % 60,
                    DateFormat.is24HourFormat(getContext())).show();
        } else if (v.getId() == R.id.schedule_save) {
            // Reads the views once more so the stored entry matches the screen at the moment of
            // saving.
            update();
            // A one-time schedule counts from now.
            entry.mCreated = TimeUtils.getTime();
            Config conf = Config.getInstance(getContext());
            ArrayList<ScheduleEntry> schedules = conf.mSchedule.schedules;
            // Only index 0 is replaced; any later entries in the list stay as they are.
            if (schedules.isEmpty()) {
                schedules.add(entry);
            } else {
                schedules.set(0, entry);
            }
            // The list was changed in place on the Config singleton; this stores it before the
            // alarm is re-armed.
            conf.updatePreference();
            BootReceiver.reschedule(getContext());
            getActivity().finish();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // For example, 14:05 gives 14 * 60 + 5 = 845.
        mSchedule.entry.mWhen = hourOfDay * 60 + minute;
        update();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        update();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        update();
    }

    /**
     * Keeps the last chosen mode in the entry.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
