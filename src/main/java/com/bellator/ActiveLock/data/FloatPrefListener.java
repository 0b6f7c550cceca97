/*
 * Writes one saved float setting into the shared settings editor, taking the key from the
 * element's name attribute and the number from its value attribute.
 */
package com.bellator.ActiveLock.data;

import android.content.SharedPreferences;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/** Restores one <float name="..." value="..."/> entry of a saved settings file. */
public class FloatPrefListener implements StartElementListener {
	private final SharedPreferences.Editor editor;

	public FloatPrefListener(BackupRestore activity, SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	public void start(Attributes attributes) {
		String value = attributes.getValue("value");
		// A missing or non-numeric value attribute makes parseFloat throw, so nothing is put for
		// that element; the put only takes effect once the editor is committed.
		editor.putFloat(attributes.getValue("name"), Float.parseFloat(value));
	}
}
