package com.bellator.ActiveLock.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellator.ExecAssist.R;

/**
 * Reads the statics that FeedClickListener.showSummary sets, so they must be set before this
 * activity is created.
 */
public class FeedClickListener$ShowSummary extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.show_summary);
        ((TextView) this.findViewById(R.id.title)).setText(FeedClickListener.title);
        WebView webView = (WebView) this.findViewById(R.id.webview);
        // The summary is already percent-encoded, as loadData expects.
        webView.loadData(FeedClickListener.summary, "text/html", "utf-8");
        this.findViewById(R.id.done).setOnClickListener(this);
        this.findViewById(R.id.more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more) {
            try {
                // A null or unparseable url throws here, and the catch below reports it.
                FeedClickListener.sharedLauncher.launch( new Intent(Intent.ACTION_VIEW)
                                                .setData(Uri.parse(FeedClickListener.url))
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Bad URL", Toast.LENGTH_SHORT).show();
            }
        }
        // Either button closes the summary.
        this.finish();
    }
    
    // close the summary instead of leaving it in the background
    @Override
    protected void onPause(){
        super.onPause();
        if (!isFinishing()) finish();
    }

}
