package com.galvinex.solat.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;

public class AzanWidgetProvider extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		AnalysticsHelper.report(context, "AppWidget", "enabled");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		
		AnalysticsHelper.report(context, "AppWidget", "disabled");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		log("onReceive");

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		
		// Ids come from the manager, not the intent, so every placed instance is redrawn whatever
		// broadcast arrived.
		int[] ids = mgr.getAppWidgetIds(new ComponentName(context, getClass()));
		onUpdate(context, mgr, ids);
	}

	/**
	 * Called from onReceive for every broadcast this provider gets,
	 * including the one sent by notifyAppWidget(Context).
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		log("onUpdate: " + N);

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews views = updateWidgetListView(context, appWidgetManager, appWidgetId);

			// Tell the AppWidgetManager to perform an update on the current
			// app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	private RemoteViews updateWidgetListView(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		log("update listview ");

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_azan);

		// set up the intent that starts the WidgetService, which will
		// provide the views for this collection.
		Intent svcIntent = new Intent(context, WidgetService.class);

		// add the app widget id to the intent extras.
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The extras are folded into the data URI so intents for different widget ids do not
		// compare equal. Without this, the system could reuse one adapter for all widgets.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

		// Asks the list to reload its data before the adapter is set.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
				R.id.azan_list);

		remoteViews.setRemoteAdapter(R.id.azan_list, svcIntent);

		return remoteViews;
	}

	private void log(String log) {
		Log.d("AppWidget-provider", log);
	}
	
	/**
	 * Sends the update broadcast only when at least one widget is placed; otherwise it does
	 * nothing.
	 */
	public static void notifyAppWidget(Context c) {
		Intent intent = new Intent(c, AzanWidgetProvider.class);

		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int[] ids = AppWidgetManager.getInstance(c).getAppWidgetIds(
				new ComponentName(c, AzanWidgetProvider.class));
		if (ids != null && ids.length > 0) {
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			c.sendBroadcast(intent);
		}
	}
}
