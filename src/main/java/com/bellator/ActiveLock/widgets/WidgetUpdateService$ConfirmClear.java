package com.bellator.ActiveLock.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

public class WidgetUpdateService$ConfirmClear extends Activity implements View.OnClickListener {
  FeatureFlag tab;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // The action must be a FeatureFlag name, or valueOf throws.
    tab= FeatureFlag.valueOf(intent.getAction());
    setTitle(tab.label+": Mark all read?");
    setContentView(R.layout.confirm_clear);
    findViewById(R.id.ok).setOnClickListener(this);
    findViewById(R.id.cancel).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.ok) {
      // For owner, every enabled summary tab is marked read. Cancel only closes.
      if (tab ==FeatureFlag.owner)
	for (FeatureFlag b : FeatureFlag.values()) {
	  if (!b.isEnabled() || !b.isInSummary()) continue;
	    b.content().markAllRead();
	}
      else tab.content().markAllRead();
    }
    finish();
  }
}
