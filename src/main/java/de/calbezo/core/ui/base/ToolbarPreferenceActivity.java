/*
 * Builds a settings screen on the platform PreferenceActivity. onCreate locks the screen to
 * portrait unless a boolean resource allows rotation, inflates a layout that holds a toolbar, and
 * fills the toolbar's title and navigation icon from overridable hooks. It then loads the
 * preference XML that the subclass names. Preferences are looked up by string resource id, so each
 * key is resolved through getString before findPreference. TrackingChangeListener reports each
 * changed value through an Action, records a user property for two specific actions, and accepts
 * every change.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import de.calbezo.core.base.Action;

import app.core.res.ids.BoolIds;
import app.core.res.ids.LayoutIds;
import app.core.res.ids.MiscIds;
import app.core.res.ids.ViewIds;

/**
 * Hosts a preference screen below a toolbar.
 */
public abstract class ToolbarPreferenceActivity extends PreferenceActivity {

    protected int getNavigationIconRes() {
        return MiscIds.ic_ab_back;
    }

    /**
     * onCreate uses this value as a resource id only when it is positive; zero or a negative value
     * falls back to white.
     */
    protected int getToolbarColorRes() {
        return Config.themeResId;
    }

    public final Intent newIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    /**
     * Does nothing when no preference matches the key, so a key absent from the loaded XML is not
     * an error.
     */
    protected final void setPreferenceChangeListener(int key,
                                                     Preference.OnPreferenceChangeListener listener) {
        Preference p = getPreferenceById(key);
        if (p != null) {
            p.setOnPreferenceChangeListener(listener);
        }
    }

    protected final void setPreferenceClickListener(int key,
                                                    Preference.OnPreferenceClickListener listener) {
        Preference p = getPreferenceById(key);
        if (p != null) {
            p.setOnPreferenceClickListener(listener);
        }
    }

    /**
     * Replaces any change listener already set on that preference, since a preference holds only
     * one.
     */
    protected final void bindTracking(int key,
                                      Action action) {
        setPreferenceChangeListener(key, new TrackingChangeListener(action));
    }

    /**
     * key is a string resource id whose text is the preference key; the result is null if no
     * preference has that key.
     */
    protected final Preference getPreferenceById(int key) {
        return findPreference(getString(key));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(BoolIds.allow_rotation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The layout must contain a Toolbar under ViewIds.toolbar, or the cast and the toolbar
        // calls below fail.
        setContentView(LayoutIds.toolbar_preferences);
        final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(getTitleResId());
        toolbar.setNavigationIcon(getNavigationIconRes());
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        ToolbarActivity.setMarqueeTitle(toolbar, getToolbarColorRes() > 0 ? getToolbarColorRes() :
                android.R.color.white);
        // The preferences are loaded last, so subclasses can look them up and bind listeners only
        // after super.onCreate returns.
        addPreferencesFromResource(getPreferencesResId());
    }

    protected abstract int getTitleResId();

    protected abstract int getPreferencesResId();

    protected void onNavigationClick(View view) {
        finish();
    }

    public static class TrackingChangeListener implements Preference.OnPreferenceChangeListener {

        private final de.calbezo.core.base.Action action;

        public TrackingChangeListener(de.calbezo.core.base.Action name) {
            this.action = name;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // newValue must be non-null; its toString is the tracked label, e.g. a checkbox
            // reports "true" or "false".
            action.track(newValue.toString());
            // For the grid switch only Boolean.TRUE maps to "grid"; any other value, including the
            // string "true", maps to "list".
            if (action == de.calbezo.core.base.Action.SETTINGS_GRID) {
                de.calbezo.core.base.Action.setUserProperty("settings_list_layout", Boolean
                        .TRUE.equals(newValue) ? "grid" : "list");
            } else if (action == de.calbezo.core.base.Action.SETTINGS_SHOW_EXPIRED) {
                de.calbezo.core.base.Action.setUserProperty("show_expired_deals", Boolean
                        .TRUE.equals(newValue));
            }
            // Returning true lets the preference store the new value.
            return true;
        }
    }

}
