/*
 * Handles the callbacks from the app's startup requests: update and install notices, font and
 * data-refresh events for the current activity, reloading the visible list, and switches between
 * foreground and background. Dialogs and toasts appear only when the context is a resumed
 * BaseActivity. Moving to the foreground also speeds up chat polling and registers the stored push
 * token. In the HOLIDAY_GURU variant outside onboarding, it also fetches server notifications and
 * shows the new ones as dialogs.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.text.TextUtils;

import de.calbezo.app.R;
import de.calbezo.app.base.AppScreen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.ChatManager;
import de.calbezo.core.api.lists.EntryList;
import de.calbezo.core.api.model.AppMessage;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.api.request2.GetNotificationsRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.activity.NavigationState;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.util.DialogHelper;

import java.util.Collections;
import java.util.Date;

/**
 *
 * Reagiert bei Vorlaufanfragen auf Ergebnisse und zurückgegebene Dialoge
 */
class AppEventCallbacks implements AppBootstrap.AppUpdateListener {

	@Override
	public void onUpdateAvailable(Context context, String newVersionName) {
		if(context instanceof BaseActivity && ((BaseActivity) context).isResumed()) {
			// Upgrade-Dialog anzeigen
			DialogHelper.showUpdateDialog(context, newVersionName);
		}
	}

	@Override
	public void onUpdateMessage(Context context, String message) {
		if(context instanceof BaseActivity && ((BaseActivity) context).isResumed()) {
			// Installiert! Changelog anzeigen oder Toast ausgeben
			if(message != null) {
				DialogHelper.showInstalledDialog(context, message);
			}
			else {
				ToastHelper.showToast(context, R.string.installed_new_app_version);
			}
		}
	}

	@Override
	public void onError(Throwable t) {
	}

	@Override
	public void onFontsLoaded() {
		ActivityEvent.ICON_FONT_LOADED.postToCurrentActivity();
	}

	@Override
	public void onDataRefreshed() {
		ActivityEvent.PUSHED_POSTS_UPDATED.postToCurrentActivity();
	}

	@Override
	public void onListsUpdated() {
		// Aktuellen Listeninhalt neu laden
		BaseFragment fragment = NavigationState.getPrimaryFragment();
		// Only a primary fragment that is both cacheable and interactive is refreshed; any other
		// keeps its content.
		if(fragment != null && fragment.isCacheable() && fragment.isInteractive()) {
			fragment.onRefresh();
		}
	}

	@Override
	public void onForeground(Context context) {
		// 120000 ms is two minutes; onBackground passes -1 instead.
		if(AppVariant.isChatEnabled()) {
			// Aktualisierungsrate der Chatdaten erhöhen
			ChatManager.setPollInterval(context, 120000L);
		}

		// Push-Token registrieren
		PushReceiverService.registerPushToken(context, Prefs.getString(R.string.key_push_token));

		// Only HOLIDAY_GURU fetches notifications, and never while the onboarding activity is the
		// context.
		if(AppVariant.isNot(AppVariant.HOLIDAY_GURU) || context instanceof OnboardingActivity) {
			return;
		}

		// Server-Nachricht anzeigen
		Api.executeWithCacheKey(new GetNotificationsRequest(AppInfo.getVersionCode(context)), "notifications", 60000L, new ApiRequestListener<EntryList>() {

			@Override
			public void onRequestSuccess(EntryList result) {
				if(result.isEmpty() || !(context instanceof BaseActivity)) {
					return;
				}

				// Nachrichten-Reihenfolge für Abarbeitung ändern
				Collections.sort(result, (notification1, notification2) -> {
					// Nach Stufe sortieren
					int level = notification1.getLevel().compareTo(notification2.getLevel());
					if(level != 0) {
						return level;
					}
					// Früheres Ablaufdatum zuerst
					int expires = notification1.getExpiresAt().compareTo(notification2.getExpiresAt());
					if(expires != 0) {
						return expires;
					}
					// Ältere Nachrichten zuerst
					return notification1.getCreatedAt().compareTo(notification2.getCreatedAt());
				});

				// The result is already sorted in place at this point, so dialogs open by level,
				// then earliest expiry, then oldest creation. The sort runs even when the activity
				// turns out not to be resumed.
				final BaseActivity activity = (BaseActivity) context;
				// Dialoge nur bei aktiver Aktivität anzeigen
				if(!activity.isResumed()) {
					return;
				}

				// A message is shown only if it has text, has not yet expired and was created
				// strictly after the stored time. After the loop the current time is stored, so
				// the next fetch skips every message created up to this check. For example, with
				// lastNotified at T, a message created exactly at T is not shown.
				final long lastNotified = Prefs.getLong(R.string.key_app_last_notification);
				final Date now = new Date();

				for(AppMessage notification : result) {
					if(!TextUtils.isEmpty(notification.getMessage()) && notification.getExpiresAt().after(now)
							&& notification.getCreatedAt().getTime() > lastNotified) {
						// Dialog anzeigen
						activity.showDialog(AppScreen.NOTIFICATION.createDialog().withText(AppInfo.getGson().toJson(notification)));
					}
				}

				// Zeitpunkt der letzten Prüfung speichern
				Prefs.putLong(R.string.key_app_last_notification, now.getTime());
			}

		});
	}

	@Override
	public void onBackground(Context context) {
		if(AppVariant.isChatEnabled()) {
			// Aktualisierungsrate der Chatdaten verringern
			ChatManager.setPollInterval(context, -1L);
		}
	}
}
