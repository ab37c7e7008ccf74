/*
 * Abstract base that keeps an Android Context and an active flag for subclasses.
 */
package android.support.v7;

import android.content.Context;

public abstract class ContextHolder {

	protected Context context;
	protected boolean active;

	public ContextHolder(Context ctx) {
		this.context = ctx;
	}
}
