/*
 * Robolectric tests for replying to an SMS from the app's SMS tab and for SMSReceiver's start-up
 * rule. Each reply test puts a message in the tab, lets SmsHelper.prepareReply start a
 * ReplyDialog, and types and sends text through it. The helpers must be called in order: receive
 * or gvText, then reply, then send, then sentResult for carrier sends. Each step reads what the
 * step before it left in the shadow application, the shadow SmsManager, the preferences or the
 * main looper. GV replies go over HTTP, either to a local AtomServer that records posts or to a
 * socket that never answers.
 */
package com.bellator.ActiveLock.sms;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.AppInitializer;
import com.bellator.ActiveLock.data.SendMode;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;
import com.bellator.stubs.AtomServer;
import com.bellator.stubs.StandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	/**
	 * Rebuilt by setUp before every test; the helpers use it for the content resolver and the
	 * shadowed started activities and broadcasts.
	 */
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(StandInProvider.class, "sms");
	}

	/** An unread SMS in the phone's inbox, read into the SMS tab. */
	void receive(String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", System.currentTimeMillis());
		values.put("thread_id", 3L);
		values.put("read", 0);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		// Reloads the tab after the insert so that reply() finds the new message at cursor row 0.
		FeatureFlag.sms.refresh();
	}

	/** Reply on the SMS tab's first row (as the widget popup does): the dialog it opens, or null. */
	SmsHelper.ReplyDialog reply() {
		// The cursor is closed as soon as prepareReply returns, so the dialog is then built from
		// the started intent alone.
		Cursor c = FeatureFlag.sms.content().cursor();
		SmsHelper.prepareReply(c, 0);
		c.close();
		// Taking the next started activity also removes it from the queue. Null means prepareReply
		// opened nothing, as with a message that has no address.
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : Robolectric.buildActivity(SmsHelper.ReplyDialog.class, started).setup().get();
	}

	static void send(SmsHelper.ReplyDialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.msg)).setText(text);
		dialog.findViewById(R.id.send).performClick();
		// Idling runs the work the click posted to the main thread, such as toasts, before the
		// caller asserts on it.
		shadowOf(getMainLooper()).idle();
	}

	/** The SMS manager reports the send's result to the sent intent. */
	void sentResult(int code) throws Exception {
		// These are the parameters of the last sendTextMessage call, or null if nothing was sent.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
		// Replays the saved sent intent as an ordered broadcast whose initial result code is the
		// one given, as the carrier would report it; the idle that follows delivers it.
		app.sendOrderedBroadcast(sent, null, null, null, code, null, null);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void replySendsStoresAndDismisses() throws Exception {
		receive("5551234567", "Lunch?");
		SmsHelper.ReplyDialog dialog = reply();
		// The expected title is built with PhoneNumberUtils.formatNumber, so the check follows the
		// formatting of the test locale rather than a fixed string.
		assertEquals("Reply to " + PhoneNumberUtils.formatNumber("5551234567"), dialog.getTitle().toString());
		assertEquals("Send", ((TextView) dialog.findViewById(R.id.send)).getText().toString());
		send(dialog, "On my way");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234567", sms.getDestinationAddress());
		assertEquals("On my way", sms.getText());

		// Only a RESULT_OK report is expected to toast success, finish the dialog, store the text
		// in the sent box and drop the message from the tab's count.
		sentResult(Activity.RESULT_OK);
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
		Cursor out = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null);
		assertTrue(out.moveToFirst());
		assertEquals("On my way", out.getString(out.getColumnIndex("body")));
		out.close();
		assertEquals(0, FeatureFlag.sms.content().count());
	}

	@Test
	public void failedSendIsReportedAndKeepsTheMessage() throws Exception {
		receive("5551234567", "Lunch?");
		SmsHelper.ReplyDialog dialog = reply();
		send(dialog, "");
		assertEquals("Message cannot be empty", ShadowToast.getTextOfLatestToast());
		// An empty reply is refused before SmsManager is called at all.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// A new dialog is opened on the same row, since the message is still in the tab. A
		// generic-failure result must leave the tab's count at 1.
		send(reply(), "Yes");
		sentResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("Error: SMS not sent", ShadowToast.getTextOfLatestToast());
		assertEquals(1, FeatureFlag.sms.content().count());
	}

	@Test
	public void unknownAddressOpensNoDialog() {
		receive(null, "?");
		assertNull(reply());
		assertEquals("unknown recipient address", ShadowToast.getTextOfLatestToast());
	}

	/** A Google Voice text in the SMS tab, with GV on and its settings pointed at url. */
	void gvText(String url) {
		// commit() writes the preferences at once, so reply() already sees GV turned on and
		// pointed at the given url.
		Prefs.prefs.edit().putBoolean("show_gv", true).putString("gv_url", url).putString("gv_name", "me@example.com")
				.putString("gv_password", "pw").commit();
		ContentValues values = new ContentValues();
		values.put("address", "5559876543");
		values.put("body", "Call me");
		// The row goes straight into the app's own "sms" table with a send_mode, and this is what
		// makes the dialog offer "Send via GV".
		values.put("send_mode", SendMode.gvText.toString());
		AppInitializer.insert("sms", values);
		FeatureFlag.sms.refresh();
	}

	@Test
	public void gvReplyIsPostedWithTheGvCredentials() throws Exception {
		AtomServer server = new AtomServer();
		server.addUser("me@example.com", "pw");
		gvText(server.url());
		SmsHelper.ReplyDialog dialog = reply();
		assertEquals("Send via GV", ((TextView) dialog.findViewById(R.id.send)).getText().toString());
		send(dialog, "Sure");
		// The GV post runs off the main thread, so this polls for up to 300 × 50 ms = 15 s and
		// idles the looper on each pass so its callbacks can finish the dialog.
		for (int i = 0; i < 300 && !dialog.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		server.stop();
		assertEquals("[user=me@example.com&phoneNumber=5559876543&text=Sure]", server.posted("/voice/sms/send/").toString());
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		assertEquals(0, FeatureFlag.sms.content().count());
	}

	@Test
	public void gvReplyWithNoAnswerTimesOut() throws Exception {
		// Port 0 picks a free port; the socket is never accepted on, so the request gets no
		// answer.
		ServerSocket silent = new ServerSocket(0);
		gvText("http://127.0.0.1:" + silent.getLocalPort());
		SmsHelper.ReplyDialog dialog = reply();
		send(dialog, "Sure");
		// idleFor moves the looper clock on, not the wall clock. The dialog must still be open
		// after 14 s and must have failed and closed after 15 s.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertFalse(dialog.isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Error: SMS not sent", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
		silent.close();
	}

	@Test
	public void smsStartsTheAppOnlyWithRunWhenLockedAndWakeOnSms() {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// With run_when_locked on but wake_on_sms off, an incoming SMS must neither start
		// ActiveLock nor set newSmsKey.
		Prefs.prefs.edit().putBoolean("run_when_locked", true).putBoolean("wake_on_sms", false).commit();
		new SMSReceiver().onReceive(app, sms);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(Prefs.prefs.getBoolean(ActiveLock.newSmsKey, false));

		// Turning wake_on_sms on as well makes the same broadcast start ActiveLock with action
		// "FromStart" and set newSmsKey.
		Prefs.prefs.edit().putBoolean("wake_on_sms", true).commit();
		new SMSReceiver().onReceive(app, sms);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActiveLock.class.getName(), started.getComponent().getClassName());
		assertEquals("FromStart", started.getAction());
		assertTrue(Prefs.prefs.getBoolean(ActiveLock.newSmsKey, false));
	}
}
