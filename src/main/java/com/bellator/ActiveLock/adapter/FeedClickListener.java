/*
 * Shows a tapped feed item's summary in a popup activity. onItemClick hands the row's Cursor to
 * showSummary, which reads url, title and summary, strips iframes from the summary,
 * percent-encodes it, stores everything and the Launcher in static fields, then starts ShowSummary
 * in a new task. ShowSummary reads those statics in onCreate and renders the summary in a WebView.
 * Its More button passes the url to the shared Launcher, and the popup finishes on either button
 * or when paused.
 */
package com.bellator.ActiveLock.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellator.ActiveLock.AccountRecord;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.Launcher;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

import java.net.URLEncoder;

public class FeedClickListener implements AdapterView.OnItemClickListener {
    Launcher launcher;
    Activity  activity;
    
    public FeedClickListener(Activity activity, Launcher launcher) {
        super();
        this.activity = activity;
        this.launcher = launcher;
    }

    /**
     * Scans from the first lowercase "<iframe" and counts further opening and closing tags until
     * the depth returns to zero, then cuts that span and searches the rest recursively. Example:
     * for "a<iframe>x</iframe>b", i0 = 1, the close tag is at 10, end = 19, and the result is "a"
     * + "b". Tag matching is case-sensitive.
     */
    static String stripIframes(String s) {
        // removes every IFRAME element, nested ones included
        int i0 = s.indexOf("<iframe");
        if (i0 < 0) return s;
        int count = 1;
        // Starting one past i0 keeps the opening tag, already counted in count, from being counted
        // again.
        for (int i = i0+1; i < s.length(); i++) {
            if (s.startsWith("<iframe", i)) {
                count++;
            } else if (s.startsWith("</iframe>", i)) {
                count--;
                if (count == 0) {
                    // found a matching </iframe>
                    int end = i + "</iframe>".length();
                    String start = s.substring(0, i0);
                    String middle = s.substring(end, s.length());
                    DebugLog.log("stripIframes stripped " + s.substring(i0, end));
                    return start + stripIframes(middle);
                }
            }
        }
        // no matching </iframe>, assume malformed and stop scanning
        DebugLog.log("stripIframes malformed string: " + s);
        // Without a match, text from the first iframe onward is returned unchanged, so outer
        // recursive calls still keep what they already stripped.
        return s;
    }

    // shared with the summary activity
    static Launcher sharedLauncher;
    /**
     * These statics hand data to FeedClickListener.ShowSummary, and each call overwrites them.
     */
    static String url;
    static String summary;
    static String title;

    @Override
    public void onItemClick(AdapterView adapterView, View v, int position, long _id) {
        Cursor cursor = (Cursor) adapterView.getAdapter().getItem(position);
        showSummary(cursor, launcher);
    }
    
    /**
     * Any failure while reading columns or encoding is only printed, and in that case the popup is
     * not started.
     */
    public static void showSummary(Cursor cursor, Launcher launcher) {
        try {
            sharedLauncher = launcher;
            url = cursor.getString(cursor.getColumnIndex("url"));
            title = cursor.getString(cursor.getColumnIndex("title"));
            title = FeedAdapter.formatTitle(title);
            summary = cursor.getString(cursor.getColumnIndex("summary"));
            if (summary == null || summary.length() == 0) {
                // An empty or missing summary gets fixed placeholder HTML, which is passed to
                // loadData without percent-encoding.
                summary = "<html>" + "Summary not available. Tap 'More' to read full article." 
                                   + "</html>";
            } else {
                summary = stripIframes(summary);
                summary = URLEncoder.encode(
                                "<html><meta http-equiv=\"Content-Type\" content=\"text/html; " +
                                "charset=utf-8\"><body>" +
                                summary +  "</body></html>", "utf-8");
                // URLEncoder writes spaces as '+' and a literal plus as %2B, so turning every '+'
                // back into a space leaves a percent-encoded string that WebView.loadData decodes
                // correctly.
                summary = summary.replaceAll("\\+", " ");
            }
            AccountRecord.keepPopupOpen = true;
            // The activity is started from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            Prefs.appContext.startActivity(new Intent(Prefs.appContext, FeedClickListener.ShowSummary.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Must only be started after showSummary has filled the statics, because onCreate reads title
     * and summary from them.
     */
    public static class ShowSummary extends Activity implements View.OnClickListener {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
        
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.show_summary);
            ((TextView) this.findViewById(R.id.title)).setText(FeedClickListener.title);
            WebView webView = (WebView) this.findViewById(R.id.webview);
            webView.loadData(FeedClickListener.summary, "text/html", "utf-8");
            this.findViewById(R.id.done).setOnClickListener(this);
            this.findViewById(R.id.more).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Done and More both end in finish(); only More first opens the url, and if the launch
            // fails a toast is shown before closing.
            if (v.getId() == R.id.more) {
                try {
                    FeedClickListener.sharedLauncher.launch( new Intent(Intent.ACTION_VIEW)
                                                    .setData(Uri.parse(FeedClickListener.url))
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Bad URL", Toast.LENGTH_SHORT).show();
                }
            }
            this.finish();
        }
    
        // close the summary instead of leaving it in the background
        @Override
        protected void onPause(){
            super.onPause();
            // The isFinishing check skips a second finish when a button has already closed the
            // activity.
            if (!isFinishing()) finish();
        }

    }
}
