/*
 * Stand-in for mobi.intuitit.android.widget.SimpleRemoteViews, the list layout half of the
 * scrollable-widget API that ADW/LauncherPro-era launchers ("hpp" protocol) offered. The real
 * library is not published anywhere; this keeps only what the app calls: a layout id and the
 * recorded view actions, parcelled so the launcher can apply them to its own views.
 */
package mobi.intuitit.android.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SimpleRemoteViews implements Parcelable {

	/** One recorded call: the method named on the view with the given id, with one argument. */
	static class Action {
		final int viewId;
		final String method;
		final Object value;
		/** Cursor column the value is read from per row, or -1 for a fixed value. */
		final int cursorColumn;

		Action(int viewId, String method, Object value, int cursorColumn) {
			this.viewId = viewId;
			this.method = method;
			this.value = value;
			this.cursorColumn = cursorColumn;
		}
	}

	final int layoutId;
	final ArrayList<Action> actions = new ArrayList<Action>();

	public SimpleRemoteViews(int layoutId) {
		this.layoutId = layoutId;
	}

	void add(int viewId, String method, Object value, int cursorColumn) {
		actions.add(new Action(viewId, method, value, cursorColumn));
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(layoutId);
		dest.writeInt(actions.size());
		for (Action a : actions) {
			dest.writeInt(a.viewId);
			dest.writeString(a.method);
			dest.writeValue(a.value);
			dest.writeInt(a.cursorColumn);
		}
	}

	public static final Parcelable.Creator<SimpleRemoteViews> CREATOR = new Parcelable.Creator<SimpleRemoteViews>() {
		public SimpleRemoteViews createFromParcel(Parcel in) {
			SimpleRemoteViews views = new SimpleRemoteViews(in.readInt());
			for (int n = in.readInt(); n > 0; n--)
				views.add(in.readInt(), in.readString(), in.readValue(SimpleRemoteViews.class.getClassLoader()), in.readInt());
			return views;
		}

		public SimpleRemoteViews[] newArray(int size) {
			return new SimpleRemoteViews[size];
		}
	};
}
