/*
 * Checked exception that carries only a message string.
 */
package com.mivavan.about;

public class ChangelogException extends Exception {

	public ChangelogException(String message) {
		super(message);
	}
}
