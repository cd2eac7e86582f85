/*
 * Gives each widget list a new AzanListProvider built on this service's base context; the provider
 * loads today's pray times when it is constructed.
 */
package com.galvinex.solat.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		log("get factory");

		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		return (new AzanListProvider(this.getBaseContext()));
	}

	private void log(String log) {
		Log.d("AppWidget-service", log);
	}
}
