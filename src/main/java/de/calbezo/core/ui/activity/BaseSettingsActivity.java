package de.calbezo.core.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import androidx.appcompat.widget.Toolbar;

import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.R;

/**
 * Preference screen below a toolbar. Keys are string resource ids; a key with no preference on
 * the screen is ignored by the listener setters.
 */
public abstract class BaseSettingsActivity extends PreferenceActivity {

    protected abstract int getPreferencesXmlRes();

    protected abstract int getToolbarTitle();

    protected int getNavigationIconRes() {
        return R.drawable.abc_ic_ab_back_material;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_preferences);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getToolbarTitle());
        toolbar.setNavigationIcon(getNavigationIconRes());
        toolbar.setNavigationOnClickListener(v -> finish());
        addPreferencesFromResource(getPreferencesXmlRes());
    }

    public final Intent createIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    protected final Preference findPreferenceForRes(int key) {
        return findPreference(getString(key));
    }

    protected final void setClickListener(int key, Preference.OnPreferenceClickListener listener) {
        Preference preference = findPreferenceForRes(key);
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }

    protected final void setChangeListener(int key, Preference.OnPreferenceChangeListener listener) {
        Preference preference = findPreferenceForRes(key);
        if (preference != null) {
            preference.setOnPreferenceChangeListener(listener);
        }
    }

    protected final void setPreferenceTracking(int key, TrackingEvent event) {
        setChangeListener(key, new TrackingPreferenceListener(event));
    }

    protected final void setPreferenceRestart(int key, TrackingEvent event) {
        setChangeListener(key, new RestartPreferenceListener(event));
    }

    /**
     * Tracks the new value and accepts the change.
     */
    public static class TrackingPreferenceListener implements Preference.OnPreferenceChangeListener {
        private final TrackingEvent event;

        public TrackingPreferenceListener(TrackingEvent event) {
            this.event = event;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            event.track(String.valueOf(newValue));
            return true;
        }
    }

    /**
     * Tracks and accepts the change, then restarts the main screen once the new value is stored,
     * so every list is built again with it.
     */
    public class RestartPreferenceListener extends TrackingPreferenceListener {

        public RestartPreferenceListener(TrackingEvent event) {
            super(event);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean accepted = super.onPreferenceChange(preference, newValue);
            if (accepted && ActivityConfig.detailActivityClass != null) {
                new Handler(Looper.getMainLooper()).post(() -> startActivity(
                        new Intent(BaseSettingsActivity.this, ActivityConfig.detailActivityClass)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
            }
            return accepted;
        }
    }
}
