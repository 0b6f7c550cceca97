/*
 * Copies one boolean attribute pair from a saved settings element into the given editor; nothing
 * is stored until the caller commits that editor.
 */
package com.bellator.ActiveLock.data;

import android.content.SharedPreferences;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/** Restores one <boolean name="..." value="..."/> entry of a saved settings file. */
public class BooleanPrefListener implements StartElementListener {
	private final SharedPreferences.Editor editor;

	public BooleanPrefListener(BackupRestore activity, SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	public void start(Attributes attributes) {
		String value = attributes.getValue("value");
		// parseBoolean yields true only for "true" in any letter case; a missing or other value is
		// stored as false.
		editor.putBoolean(attributes.getValue("name"), Boolean.parseBoolean(value));
	}
}
