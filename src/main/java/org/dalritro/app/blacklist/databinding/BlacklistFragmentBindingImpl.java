/*
 * Binds the blacklist fragment layout: a root FrameLayout, a floating action button and a
 * RecyclerView. Setting the blacklistFragment variable sets a dirty bit and requests a rebind.
 * executeBindings later takes and clears the dirty bits under the object's lock. If the fragment
 * bit or the initial invalidate bit is set, it routes the button's clicks to the fragment's onFab
 * through a FabClickListener that is reused across rebinds. The dirty flags are the shared state:
 * setters and invalidateAll write them, while hasPendingBindings and executeBindings read them.
 */
package org.dalritro.app.blacklist.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.mivavan.blacklist.v2.BlacklistFragment;

import org.dalritro.app.blacklist.R;

public class BlacklistFragmentBindingImpl extends BlacklistFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the RecyclerView's id to slot 2 of the bindings array. Slot 0 is the root and slot
        // 1 is the button.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recycler_view, 2);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;
    // variables
    private FabClickListener mBlacklistFragmentOnFabAndroidViewViewOnClickListener;

    public BlacklistFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots match the three views cast in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BlacklistFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.support.design.widget.FloatingActionButton) bindings[1]
            , (android.support.v7.widget.RecyclerView) bindings[2]
            );
        // Clears the button's tag once the view has been placed in the bindings array.
        this.fab.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        setRootTag(root);
        // Sets the initial dirty bit so the first executeBindings sets the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with 0x2, the invalidate bit, which falls inside the 0x3 mask
                // used by executeBindings.
                mDirtyFlags = 0x2L;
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
        // 2 is the binding variable id of blacklistFragment
        if (2 == variableId) {
            setBlacklistFragment((BlacklistFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBlacklistFragment(@Nullable BlacklistFragment BlacklistFragment) {
        this.blacklistFragment = BlacklistFragment;
        synchronized(this) {
            // Bit 0x1 records a changed fragment. It is ORed in so an already pending invalidate
            // bit stays set.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags in one locked step means bits set later by a setter are
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BlacklistFragment blacklistFragment = this.blacklistFragment;
        FabClickListener blacklistFragmentOnFabAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {

                if (blacklistFragment != null) {
                    // read blacklistFragment::onFab
                    blacklistFragmentOnFabAndroidViewViewOnClickListener = (((mBlacklistFragmentOnFabAndroidViewViewOnClickListener == null) ? (mBlacklistFragmentOnFabAndroidViewViewOnClickListener = new FabClickListener()) : mBlacklistFragmentOnFabAndroidViewViewOnClickListener).setBlacklistFragment(blacklistFragment));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs whenever either bit is set, so it also clears the listener when the fragment is
            // null.
            this.fab.setOnClickListener(blacklistFragmentOnFabAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class FabClickListener implements android.view.View.OnClickListener{
        private BlacklistFragment value;
        public FabClickListener setBlacklistFragment(BlacklistFragment value) {
            this.value = value;
            // Returning null for a null fragment lets the caller pass the result straight to
            // setOnClickListener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the fragment set most recently.
            this.value.onFab(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): blacklistFragment
        flag 1 (0x2L): null
    flag mapping end*/
}
