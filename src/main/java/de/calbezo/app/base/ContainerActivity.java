/*
 * Hosts a single fragment and restyles it only for the HOLIDAY_GURU variant. In that variant the
 * toolbar turns white and the up arrow uses a white icon, and from API 21 the status bar turns
 * black.
 */
package de.calbezo.app.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import de.calbezo.app.R;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.ui.activity.SingleFragmentActivity;

public class ContainerActivity extends SingleFragmentActivity {

    @Override
    public int getToolbarColor() {
        return AppVariant.is(AppVariant.HOLIDAY_GURU) ? android.R.color.white : super.getToolbarColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            }
            // setStatusBarColor exists only from API 21 (Lollipop), so older devices skip this
            // step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }
}
