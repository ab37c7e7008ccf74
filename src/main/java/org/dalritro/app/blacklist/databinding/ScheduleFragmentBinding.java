/*
 * Abstract data-binding class for the schedule layout. It exposes the seven weekday check boxes,
 * the days-of-week title and the schedule switch as public final fields. It holds the bindable
 * schedule and scheduleFragment variables, whose setters are left to a subclass. Static inflate
 * methods create an instance from R.layout.schedule_fragment through DataBindingUtil. Callers use
 * these methods and then set the variables.
 */
package org.dalritro.app.blacklist.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavan.blacklist.model.Schedule;
import com.mivavan.blacklist.v2.ScheduleFragment;

import org.dalritro.app.blacklist.R;

/**
 * Public fields let callers reach the views directly without findViewById.
 */
public abstract class ScheduleFragmentBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatCheckBox fridayCheck;
    @NonNull
    public final AppCompatCheckBox mondayCheck;
    @NonNull
    public final AppCompatCheckBox saturdayCheck;
    @NonNull
    public final AppCompatCheckBox sundayCheck;
    @NonNull
    public final AppCompatCheckBox thursdayCheck;
    @NonNull
    public final AppCompatCheckBox tuesdayCheck;
    @NonNull
    public final AppCompatCheckBox wednesdayCheck;
    @NonNull
    public final TextView daysOfWeekTitle;
    @NonNull
    public final SwitchCompat scheduleSwitch;
    // variables
    @Bindable
    protected Schedule schedule;
    @Bindable
    protected ScheduleFragment scheduleFragment;
    /**
     * Subclasses pass the views already taken from the inflated layout. The order follows the
     * parameters (Friday, Monday, Saturday, Sunday, Thursday, Tuesday, Wednesday), not the week.
     */
    protected ScheduleFragmentBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , AppCompatCheckBox fridayCheck, AppCompatCheckBox mondayCheck, AppCompatCheckBox saturdayCheck
        , AppCompatCheckBox sundayCheck, AppCompatCheckBox thursdayCheck, AppCompatCheckBox tuesdayCheck
        , AppCompatCheckBox wednesdayCheck, TextView daysOfWeekTitle, SwitchCompat scheduleSwitch) {
        super(bindingComponent, root, localFieldCount);
        this.fridayCheck = fridayCheck;
        this.mondayCheck = mondayCheck;
        this.saturdayCheck = saturdayCheck;
        this.sundayCheck = sundayCheck;
        this.thursdayCheck = thursdayCheck;
        this.tuesdayCheck = tuesdayCheck;
        this.wednesdayCheck = wednesdayCheck;
        this.daysOfWeekTitle = daysOfWeekTitle;
        this.scheduleSwitch = scheduleSwitch;
    }
    /**
     * Implementations store the schedule. Whether the views refresh depends on the subclass.
     */
    public abstract void setSchedule(@Nullable Schedule schedule);

    public abstract void setScheduleFragment(@Nullable ScheduleFragment scheduleFragment);

    @NonNull
    public static ScheduleFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ScheduleFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflating through DataBindingUtil returns the binding for this layout rather than a bare
        // view. attachToRoot follows the usual LayoutInflater meaning.
        return android.databinding.DataBindingUtil.<ScheduleFragmentBinding>inflate(inflater, R.layout.schedule_fragment, root, attachToRoot, bindingComponent);
    }
}
