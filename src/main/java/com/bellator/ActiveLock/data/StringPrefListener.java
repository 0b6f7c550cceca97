/*
 * Restores one string setting across two callbacks: the element's start supplies the key and its
 * end supplies the text. The name field carries the key between them, so start must come before
 * end for the same element.
 */
package com.bellator.ActiveLock.data;

import android.content.SharedPreferences;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/** Restores one <string name="...">text</string> entry of a saved settings file. */
public class StringPrefListener implements StartElementListener, EndTextElementListener {
	private final SharedPreferences.Editor editor;
	private String name;

	public StringPrefListener(BackupRestore activity, SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	public void start(Attributes attributes) {
		name = attributes.getValue("name");
	}

	public void end(String body) {
		// The key is whatever the last start stored; the body is the element's text.
		editor.putString(name, body);
	}
}
