/*
 * Opens web links either in a Custom Tabs browser or in a plain VIEW activity, depending on the
 * setting and on whether a CHROME_* package is chosen. warmUp resolves a package and binds its
 * Custom Tabs service. It stores the connection, the listener, the later session and any queued
 * prefetch URL in static SparseArrays keyed by the context's hashCode, and unbindService clears
 * them. prefetchUrl calls mayLaunchUrl on a ready session, or parks the URL until
 * ContextConnectionListener gets the client and replays it. getPreferredPackage chooses among
 * browsers that offer the service and falls back to the cached defaultPackage.
 */
package de.calbezo.core.ui.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomTabsHelper {

    private static final String CHROME_STABLE_PACKAGE = "com.google.android.apps.chrome";
    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String CHROME_BETA_PACKAGE = "com.chrome.beta";
    private static final String CHROME_DEV_PACKAGE = "com.chrome.dev";
    private static final String CUSTOM_TABS_SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";

    /**
     * Last package found by warmUp, and the fallback for getPreferredPackage and shouldUseBrowser.
     * It is null until warmUp has run.
     */
    private static String defaultPackage;

    /**
     * Each array holds at most one entry per context hash, so a second warmUp for the same context
     * replaces the earlier connection and listener.
     */
    private static final SparseArray<androidx.browser.customtabs.CustomTabsServiceConnection> connections = new SparseArray<>();
    private static final SparseArray<androidx.browser.customtabs.CustomTabsSession> sessions = new SparseArray<>();
    private static final SparseArray<String> pendingUrls = new SparseArray<>();
    private static final SparseArray<ConnectionListener> listeners = new SparseArray<>();

    /**
     * Only this method writes the cache. getPreferredPackage can itself return the old cache, so
     * an earlier value survives when no handler qualifies.
     */
    private static String fetchDefaultPackage(Context context) {
        defaultPackage = getPreferredPackage("http://www.example.com", context);
        return defaultPackage;
    }

    /**
     * With one supporting handler, that handler is returned. With several, the default VIEW
     * handler wins if it supports the service and no app claims the URL with a host-and-path
     * filter. Failing that, the first CHROME_* constant present wins, in the order plain, beta,
     * dev, stable, and otherwise defaultPackage. Example: A and B both support the service, A is
     * the default and no specialized handler exists, so A is returned.
     */
    public static String getPreferredPackage(String url, Context context) {
        PackageManager packageManager = context.getPackageManager();

        // Get default VIEW intent handler name
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, AppUtils.parseUri(url));

        // Get all apps that can handle VIEW intents
        List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0);

        // Keep only the handlers that also provide a Custom Tabs service.
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CUSTOM_TABS_SERVICE_ACTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // A handler counts only if its own package resolves the Custom Tabs service action.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
        // and service calls.
        if (packagesSupportingCustomTabs.isEmpty()) {
            return defaultPackage;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            return packagesSupportingCustomTabs.get(0);
        } else {
            // When no single default is set, the resolved package may not be one that supports
            // Custom Tabs; the contains check below filters that out.
            ResolveInfo defaultResolveInfo = packageManager.resolveActivity(activityIntent, 0);
            String defaultViewHandlerPackageName = null;
            if (defaultResolveInfo != null) {
                defaultViewHandlerPackageName = defaultResolveInfo.activityInfo.packageName;
            }

            // Use the default handler unless specialized handlers exist; otherwise fall back
            // to one of the Chrome packages.
            if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                    && !hasSpecializedHandlers(context, activityIntent)
                    && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                return defaultViewHandlerPackageName;
            }
            if (packagesSupportingCustomTabs.contains(CHROME_PACKAGE)) {
                return CHROME_PACKAGE;
            } else if (packagesSupportingCustomTabs.contains(CHROME_BETA_PACKAGE)) {
                return CHROME_BETA_PACKAGE;
            } else if (packagesSupportingCustomTabs.contains(CHROME_DEV_PACKAGE)) {
                return CHROME_DEV_PACKAGE;
            } else if (packagesSupportingCustomTabs.contains(CHROME_STABLE_PACKAGE)) {
                return CHROME_STABLE_PACKAGE;
            } else {
                return defaultPackage;
            }
        }
    }

    /**
     * Returns true when any handler with activityInfo declares a filter with both a data authority
     * and a data path, that is, an app registered for specific URLs rather than all web links.
     * GET_RESOLVED_FILTER is what fills resolveInfo.filter. A RuntimeException is logged and
     * treated as false.
     */
    private static boolean hasSpecializedHandlers(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

            if (handlers == null || handlers.isEmpty())
                return false;

            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter == null) continue;
                if (filter.countDataAuthorities() == 0
                        || filter.countDataPaths() == 0) continue;
                if (resolveInfo.activityInfo == null) continue;
                return true;
            }
        } catch (RuntimeException e) {
            AppLog.logError("Runtime exception while getting specialized handlers");
        }

        return false;
    }

    /**
     * True when no package is found, or when the URL is non-empty and the package is none of the
     * CHROME_* constants. An empty URL with a found package gives false.
     */
    private static boolean isNonChromeBrowser(String url, Context context) {
        String packageName = getPreferredPackage(url, context);
        return TextUtils.isEmpty(packageName)
                || (!TextUtils.isEmpty(url) &&
                !packageName.equals(CHROME_PACKAGE) &&
                !packageName.equals(CHROME_BETA_PACKAGE) &&
                !packageName.equals(CHROME_DEV_PACKAGE) &&
                !packageName.equals(CHROME_STABLE_PACKAGE));
    }

    /**
     * An unset preference counts as enabled.
     */
    public static boolean isEnabled() {
        return Prefs.getBoolean(R.string.key_basic_custom_tabs, true);
    }

    /**
     * Looks only at the system default VIEW handler, or at the cached defaultPackage when none
     * resolves. It answers true unless that package is a CHROME_* constant. A null context or a
     * disabled setting also gives true.
     */
    public static boolean shouldUseBrowser(Context context) {
        if (context == null) return true;
        if (isEnabled()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, AppUtils.parseUri("http://www.example.com"));
            final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            String defaultPackageName = null;
            if (resolveInfo != null) {
                defaultPackageName = resolveInfo.activityInfo.packageName;
            }
            if (defaultPackageName == null) {
                defaultPackageName = defaultPackage;
            }
            return TextUtils.isEmpty(defaultPackageName) || (!defaultPackageName.equals(CHROME_PACKAGE) &&
                    !defaultPackageName.equals(CHROME_BETA_PACKAGE) &&
                    !defaultPackageName.equals(CHROME_DEV_PACKAGE) &&
                    !defaultPackageName.equals(CHROME_STABLE_PACKAGE));
        } else {
            return true;
        }
    }

    public static void warmUp(Context context) {
        if (isEnabled()) {
            String packageName = fetchDefaultPackage(context);
            // An empty result means no Custom Tabs provider was found, so nothing is bound or
            // stored.
            if (!TextUtils.isEmpty(packageName)) {
                ContextConnectionListener listener = new ContextConnectionListener(context);
                // The connection holds its listener weakly, so a strong reference is kept here.
                listeners.put(context.hashCode(), listener);
                CustomTabsConnection connection = new CustomTabsConnection(listener);
                connections.put( context.hashCode(), connection);
                // Binding is asynchronous. The session appears only in
                // ContextConnectionListener.onConnected, so prefetches issued before then go to
                // pendingUrls.
                androidx.browser.customtabs.CustomTabsClient.bindCustomTabsService(context, packageName, connection);
            }
        }
    }

    public static void unbindService(Context context) {
        // The maps are cleared only if unbinding succeeds. If it throws, the entries stay in
        // place.
        androidx.browser.customtabs.CustomTabsServiceConnection connection = connections.get(context.hashCode());
        // Only contexts that went through warmUp have a connection; for any other context nothing
        // is removed.
        if (connection != null) {
            try {
                context.unbindService(connection);
                connections.remove(context.hashCode());
                sessions.remove(context.hashCode());
                pendingUrls.remove(context.hashCode());
                listeners.remove(context.hashCode());
            } catch (Exception e) {
                AppLog.logDebug(e);
            }
        }
    }

    public static void prefetchUrl(String url, Context context) {
        if (context != null) {
            prefetchUrlForSession(url, context.hashCode());
        }
    }

    /**
     * While no session exists, only the latest URL per key is kept. Two calls before connecting
     * leave just the second URL. A null URL or a disabled setting is ignored.
     */
    public static void prefetchUrlForSession(String url, int sessionHash) {
        if (url != null && isEnabled()) {
            androidx.browser.customtabs.CustomTabsSession session = sessions.get(sessionHash);
            if (session != null) {
                session.mayLaunchUrl(AppUtils.parseUri(url), null, null);
            } else {
                pendingUrls.put(sessionHash, url);
            }
        }
    }

    public static void openUrl(String url, Intent extra, Activity activity) {
        openUrlWithOptions(url, R.color.chromeToolbar, extra, activity);
    }

    public static void openUrlWithOptions(String url, int toolbarColorID, Intent extra, Activity activity) {
        if (url != null) {
            if (isEnabled() && !isNonChromeBrowser(url, activity)) {
                androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                // A toolbarColorID of 0 or less, or a color resolving to 0, keeps the default
                // toolbar color.
                if (toolbarColorID > 0) {
                    int toolbarColor = AppInfo.getColor(toolbarColorID);
                    if (toolbarColor != 0) {
                        builder.setToolbarColor(toolbarColor);
                    }
                }
                // Add an menu item to open in native browser
                builder.setActionButton(BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.ic_open_in_browser_24dp),
                        activity.getString(R.string.menu_action_open_in_browser),
                        PendingIntent.getActivity(activity, 0,
                                new Intent(Intent.ACTION_VIEW, AppUtils.parseUri(url)), 0), true);
                // When extra is given, a Share menu item sends it as a broadcast; the default
                // share item is still added below.
                if (extra != null) {
                    builder.addMenuItem(activity.getString(R.string.menu_action_share),
                            PendingIntent.getBroadcast(activity, 0, extra, 0));
                }

                androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.addDefaultShareMenuItem().setShowTitle(true).build();
                customTabsIntent.launchUrl(activity, AppUtils.parseUri(url));
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, AppUtils.parseUri(url)));
            }
        }
    }

    public static class CustomTabsConnection extends androidx.browser.customtabs.CustomTabsServiceConnection {

        private final WeakReference<ConnectionListener> callbackRef;

        public CustomTabsConnection(ConnectionListener connectionListener) {
            callbackRef = new WeakReference<>(connectionListener);
        }

        @Override
        public void onCustomTabsServiceConnected(ComponentName componentName, androidx.browser.customtabs.CustomTabsClient client) {
            // If the listener has been garbage-collected, both callbacks do nothing.
            ConnectionListener connectionListener = callbackRef.get();
            if (connectionListener != null)
                connectionListener.onConnected(client);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ConnectionListener connectionListener = callbackRef.get();
            if (connectionListener != null)
                connectionListener.onDisconnected();
        }
    }

    public interface ConnectionListener {
        void onConnected(androidx.browser.customtabs.CustomTabsClient client);
        void onDisconnected();
    }

    /**
     * Keeps only the context's hash taken at construction, never the context itself, and uses it
     * to update the static arrays.
     */
    private static class ContextConnectionListener implements ConnectionListener {

        private final int hashKey;

        public ContextConnectionListener(Context context) {
            hashKey = context.hashCode();
        }

        @Override
        public void onConnected(androidx.browser.customtabs.CustomTabsClient client) {
            // The session is stored before the queued URL is replayed. prefetchUrlForSession calls
            // mayLaunchUrl only when it finds a session, and would otherwise queue the URL again.
            client.warmup(0L);
            androidx.browser.customtabs.CustomTabsSession session = client.newSession(null);
            sessions.put(hashKey, session);
            String pendingUrl = pendingUrls.get(hashKey);
            if (pendingUrl != null) {
                pendingUrls.remove(hashKey);
                prefetchUrlForSession(pendingUrl, hashKey);
            }
        }

        @Override
        public void onDisconnected() {
            // Only the session is dropped. The connection and listener stay until unbindService,
            // so later prefetches are queued again.
            sessions.remove(hashKey);
        }
    }
}
