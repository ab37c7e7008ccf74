/*
 * Inflates the blacklist fragment layout through DataBindingUtil and returns a binding that keeps
 * the views found during inflation in final fields. The static inflate overloads pass the layout
 * id and a binding component to DataBindingUtil. The concrete subclass maps the layout's views,
 * hands the fab and recycler view to the protected constructor, and rebinds when the fragment
 * variable changes.
 */
package org.dalritro.app.blacklist.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivavan.blacklist.v2.BlacklistFragment;

import org.dalritro.app.blacklist.R;

/**
 * Binding for R.layout.blacklist_fragment. It exposes the fab and recycler view, and the concrete
 * subclass supplies setBlacklistFragment.
 */
public abstract class BlacklistFragmentBinding extends ViewDataBinding {
    /**
     * Set once in the constructor; the subclass later clears the binding tag on this view.
     */
    @NonNull
    public final FloatingActionButton fab;
    @NonNull
    public final RecyclerView recyclerView;
    // variables
    @Bindable
    protected BlacklistFragment blacklistFragment;
    /**
     * The subclass passes 0 for localFieldCount and supplies the views taken from its mapped
     * binding slots.
     */
    protected BlacklistFragmentBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , FloatingActionButton fab, RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.fab = fab;
        this.recyclerView = recyclerView;
    }
    /**
     * In the subclass this marks the fragment dirty and requests a rebind, which sets or removes
     * the fab click listener.
     */
    public abstract void setBlacklistFragment(@Nullable BlacklistFragment blacklistFragment);

    @NonNull
    public static BlacklistFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent registered with DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BlacklistFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // attachToRoot follows LayoutInflater rules: when true, the inflated view is added to root
        // at once.
        return android.databinding.DataBindingUtil.<BlacklistFragmentBinding>inflate(inflater, R.layout.blacklist_fragment, root, attachToRoot, bindingComponent);
    }
}
