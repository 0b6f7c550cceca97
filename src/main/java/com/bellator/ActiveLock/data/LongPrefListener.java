/*
 * Writes one saved long setting into the shared settings editor, with the key from the name
 * attribute and the number from the value attribute.
 */
package com.bellator.ActiveLock.data;

import android.content.SharedPreferences;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/** Restores one <long name="..." value="..."/> entry of a saved settings file. */
public class LongPrefListener implements StartElementListener {
	private final SharedPreferences.Editor editor;

	public LongPrefListener(BackupRestore activity, SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	public void start(Attributes attributes) {
		String value = attributes.getValue("value");
		// A missing or non-numeric value makes parseLong throw and skips the entry; the put is
		// staged until the editor is committed.
		editor.putLong(attributes.getValue("name"), Long.parseLong(value));
	}
}
