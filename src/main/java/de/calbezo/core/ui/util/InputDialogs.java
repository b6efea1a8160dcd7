/*
 * Builds a modal dialog with one labelled text field per hint and checks the entries before
 * closing it. The positive button trims every field and hands the values to an InputAcceptor. A
 * null result closes the dialog and hides the keyboard, while a SparseIntArray maps field indexes
 * to string resources shown as errors under those fields. The prompt methods wrap the caller's
 * acceptor in a local check, such as a minimum length or an email pattern, and pass values on only
 * when that check passes; they then adjust the returned fields' filters or input types.
 */
package de.calbezo.core.ui.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Locale;

public final class InputDialogs {

	/**
	 * Keys of the returned array are field indexes in hint order; values are string resource IDs
	 * used as error messages.
	 */
	public interface InputAcceptor {

		/**
		 * Called when the user taps a button
		 * @param values The string values in the text fields
		 * @return null if validated, else an array of <string> IDs for invalid values
		 */
		SparseIntArray onAccept(String... values);
	}

	public static void promptUsername(final Activity activity, final InputAcceptor acceptor) {
		final EditText[] editTexts = showInputDialog(activity,
				(String... value) -> validateUsername(acceptor, value),
				R.string.app_error_no_username,
				new CharSequence[]{AppInfo.getResources().getString(R.string.username)});

		// Caps typing at 32 characters; index 0 exists because exactly one hint was passed.
		editTexts[0].setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
	}

	private static SparseIntArray validateUsername(InputAcceptor acceptor, String... value) {
		String username = value[0];
		// Fewer than three characters never reach the acceptor: "ab" yields an error at field 0
		// instead.
		if (username.length() >= 3) {
			return acceptor.onAccept(username);
		}

		SparseIntArray issues = new SparseIntArray();
		issues.put(0, R.string.app_error_query_too_short);
		return issues;
	}

	public static void promptEmail(final Activity activity, final InputAcceptor acceptor) {
		final EditText[] editTexts = showInputDialog(activity,
				(String... value) -> validateEmail(acceptor, value),
				R.string.app_error_empty_email,
				new CharSequence[]{AppInfo.getResources().getString(R.string.login_email)});

		editTexts[0].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	private static SparseIntArray validateEmail(InputAcceptor acceptor, String... value) {
		// The acceptor gets the lowercased form (root locale), not what was typed.
		String email = value[0].toLowerCase(Locale.ROOT);
		// The match runs on the lowercased text, so mixed-case input passes or fails the same as
		// its lowercase form.
		if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			return acceptor.onAccept(email);
		}

		SparseIntArray issues = new SparseIntArray();
		issues.put(0, R.string.app_error_invalid_email);
		return issues;
	}

	public static void promptUsernameOrEmail(final Activity activity, final InputAcceptor acceptor) {
		final EditText[] editTexts = showInputDialog(activity,
				(String... value) -> validateUsernameAndEmail(acceptor, value),
				R.string.app_error_no_username_and_email,
				new CharSequence[]{AppInfo.getResources().getString(R.string.username),
						AppInfo.getResources().getString(R.string.login_email)});

		// Field 0 is the username and field 1 the email, matching the hint order.
		editTexts[0].setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		editTexts[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	private static SparseIntArray validateUsernameAndEmail(InputAcceptor acceptor, String... value) {
		String username = value[0];
		String email = value[1].toLowerCase(Locale.ROOT);

		SparseIntArray issues = new SparseIntArray();
		// Both checks run independently, so a short name and a bad email show two errors at once;
		// the acceptor is called only when neither failed.
		if (username.length() < 3) {
			issues.put(0, R.string.app_error_query_too_short);
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			issues.put(1, R.string.app_error_invalid_email);
		}

		if (issues.size() == 0) {
			return acceptor.onAccept(username, email);
		}

		return issues;
	}

	/**
	 * Shows a dialog with a title and input field
	 * @param message The message title = dialog title
	 * @param acceptor A callback for when the input is accepted by the user
	 * @param hints The hints for the input EditTexts
	 * @return The created EditText views
	 */
	public static EditText[] showInputDialog(Activity activity, InputAcceptor acceptor, @StringRes int message,
								   CharSequence... hints) {

		// These builder listeners do nothing; the real handlers are attached to the buttons after
		// the dialog is shown.
		DialogInterface.OnClickListener emptyListener = InputDialogs::onDialogClick;

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int dialogPadding = activity.getResources().getDimensionPixelSize(R.dimen.input_dialog_padding);
		layout.setPadding(dialogPadding, dialogPadding, dialogPadding, 0);

		EditText[] editTexts = new EditText[hints.length];
		TextInputLayout[] inputLayouts = new TextInputLayout[hints.length];
		for (int i = 0; i < hints.length; i++) {
			final TextInputLayout inputLayout = new TextInputLayout(activity);
			final EditText editText = new TextInputEditText(activity);
			inputLayouts[i] = inputLayout;
			editTexts[i] = editText;
			inputLayout.setHint(hints[i]);
			// Any edit clears that field's error, so stale messages disappear as soon as the user
			// types.
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {
					inputLayout.setError(null);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
			});
			inputLayout.addView(editText);
			layout.addView(inputLayout);

		}

		final AlertDialog dialog = DialogHelper.buildAndShow(
				DialogHelper.createAlertBuilderWithTitles(activity, message, 0)
				.setPositiveButton(android.R.string.ok, emptyListener)
				.setNegativeButton(android.R.string.cancel, emptyListener)
				.setView(layout));

		// Replacing the button's own click listener keeps the dialog open when validation fails,
		// because the builder-level handler would dismiss it on every click; getButton needs the
		// dialog already shown.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> onConfirm(hints, inputLayouts, editTexts,
				acceptor, dialog, activity, view));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> onCancel(dialog, activity, view));

		// Callers use the returned fields to add filters or input types after the dialog is
		// visible.
		return editTexts;
	}

	private static void onConfirm(CharSequence[] hints, TextInputLayout[] inputLayouts, EditText[] editTexts,
								  InputAcceptor acceptor,
								  final AlertDialog dialog,
								  final Activity activity,
								  View v) {
		String[] values = new String[hints.length];
		for (int i = 0; i < hints.length; i++) {
			// Previous errors are cleared first, so only the acceptor's latest result is
			// displayed.
			inputLayouts[i].setError(null);
			// Surrounding whitespace is trimmed, so " ab " is validated as "ab".
			values[i] = editTexts[i].getText().toString().trim();
		}

		SparseIntArray invalidValues = acceptor.onAccept(values);
		if (invalidValues == null) {
			dialog.dismiss();
			// The keyboard is hidden 100 ms later on the main looper rather than during the
			// dismiss.
			new Handler(Looper.getMainLooper()).postDelayed(() -> restartAfterError(activity), 100);
		} else {
			boolean first = true;
			// SparseIntArray iterates keys in ascending order, so focus goes to the lowest-index
			// invalid field; every key must be a valid field index.
			for (int i = 0; i < invalidValues.size(); i++) {
				TextInputLayout inputLayout = inputLayouts[invalidValues.keyAt(i)];
				inputLayout.setError(activity.getString(invalidValues.valueAt(i)));
				if (first) {
					inputLayout.requestFocus();
					first = false;
				}
			}
		}
	}

	private static void restartAfterError(Activity activity) {
		AppInfo.hideKeyboard(activity);
	}

	private static void onCancel(AlertDialog dialog, Activity finalActivity, View view) {
		dialog.dismiss();
		AppInfo.hideKeyboard(finalActivity);
	}

	private static void onDialogClick(DialogInterface dialog, int which) {
	}
}
