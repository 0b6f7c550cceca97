package com.bellator.ActiveLock.widgets;

import android.app.PendingIntent;
import android.content.Intent;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/**
 * The header buttons of the themed widgets. A tap sends the command's name as the service's
 * action; run() then calls execute() with the selected tab.
 */
public enum TabCommand {
	refresh(R.id.refresh) {
		@Override
		void execute(WidgetUpdateService service, FeatureFlag tab) {
			tab.refresh();
			service.updateAllWidgets();
		}
	},
	mark_read(R.id.mark_read) {
		@Override
		void execute(WidgetUpdateService service, FeatureFlag tab) {
			service.startActivity(new Intent(service.appContext, WidgetUpdateService.ConfirmClear.class)
					.setAction(tab.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	};

	final int viewId;

	TabCommand(int viewId) {
		this.viewId = viewId;
	}

	abstract void execute(WidgetUpdateService service, FeatureFlag tab);

	/** Points the command's button at the widget's service. */
	void applyTo(WidgetUpdateService service) {
		Intent i = service.createClickIntent();
		i.setAction(toString());
		service.views.setOnClickPendingIntent(viewId, PendingIntent.getService(service.appContext, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
