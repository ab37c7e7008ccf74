// Stand-in for the data-binding runtime library (com.android.databinding:library, not served),
// written from its callers in this project.
package android.databinding;

/**
 * Supplies binding adapters that need an instance. No binding here uses one, so it has no members.
 */
public interface DataBindingComponent {
}
