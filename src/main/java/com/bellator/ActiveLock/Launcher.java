package com.bellator.ActiveLock;

import android.content.Intent;

/**
 * Something that starts an intent on behalf of a list click.
 */
public interface Launcher {
	void launch(Intent intent);
}
