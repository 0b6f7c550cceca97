/*
 * Stand-in for mobi.intuitit.android.widget.BoundRemoteViews, the row layout half of the
 * scrollable-widget API of ADW/LauncherPro-era launchers ("hpp" protocol). The app calls it by
 * the library's shrunk names a() and b(); each records one view action, either fixed or bound to
 * a cursor column that the launcher reads for every row of the list.
 */
package mobi.intuitit.android.widget;

import android.app.PendingIntent;

public class BoundRemoteViews extends SimpleRemoteViews {

	public BoundRemoteViews(int layoutId) {
		super(layoutId);
	}

	/** Fixed boolean, e.g. setClickable. */
	public void a(int viewId, String method, boolean value) {
		add(viewId, method, value, -1);
	}

	/** On-click intent; the row's value of cursorColumn is put in it under extraKey. */
	public void a(int viewId, PendingIntent intent, String extraKey, int cursorColumn) {
		add(viewId, "setOnClickIntent:" + extraKey, intent, cursorColumn);
	}

	/** Text bound to cursorColumn; defaultResource is shown when the row has none. */
	public void a(int viewId, String method, int cursorColumn, int defaultResource) {
		add(viewId, method, defaultResource, cursorColumn);
	}

	/** Fixed float, e.g. setTextSize. */
	public void a(int viewId, String method, float value) {
		add(viewId, method, value, -1);
	}

	/** Int bound to cursorColumn, e.g. a colour per row. */
	public void a(int viewId, String method, int cursorColumn) {
		add(viewId, method, null, cursorColumn);
	}

	/** Fixed text. */
	public void a(int viewId, String method, String value) {
		add(viewId, method, value, -1);
	}

	/** Fixed int, e.g. setTextColor. */
	public void b(int viewId, String method, int value) {
		add(viewId, method, value, -1);
	}
}
