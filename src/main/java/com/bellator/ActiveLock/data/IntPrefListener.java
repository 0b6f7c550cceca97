/*
 * Writes one saved int setting into the shared settings editor, with the key from the name
 * attribute and the number from the value attribute.
 */
package com.bellator.ActiveLock.data;

import android.content.SharedPreferences;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/** Restores one <int name="..." value="..."/> entry of a saved settings file. */
public class IntPrefListener implements StartElementListener {
	private final SharedPreferences.Editor editor;

	public IntPrefListener(BackupRestore activity, SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	public void start(Attributes attributes) {
		String value = attributes.getValue("value");
		// A missing or non-integer value makes parseInt throw, so that entry is not put; puts only
		// land when the editor is committed.
		editor.putInt(attributes.getValue("name"), Integer.parseInt(value));
	}
}
