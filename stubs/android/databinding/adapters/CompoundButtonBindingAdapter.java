// Stand-in for the data-binding runtime library (com.android.databinding:library, not served),
// written from its callers in this project.
package android.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {
    /**
     * Sets the state only when it differs, so change listeners do not fire for the same value.
     */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
