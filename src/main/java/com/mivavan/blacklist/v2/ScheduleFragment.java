package com.mivavan.blacklist.v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.ScheduleFragmentBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.Schedule;
import com.mivavan.blacklist.model.ScheduleEntry;

import java.util.ArrayList;

/**
 * Shows the first stored schedule, or a new one when none is stored, through schedule_fragment's
 * binding.
 */
public class ScheduleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScheduleFragmentBinding binding = ScheduleFragmentBinding.inflate(inflater, container, false);
        ArrayList<ScheduleEntry> schedules = Config.getInstance(getContext()).mSchedule.schedules;
        ScheduleEntry entry = schedules.isEmpty() ? new ScheduleEntry() : schedules.get(0);
        binding.setSchedule(new Schedule(entry));
        binding.setScheduleFragment(this);
        return binding.getRoot();
    }
}
