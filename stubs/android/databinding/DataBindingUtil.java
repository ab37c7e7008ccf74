// Stand-in for the data-binding runtime library (com.android.databinding:library, not served),
// written from its callers in this project.
package android.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a data-bound layout and creates its binding through the app's mapper.
 */
public class DataBindingUtil {
    private static DataBinderMapper sMapper;

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        // When attached, inflate returns the parent: the layout's root is the child just added.
        final View root = useChildren ? parent.getChildAt(startChildren) : view;
        return bind(inflater.getContext(), bindingComponent, root, layoutId);
    }

    /**
     * The app registers no default component, so this is always null.
     */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(Context context,
            DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) getDataBinder(getMapper(context), bindingComponent, root, layoutId);
    }

    /**
     * The app's mapper is the generated class DataBinderMapperImpl in the app's package.
     */
    private static synchronized DataBinderMapper getMapper(Context context) {
        if (sMapper == null) {
            try {
                sMapper = (DataBinderMapper) Class.forName(context.getPackageName()
                        + ".DataBinderMapperImpl").newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no DataBinderMapperImpl for " + context.getPackageName(), e);
            }
        }
        return sMapper;
    }

    /**
     * Asks the mapper, then the mappers it depends on, until one knows the layout.
     */
    private static ViewDataBinding getDataBinder(DataBinderMapper mapper,
            DataBindingComponent bindingComponent, View root, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(bindingComponent, root, layoutId);
        if (binding != null) {
            return binding;
        }
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            binding = getDataBinder(dependency, bindingComponent, root, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
