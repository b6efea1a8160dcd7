/*
 * Asks the user to rate the app, with a button to rate now, a dismiss button and a checkbox to
 * stop asking, and stores the outcome in Prefs. Creating the dialog records its start time. Rating
 * now, or dismissing with the box ticked, sets key_app_is_rated before the dialog closes, so
 * onDialogDismissed skips setting a new wait. Any other dismissal stores the configured number of
 * days to wait before asking again.
 */
package de.calbezo.app.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.calbezo.app.R;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.fragment.BaseDialogFragment;

public class RatingDialog extends BaseDialogFragment {

  @Override
  protected int getLayoutRes() {
    return R.layout.dialog_fragment_rating;
  }

  @Override
  protected int getTitleRes() {
    return 0;
  }

  @Override
  protected void onViewCreated(View contentView) {
    ((TextView) contentView.findViewById(R.id.tvMessage))
        .setText(AppUtils.htmlToSpanned(AppInfo.getResources().getString(R.string.rate_dialog_message)));

    final CheckBox cbDisable = contentView.findViewById(R.id.cbDisable);
    contentView.findViewById(R.id.bRateNow).setOnClickListener(view -> this.onRateNowClicked(view));

    contentView.findViewById(R.id.bDismiss).setOnClickListener(view -> this.onDismissClicked(cbDisable, view));
  }

  private void onRateNowClicked(@SuppressWarnings("unused") View view) {
    TrackingEvent.RATING_GO.track();
    // The store opens only while the fragment is attached, but the app is marked as rated either
    // way.
    if (isAttachedAndAlive()) {
      AppUtils.rateApp(getActivity(), true);
    }

    Prefs.putBoolean(R.string.key_app_is_rated, true);
    dismiss();
  }

  private void onDismissClicked(CheckBox cbDisable, View view) {
    // With the box unticked, dismissing leaves the rated flag unset, so onDialogDismissed stores
    // the wait interval.
    if (cbDisable != null && cbDisable.isChecked()) {
      TrackingEvent.RATING_DISABLE.track();
      Prefs.putBoolean(R.string.key_app_is_rated, true);
    }
    dismiss();
  }

  @Override
  protected void onDialogCreated(AlertDialog dialog) {
    if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
      // DEAL_DOCTOR gets a transparent window background.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    // Touches outside the dialog do not close it.
    dialog.setCanceledOnTouchOutside(false);
    Prefs.putLong(R.string.key_app_rate_start_time, System.currentTimeMillis()); // remember START time for rating...
  }

  @Override
  protected void onDialogDismissed() {
    // Runs after the buttons have set the flag, so rating or choosing to stop asking means no new
    // wait interval is written.
    if (!Prefs.getBoolean(R.string.key_app_is_rated, false)) {
      //only remember dismissal, if user's not rated already
      //define how many days to wait until we try to nag user again to go to rate
      TrackingEvent.RATING_DISMISS.track();

      Prefs.putInt(R.string.key_app_max_days_without_rating, AppInfo.getResources().getInteger(R.integer.max_days_without_rating_after_dismissal));
    }
  }

  @Override
  public String getAnalyticsName() {
    return "Rating";
  }
}
