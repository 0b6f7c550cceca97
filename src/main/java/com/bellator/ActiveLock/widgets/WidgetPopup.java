/*
 * Popup list for the tab named by the launching intent's action, shown even over the lock screen.
 * onCreate picks the adapter and item-click listener for that tab and starts loading data for sms,
 * email or tasks. While resumed, an email tab watches its content URI for changes. On pause the
 * popup unregisters that watcher and closes unless AccountRecord.keepPopupOpen was set.
 * handleItemClick turns a tapped row into an action for its tab and reports whether the popup
 * should close.
 */
package com.bellator.ActiveLock.widgets;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bellator.ActiveLock.AccountRecord;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.App.AdActivity;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.adapter.CallLogAdapter;
import com.bellator.ActiveLock.adapter.EmailAdapter;
import com.bellator.ActiveLock.adapter.EventAdapter;
import com.bellator.ActiveLock.adapter.FeedAdapter;
import com.bellator.ActiveLock.adapter.FeedClickListener;
import com.bellator.ActiveLock.adapter.SmsAdapter;
import com.bellator.ActiveLock.adapter.TabAdapter;
import com.bellator.ActiveLock.adapter.TabClickListener;
import com.bellator.ActiveLock.adapter.TaskAdapter;
import com.bellator.ActiveLock.data.FeedType;
import com.bellator.ActiveLock.data.SmsLoader;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.prefs.TaskStore;
import com.bellator.ActiveLock.sms.SmsHelper;
import com.bellator.ExecAssist.R;

public class WidgetPopup extends AdActivity implements OnClickListener
{
	ListView listView;
	FeatureFlag tab;
	public TabAdapter adapter;
	PopupActionHandler actionHandler;
	ContentObserver emailObserver;
	private ImageView backgroundView;
	
	/**
	 * Set in onCreate and cleared in onPause; onResume does not set it again.
	 */
	public static WidgetPopup instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_SHOW_WHEN_LOCKED lets the popup appear above the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.widget_popup);

        tab = FeatureFlag.valueOf(getIntent().getAction());
        App.onTabOpened(tab);

        actionHandler = new PopupActionHandler(this, tab, this);

		// setup the custom background color for target tab
		PaintDrawable drawable = new PaintDrawable(App.backgroundColor);
		drawable.setCornerRadius(4);

		listView = (ListView) findViewById(R.id.default_list);
		listView.setBackgroundDrawable(drawable);
		
		backgroundView = (ImageView) findViewById(R.id.background);
        // Before Eclair the wallpaper is drawn into the background view; on later versions the
        // view is made transparent.
        if (App.sdkVersion < Build.VERSION_CODES.ECLAIR) {
            Drawable wallpaper = getWallpaper();
            backgroundView.setImageDrawable(wallpaper);
        }
        else {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        }

		adapter = createAdapter();
		listView.setAdapter(adapter);

		FeedItemClicker feedItemClicker = new FeedItemClicker(this);

		// Feeds use FeedClickListener, tweets and fb use TabClickListener, and both wrap the same
		// FeedItemClicker; every other tab uses DefaultItemClicker.
		switch (tab) {
		case feeds:
			listView.setOnItemClickListener(new FeedClickListener(this, feedItemClicker));
			break;
		case tweets:
		case fb:
			listView.setOnItemClickListener(new TabClickListener(this, feedItemClicker));
			break;
		default:
			listView.setOnItemClickListener(new DefaultItemClicker(this));
			break;
		}

		App.register(this);

		if (tab == FeatureFlag.sms) {
			SmsLoader.load(this);
		}
		else if (tab == FeatureFlag.email) {
			Prefs.checkMailProtocolUpdate(this);
		}
		else if (tab == FeatureFlag.tasks) {
			// The cast makes execute receive one null Integer parameter rather than a null varargs
			// array.
			new TaskLoader(this).execute((Integer) null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		instance = null;
		if (emailObserver != null) {
			try {
				getContentResolver().unregisterContentObserver(emailObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // close the popup once hidden, unless the flag asks to keep it open
        if (!AccountRecord.keepPopupOpen) {
            if (!isFinishing()) {
                finish();
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Cleared on each resume, so a set flag keeps the popup open across one pause only.
        AccountRecord.keepPopupOpen = false;

        if (tab == FeatureFlag.email) {
			// A new observer is created on each resume and watches the tab's URI and its
			// descendants; onPause unregisters it.
			emailObserver = new EmailObserver(this, new Handler());
			getContentResolver().registerContentObserver(tab.contentUri, true, emailObserver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the adapter's cursor; a null adapter or cursor throws here and is only
			// logged.
			adapter.getCursor().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// handleClick returning true means the action is done and the popup should close.
			if (actionHandler.handleClick(v.getId())) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the adapter's cursor to the tapped position and acts per tab: calls dial the row's
	 * number, events and tasks open their item when an intent is available, email launches the
	 * message, and sms prepares a reply. A true result tells the caller to finish the popup.
	 */
	boolean handleItemClick(final Activity activity, ListView listView, View view, int position, long id) {
		boolean finishing = false;
		switch (tab) {
		case calls:
			{
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(position);
				String number = cursor.getString(cursor.getColumnIndex("number"));
				try {
					// Started from the application context; the popup closes even if the dialer
					// fails to launch.
					Prefs.appContext.startActivity(App.getCallIntent(number));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Prefs.appContext, "Unable to launch dialer", Toast.LENGTH_LONG).show();
				}
				finishing = true;
			}
			break;
		case events:
			{
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(position);
				String eventId = cursor.getString(cursor.getColumnIndex("eventId"));
				DebugLog.log("Event click id " + eventId);
				Intent intent = EventAdapter.viewEventIntent(eventId);
				if (intent != null) {
					startActivity(intent);
					finishing = true;
				}	
			}
			break;
		case tasks:
			{
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(position);
				int taskIdColumn = cursor.getColumnIndex("taskId");
				DebugLog.log("Task click " + taskIdColumn);
				// A cursor without a taskId column yields -1, and the tap then does nothing.
				if (taskIdColumn >= 0) {
					String taskId = cursor.getString(taskIdColumn);
					DebugLog.log("Task click id " + taskId);
					Intent intent = TaskStore.getInstance().viewTaskIntent(taskId);
					DebugLog.log("Task click intent " + intent);
					if (intent != null) {
						startActivity(intent);
						finishing = true;
					}	
				}
			}
			break;
		case email:
			{
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(position);
				String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
				Intent intent = EmailAdapter.viewMessageIntent(messageId);
				App.launch(FeatureFlag.email, intent);
				finishing = true;
			}
			break;
		case sms:
			// finishing stays false here, so the popup stays open after an sms reply is prepared.
			SmsHelper.prepareReply(adapter.getCursor(), position);
			break;
		default:
			break;
		}
		return finishing;
	}

	/**
	 * The three feed tabs share FeedAdapter with different feed types; tabs not listed here, such
	 * as owner, get null.
	 */
	public TabAdapter createAdapter() {
		switch (tab) {
		case calls :
			return new CallLogAdapter();
		case events :
			return new EventAdapter();
		case tasks:
			return new TaskAdapter();
		case email:
			return new EmailAdapter();
		case sms:
			return new SmsAdapter();
		case feeds:
			return new FeedAdapter(FeedType.rss);
		case tweets:
			return new FeedAdapter(FeedType.twitter);
		case fb:
			return new FeedAdapter(FeedType.fb);
		}
		return null;
	}
}
