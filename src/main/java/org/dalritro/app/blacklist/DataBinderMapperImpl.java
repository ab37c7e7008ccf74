/*
 * Maps the two data-binding layouts to their generated binding classes. layoutIds turns a layout
 * resource id into local index 1 or 2, and getDataBinder switches on it, checks the root view's
 * tag and builds the matching binding. getLayoutId goes from tag back to resource id, and
 * convertBrIdToString names variable ids.
 */
package org.dalritro.app.blacklist;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dalritro.app.blacklist.databinding.BlacklistFragmentBindingImpl;
import org.dalritro.app.blacklist.databinding.ScheduleFragmentBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray returns 0 for unmapped ids, which the > 0 checks treat as unknown.
   */
  private static final SparseIntArray layoutIds;
  
  static {
      layoutIds = new SparseIntArray(2);
      layoutIds.put(R.layout.blacklist_fragment, 1);
      layoutIds.put(R.layout.schedule_fragment, 2);
    }
    
    private static class BrNameMap {
        /**
         * Variable id to name; ids outside 0 to 2 have no entry.
         */
        static final SparseArray<String> brNames = new SparseArray<String>(4);
    
        static {
            brNames.put(0, "_all");
            brNames.put(1, "data");
            brNames.put(2, "handlers");
        }
    }
    
    private static class LayoutIdMap {
        static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(2);
    
        static {
            layoutIdsByTag.put("layout/blacklist_fragment_0", R.layout.blacklist_fragment);
            layoutIdsByTag.put("layout/schedule_fragment_0", R.layout.schedule_fragment);
        }
    }
    
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Lists the library's base-adapters mapper as this mapper's one dependency.
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // R.layout.schedule_fragment gives 2; an unrelated layout id gives 0 and falls through to
        // return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // A mapped layout whose root has no tag can't be matched, so this throws rather
                // than returning null.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag must equal this exact string; any other value, such as another
                    // layout's tag, throws below.
                    if("layout/blacklist_fragment_0".equals(tag)) {
                        return new BlacklistFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for blacklist_fragment is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/schedule_fragment_0".equals(tag)) {
                        return new ScheduleFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for schedule_fragment is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        // For a mapped layout only views[0]'s tag is checked for presence; no binding is built, so
        // even a tagged array yields null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        final Integer tmpVal = LayoutIdMap.layoutIdsByTag.get(tag);
        // Unknown tags give 0, the same value getDataBinder treats as unmapped.
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Null for an id with no entry.
        String tmpVal = BrNameMap.brNames.get(id);
        return tmpVal;
    }
}
