package com.bellator.ActiveLock;

/**
 * Launches what a tab list item asks for (TabClickListener, FeedClickListener).
 */
interface ClickHandler extends Launcher {
}
