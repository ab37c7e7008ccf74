/*
 * Binds the schedule layout to a Schedule. The schedule's toString text goes into a TextView, and
 * its byDay flag checks a switch and enables seven LinearLayouts. The views are gathered into an
 * 18-slot array; the base class receives the check boxes, title and switch, and this class keeps
 * the root, the TextView and the seven layouts. setSchedule and invalidateAll set dirty bits and
 * request a rebind. executeBindings then takes and clears the bits under lock and, when the
 * schedule bit or the invalidate bit is set, refreshes all of these views at once. A
 * scheduleFragment value is stored but never read by executeBindings.
 */
package org.dalritro.app.blacklist.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.blacklist.model.Schedule;
import com.mivavan.blacklist.v2.ScheduleFragment;

import org.dalritro.app.blacklist.R;

public class ScheduleFragmentBindingImpl extends ScheduleFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids of the title and the seven check boxes go to slots 10 to 17. The check boxes run
        // Monday (11) through Sunday (17).
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.days_of_week_title, 10);
        sViewsWithIds.put(R.id.check_mon, 11);
        sViewsWithIds.put(R.id.check_tue, 12);
        sViewsWithIds.put(R.id.check_wed, 13);
        sViewsWithIds.put(R.id.check_thu, 14);
        sViewsWithIds.put(R.id.check_fri, 15);
        sViewsWithIds.put(R.id.check_sat, 16);
        sViewsWithIds.put(R.id.check_sun, 17);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final LinearLayout mboundView3;
    @NonNull
    private final LinearLayout mboundView4;
    @NonNull
    private final LinearLayout mboundView5;
    @NonNull
    private final LinearLayout mboundView6;
    @NonNull
    private final LinearLayout mboundView7;
    @NonNull
    private final LinearLayout mboundView8;
    @NonNull
    private final LinearLayout mboundView9;

    public ScheduleFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 slots cover indices 0 to 17. Slot 0 is the root, 1 is the TextView, 2 is the switch,
        // 3 to 9 are the layouts and 10 to 17 are the id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ScheduleFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base takes check boxes alphabetically, so slot 15 (Friday) comes first and slot 11
        // (Monday) second. Mixing up these indices would attach each check box field to the wrong
        // day.
        super(bindingComponent, root, 0
            , (android.support.v7.widget.AppCompatCheckBox) bindings[15]
            , (android.support.v7.widget.AppCompatCheckBox) bindings[11]
            , (android.support.v7.widget.AppCompatCheckBox) bindings[16]
            , (android.support.v7.widget.AppCompatCheckBox) bindings[17]
            , (android.support.v7.widget.AppCompatCheckBox) bindings[14]
            , (android.support.v7.widget.AppCompatCheckBox) bindings[12]
            , (android.support.v7.widget.AppCompatCheckBox) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.support.v7.widget.SwitchCompat) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.LinearLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        // Only views that executeBindings writes to are kept here. The check boxes and title are
        // stored in the base class untouched.
        this.scheduleSwitch.setTag(null);
        setRootTag(root);
        // Sets the initial invalidate bit so the first pass fills every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidate bit. It lies inside the 0x5 mask, so a full refresh
                // follows.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 and 2 are the binding variable ids of schedule and scheduleFragment
        if (1 == variableId) {
            setSchedule((Schedule) variable);
        }
        else if (2 == variableId) {
            setScheduleFragment((ScheduleFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSchedule(@Nullable Schedule Schedule) {
        this.schedule = Schedule;
        synchronized(this) {
            // Bit 0x1 marks a new schedule. ORing keeps a pending invalidate bit set.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Only stores the field: no dirty bit, property notification or rebind follows, so the views
     * are not refreshed by this call.
     */
    public void setScheduleFragment(@Nullable ScheduleFragment ScheduleFragment) {
        this.scheduleFragment = ScheduleFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing in one locked step keeps any bit set afterwards for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean scheduleByDay = false;
        String scheduleToString = null;
        Schedule schedule = this.schedule;

        // 0x5 combines the schedule bit 0x1 and the invalidate bit 0x4. The scheduleFragment bit
        // 0x2 is outside the mask. For example, flags of 0x4 give 0x4 & 0x5 = 0x4, which is
        // nonzero, so all views refresh.
        if ((dirtyFlags & 0x5L) != 0) {



                // A null schedule leaves byDay false and the text null, which unchecks the switch
                // and disables every day layout.
                if (schedule != null) {
                    // read schedule.byDay
                    scheduleByDay = schedule.byDay;
                    // read schedule.toString()
                    scheduleToString = schedule.toString();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

            // Goes through the binding adapter rather than setText directly, so a null value is
            // passed to the adapter as is.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, scheduleToString);
            // All seven day layouts share byDay, so they are enabled or disabled together.
            this.mboundView3.setEnabled(scheduleByDay);
            this.mboundView4.setEnabled(scheduleByDay);
            this.mboundView5.setEnabled(scheduleByDay);
            this.mboundView6.setEnabled(scheduleByDay);
            this.mboundView7.setEnabled(scheduleByDay);
            this.mboundView8.setEnabled(scheduleByDay);
            this.mboundView9.setEnabled(scheduleByDay);
            // The switch mirrors byDay, so it always agrees with the enabled state of the day
            // layouts.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.scheduleSwitch, scheduleByDay);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): schedule
        flag 1 (0x2L): scheduleFragment
        flag 2 (0x4L): null
    flag mapping end*/
}
