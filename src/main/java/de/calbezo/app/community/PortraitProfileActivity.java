/*
 * Finishes this profile screen after any configuration change that leaves isLandscape() reporting
 * true.
 */
package de.calbezo.app.community;

import android.content.res.Configuration;

public class PortraitProfileActivity extends ProfileActivity {

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isLandscape()) {
			finish();
		}
	}
}
