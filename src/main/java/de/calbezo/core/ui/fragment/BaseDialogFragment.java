/*
 * Builds a dialog from a title resource and a layout resource, either inside an AlertDialog
 * created in onCreateDialog or as a plain fragment view in onCreateView. The usesBuilder flag
 * picks which of the two paths inflates the layout, and either path passes the inflated view to
 * onViewCreated. When the dialog shows, onShow applies fonts and calls onDialogCreated only while
 * the fragment is attached and its host activity is resumed. Otherwise it dismisses itself and
 * raises skipDismissCallback, so the next onDismiss skips onDialogDismissed and the external
 * listener. Arguments are written through ensureArguments and withText, and read back through
 * getTextArg.
 */
package de.calbezo.core.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.util.FontManager;
import de.calbezo.core.ui.util.TextStyler;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {
	/**
	 * Bundle and Intent keys that PagerFragment also uses for its navigation extras.
	 */
	public static final String KEY_TEXT = "text";
	public static final String KEY_ITEM = "item";
	public static final String KEY_INDEX = "index";

	/**
	 * Set by withOnDismissListener and held only in this instance, not in the arguments Bundle.
	 */
	private DialogInterface.OnDismissListener dismissListener;

	/**
	 * Becomes true once onCreateDialog runs, and tells onCreateView not to inflate the layout a
	 * second time.
	 */
	private boolean usesBuilder;
	/**
	 * One-shot flag: onShow sets it just before a forced dismissal, and the next onDismiss clears
	 * it.
	 */
	private boolean skipDismissCallback;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Marks the content as already placed in the dialog, so onCreateView must not inflate it a second
		// time.
		usesBuilder = true;

		AlertDialog.Builder builder = DialogHelper.createAlertBuilderWithTitles(getActivity(), getTitleRes(), 0);

		// Inflated with no parent because the builder supplies the container.
		View view = LayoutInflater.from(getActivity()).inflate(getLayoutRes(), null, false);
		// Runs before onConfigureBuilder, so subclasses can bind views before adding buttons.
		onViewCreated(view);
		builder.setView(view);

		onConfigureBuilder(builder);

		AlertDialog dialog = builder.create();
		// Routes the show event through onShow, where the attached-and-resumed check happens.
		dialog.setOnShowListener(this);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (usesBuilder) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View view = inflater.inflate(getLayoutRes(), container, false);
		// Only a positive resource id sets a title, so a subclass returning 0 gets an untitled
		// dialog.
		if (getTitleRes() > 0) {
			getDialog().setTitle(getTitleRes());
		}
		onViewCreated(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume; a null analytics name skips tracking.
		if (getAnalyticsName() != null) {
			TrackingEvent.trackDialog(getAnalyticsName());
		}
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		if (isAttachedAndAlive() && getHostActivity().isResumed()) {
			AlertDialog dialog = (AlertDialog) dialogInterface;

			FontManager.applyDialogFonts(dialog);
			onDialogCreated(dialog);
		} else {
			// Set before dismissing so that the resulting onDismiss does not report this as a
			// normal dismissal.
			skipDismissCallback = true;
			try {
				dismissAllowingStateLoss();
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		// Clearing the flag here means later dismissals report normally; super.onDismiss runs in
		// both branches.
		if (skipDismissCallback) {
			skipDismissCallback = false;
		} else {
			onDialogDismissed();
			if (dismissListener != null) {
				dismissListener.onDismiss(dialogInterface);
			}
		}
		super.onDismiss(dialogInterface);
	}

	/**
	 * Empty by default; a subclass that registers this fragment as a button listener overrides it.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void dismiss() {
		// Any exception from the framework dismissal is logged and swallowed.
		try {
			super.dismiss();
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	protected void onConfigureBuilder(AlertDialog.Builder builder) {
	}

	protected void onDialogCreated(AlertDialog dialog) {
	}

	@SuppressWarnings("unused")
	public abstract String getAnalyticsName();

	protected abstract int getTitleRes();
	protected abstract int getLayoutRes();

	protected abstract void onViewCreated(View view);

	protected void onDialogDismissed() {
	}

	public void setUsesBuilder(boolean usesBuilder) {
		this.usesBuilder = usesBuilder;
	}

	/**
	 * Creates an empty Bundle on first use, so callers can always put values into the result.
	 */
	public final Bundle ensureArguments() {
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		return getArguments();
	}

	@SuppressWarnings("UnusedReturnValue")
	public final BaseDialogFragment withText(String text) {
		// A null text leaves the arguments untouched and creates no Bundle.
		if (text != null) {
			ensureArguments().putString(KEY_TEXT, text);
		}
		return this;
	}

	public final BaseDialogFragment withOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
		return this;
	}

	protected final String getTextArg() {
		// Returns null when there are no arguments or the Bundle is empty; otherwise returns
		// whatever KEY_TEXT holds, which may also be null.
		return getArguments() != null && !getArguments().isEmpty() ? getArguments().getString(KEY_TEXT) : null;
	}

	protected final boolean isAttachedAndAlive() {
		return isAdded() && !isDetached() && !isRemoving();
	}

	protected final BaseActivity getHostActivity() {
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		return (BaseActivity) getActivity();
	}

	protected final Context getHostContext() {
		return getActivity();
	}

	protected final String readText(TextView view) {
		// A null view gives an empty string; the text is trimmed, so "  abc " becomes "abc".
		return view != null ? view.getText().toString().trim() : "";
	}

	protected final void showInputError(TextView view, int textRes) {
		TextStyler.showInputError(view, textRes);
	}

	protected final void clearInputErrors(TextView...views) {
		TextStyler.clearInputErrors(views);
	}

	protected final void showToast(int messageId) {
		ToastHelper.showToast(getActivity(), messageId);
	}
}
