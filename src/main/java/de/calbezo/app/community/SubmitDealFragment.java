/*
 * Deal submit screen built on the shared submit form. It adds a URL field and, for three variants,
 * price fields and an expiration date picker, plus an optional image. Form values are saved to
 * Prefs and restored on bind. validateAndCollect checks the URL and the image rules, turns price
 * input into dot decimals and fills the request parameters for each variant. When the created post
 * has an image attached, a second request uploads it using the post timestamp and a transaction id
 * from the first response. Only after that upload finishes or fails is the form reset and the
 * screen closed.
 */
package de.calbezo.app.community;

import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.DealApp;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request.MediaItem;
import de.calbezo.core.api.request2.UploadPostImageRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.RelativeTime;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Response;

public class SubmitDealFragment extends BaseSubmitFragment {

	private CheckBox expirationCheckBox;
	private View expirationDateLabel;
	private View expirationDateLayout;
	private EditText expirationDateField;
	private ImageView imageView;
	/**
	 * Null means no image. It is set from Prefs, from a screen argument or by picking an image,
	 * and is cleared once the upload starts.
	 */
	private Uri imageUri;
	/**
	 * Null means no expiration date. The checkbox, the field text and the saved preference all
	 * follow this value.
	 */
	private Calendar expirationCalendar;

	private static final String DEFAULT_URL_PREFIX = "http://www.";

	private EditText urlField;
	private EditText priceField;
	private EditText priceComparisonField;
	private View removeImageButton;

	// keeps a single comma as decimal separator in price input
	private class PriceTextWatcher implements TextWatcher {

		private final EditText target;

		private PriceTextWatcher(EditText target) {
			this.target = target;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		/**
		 * Rewrites only when there is a dot, a leading comma or a second comma. It drops a leading
		 * dot or comma, turns dots into commas, and keeps just the first comma by masking it with
		 * '#' while the others are removed. Example: "12.5" becomes "12,5" and "1,2,3" becomes
		 * "1,23". setText runs this again, but the result has at most one comma and no dot, so the
		 * rewrite stops.
		 */
		public void afterTextChanged(Editable s) {
			final String string = s.toString();
			int dot = string.indexOf('.');
			int comma = string.indexOf(',');
			if (dot > -1 || comma == 0 || (comma > -1 && string.substring(comma + 1).indexOf(',') > -1)) {
				final String value = (dot == 0 || comma == 0) ? string.substring(1) : string;
				final String formatted = value.replace('.', ',').replaceFirst(",", "#").replace(",", "").replace('#', ',');
				target.setText(formatted);
				target.setSelection(formatted.length());
			}
		}

	}

	@Override
	public ScreenFactory getScreenType() {
		return getScreen();
	}

	public Screen getScreen() {
		return Screen.SUBMIT_DEAL;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_submit_deal;
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		bindDealFields(view);
		// Other variants never bind the expiration views, so those fields stay null.
		if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ)) {
			setupExpirationDate();
		}
		bindImageViews(view);
	}

	@Override
	protected String getEndpointName() {
		return AppVariant.is(AppVariant.CHINA_GADGETS) ? "usergadget" : "userdeal";
	}

	@Override
	protected int getMenuId() {
		return R.menu.submit_deal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_submit_deal) {
			// Uses the same guard as the submit button, so the menu action and the button cannot
			// both send.
			if (!isSubmitting) {
				isSubmitting = true;
				submit();
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getToolbar().setTitle(R.string.deal_submit);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The image height depends on the display height, which can change with the configuration.
		if (imageUri != null && imageView != null) {
			updateImageView();
		}
	}

	@Override
	public void saveFormState() {
		// Stores null when no image is attached.
		Prefs.putString(R.string.key_submit_image, imageUri == null ? null : imageUri.toString());
		if (urlField != null) {
			Prefs.putString(R.string.key_submit_url, getTextTrimmed(urlField));
		}
		if (priceField != null) {
			Prefs.putString(R.string.key_submit_price, getTextTrimmed(priceField));
		}
		if (priceComparisonField != null) {
			Prefs.putString(R.string.key_submit_price_comparison, getTextTrimmed(priceComparisonField));
		}
		if (expirationDateField != null) {
			// Zero means no expiration. setupExpirationDate restores a date only for values above
			// zero.
			Prefs.putLong(R.string.key_submit_expiration_date, expirationCalendar == null ? 0 : expirationCalendar.getTimeInMillis());
		}
		super.saveFormState();
	}

	private void bindDealFields(View view) {

		urlField = view.findViewById(R.id.etUrl);

		// Price fields are bound only for these variants and stay null otherwise, which is why
		// later code checks them for null.
		if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ)) {
			priceField = view.findViewById(R.id.etPrice);
			priceField.addTextChangedListener(new PriceTextWatcher(priceField));
			priceField.setText(Prefs.getString(R.string.key_submit_price));
			priceComparisonField = view.findViewById(R.id.etPriceComparison);
			priceComparisonField.addTextChangedListener(new PriceTextWatcher(priceComparisonField));
			priceComparisonField.setText(Prefs.getString(R.string.key_submit_price_comparison));
			expirationDateLabel = view.findViewById(R.id.tvExpirationDate);
			expirationDateLayout = view.findViewById(R.id.tilExpirationDate);
			expirationDateField = view.findViewById(R.id.etExpirationDate);
			expirationCheckBox = view.findViewById(R.id.cbEnableExpirationDate);
		}

		imageUri = AppUtils.parseUri(Prefs.getString(R.string.key_submit_image));

		urlField.setText(Prefs.getString(R.string.key_submit_url, DEFAULT_URL_PREFIX));

		// an image handed over to this screen replaces the stored one
		String imageString = getTextArgument();
		// If scaling the passed image fails, imageUri stays null and an error dialog is shown.
		if (imageString != null) {
			imageUri = ImageProvider.resolveScaledImageUri(AppUtils.parseUri(imageString), getContext());
			if (imageUri == null) {
				DialogHelper.showErrorDialog(getScreenHost());
			}
		}
	}

	private void setupExpirationDate() {
		// Checking the box without a date starts at the current time and opens the picker.
		// Unchecking discards the date.
		expirationCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked && expirationCalendar == null) {
				expirationCalendar = Calendar.getInstance();
				showDatePicker();
			} else if (!isChecked) {
				expirationCalendar = null;
			}
			updateExpirationViews();
		});

		long expirationDate = Prefs.getLong(R.string.key_submit_expiration_date);
		if (expirationDate > 0) {
			expirationCalendar = Calendar.getInstance();
			expirationCalendar.setTimeInMillis(expirationDate);
			// The calendar is set before setChecked, so the listener skips the picker and only
			// refreshes the views.
			expirationCheckBox.setChecked(true);
		}

		// The date field never keeps focus, so a touch opens the picker instead of the keyboard.
		expirationDateField.setOnFocusChangeListener((view, b) -> rejectFocus(view, b));
		expirationDateField.setOnTouchListener((view, event) -> onExpirationTouch(view, event));
	}

	private static void rejectFocus(View view, boolean b) {
		if (b) {
			view.clearFocus();
		}
	}

	private boolean onExpirationTouch(View view, MotionEvent event) {
		// Returns true on ACTION_DOWN to consume the touch. Other actions fall through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			expirationCheckBox.setChecked(true);
			if (expirationCalendar == null) {
				expirationCalendar = Calendar.getInstance();
			}
			showDatePicker();
			return true;
		}
		return false;
	}

	private void showDatePicker() {
		// Needs expirationCalendar to be non-null, since the picker opens on its year, month and
		// day.
		DatePickerDialog dialog = new DatePickerDialog(getContext(), (v, y, m, d) -> onDateSet(v, y, m, d), expirationCalendar.get(Calendar.YEAR), expirationCalendar.get(Calendar.MONTH), expirationCalendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		if (expirationCalendar == null) {
			expirationCalendar = Calendar.getInstance();
		}
		// DatePickerDialog months are zero-based like Calendar's, so they are passed through
		// unchanged.
		expirationCalendar.set(year, month, dayOfMonth);
		updateExpirationViews();
	}

	private void updateExpirationViews() {
		// Does nothing for variants without expiration views. The label and the date layout swap
		// depending on whether a date is set, and INVISIBLE keeps the layout's space.
		if (expirationDateField != null) {
			expirationDateLabel.setVisibility(expirationCalendar != null ? View.GONE : View.VISIBLE);
			expirationDateLayout.setVisibility(expirationCalendar != null ? View.VISIBLE : View.INVISIBLE);
			expirationDateField.setText(expirationCalendar != null ? RelativeTime.DateStyle.DATE.format(expirationCalendar.getTime()) : "");
		}
	}

	public void bindImageViews(View v) {
		imageView = v.findViewById(R.id.ivImage);
		View selectButton = v.findViewById(R.id.bSelectImage);

		ToastHelper.enableTooltip(selectButton);
		imageView.setOnClickListener((view) -> onSelectImageClicked(view));
		selectButton.setOnClickListener((button) -> onAttachImageClicked(button));

		removeImageButton = v.findViewById(R.id.bRemoveImage);
		ToastHelper.enableTooltip(removeImageButton);
		removeImageButton.setOnClickListener((button) -> onRemoveImageClicked(button));

		// Restores the preview for an image that came from Prefs or from the argument.
		if (imageUri != null) {
			onImageSelected(imageUri);
		}
	}

	private void onSelectImageClicked(View view) {
		requestImage();
	}

	private void onAttachImageClicked(View button) {
		requestImage();
	}

	private void onRemoveImageClicked(View button) {
		imageUri = null;
		updateImageView();
		imageView.setImageResource(R.drawable.default_thumb);
	}

	private void updateImageView() {
		// With an image the view may grow to half the display height. Otherwise it is capped at
		// the placeholder height.
		imageView.setMaxHeight(imageUri != null ? (AppInfo.getResources().getDisplayMetrics().heightPixels / 2) : AppInfo.getResources().getDimensionPixelSize(R.dimen.attach_image_placeholder_max_height));
		imageView.requestLayout();
		removeImageButton.setVisibility(imageUri != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onImageSelected(Uri uri) {
		imageUri = uri;
		updateImageView();
		new ImageRequest(uri, imageView).setErrorResource(R.drawable.default_thumb).show();
	}

	@Override
	protected void resetForm() {
		super.resetForm();
		imageUri = null;
		// restore the default URL prefix
		urlField.setText(DEFAULT_URL_PREFIX);
		if (priceField != null) {
			priceField.setText("");
		}
		if (priceComparisonField != null) {
			priceComparisonField.setText("");
		}
		expirationCalendar = null;
		updateExpirationViews();
	}

	@Override
	protected int getHintResId() {
		return R.string.deal_hint;
	}

	@Override
	protected void clearErrors() {
		clearInputErrors(urlField);
	}

	@Override
	protected boolean validateAndCollect(List<MediaItem> parameters) {
		final String url = getTextTrimmed(urlField);
		if (!Patterns.WEB_URL.matcher(url).matches()) {
			showInputError(urlField, R.string.app_error_no_link);
			return false;
		}
		// An image is required for three variants, and any attached image is refused on a slow
		// mobile connection.
		if (imageUri == null && AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ)) {
			showToast(R.string.app_error_image_empty);
			return false;
		}
		if (imageUri != null && AppUtils.isSlowMobileConnection(getContext())) {
			showToast(R.string.app_error_image_slow_network);
			return false;
		}
		// Commas become dots and a trailing dot is dropped, so "12," gives "12". An empty field
		// gives null, and so does an unbound field.
		String price = priceField != null ? getTextTrimmed(priceField).replace(',', '.') : null;
		if (TextUtils.isEmpty(price)) {
			price = null;
		} else if (price.indexOf('.') == price.length() - 1) {
			price = price.substring(0, price.length() - 1); // drop a trailing decimal point
		}
		String priceComparison = priceComparisonField != null ? getTextTrimmed(priceComparisonField).replace(',', '.') : null;
		if (TextUtils.isEmpty(priceComparison)) {
			priceComparison = null;
		} else if (priceComparison.indexOf('.') == priceComparison.length() - 1) {
			priceComparison = priceComparison.substring(0, priceComparison.length() - 1); // drop a trailing decimal point
		}
		if (expirationCalendar != null) {
			// The time is set to midnight. Milliseconds are left as they are, which has no effect
			// because the format below has no millisecond field.
			expirationCalendar.set(Calendar.HOUR_OF_DAY, 0);
			expirationCalendar.set(Calendar.MINUTE, 0);
			expirationCalendar.set(Calendar.SECOND, 0);
		}
		if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ)) {
			parameters.add(new MediaItem("deal_url", url));
			parameters.add(new MediaItem("price", price));
			parameters.add(new MediaItem("price_comparison", priceComparison));
		} else if (AppVariant.is(AppVariant.CHINA_GADGETS)) {
			parameters.add(new MediaItem("user_gadget_url", url));
		} else {
			parameters.add(new MediaItem("deal_url", url));
			parameters.add(new MediaItem("price", price));
		}
		if (expirationCalendar != null) {
			// The Z pattern writes a numeric zone offset such as +0100.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", AppInfo.getLocale());
			parameters.add(new MediaItem("expiration_date", format.format(expirationCalendar.getTime())));
		}
		return true;
	}

	@Override
	protected int getErrorResId() {
		return R.string.app_error_deal_submit;
	}

	@Override
	protected void onSubmitSuccess(Deal deal, Response response) {
		TrackingEvent.DEAL_SENT.track(Deal.formatWithId(deal.getTimestamp(), deal.getTitle()));
		// Without an image the submission is finished here. With an image isSubmitting stays set
		// until the upload request ends.
		showToast(imageUri != null ? R.string.uploading_image : R.string.success_deal_submit);
		if (imageUri == null) {
			resetForm();
			resetSubmitting();
			goBack();
		} else {
			final long postTimestamp = deal.getTimestamp();
			// The upload is tied to the new post through its timestamp and the transaction id read
			// from the create response.
			final String transactionId = UploadPostImageRequest.getTransactionId(response);
			uploadImage(postTimestamp, transactionId);
		}
	}

	private void uploadImage(long postTimestamp, String transactionId) {
		// the image is handed over to the upload request and no longer kept in the form
		final Uri uri = imageUri;
		imageUri = null;
		Api.execute(new UploadPostImageRequest(postTimestamp, transactionId, uri, DealApp.getInstance()), new ApiRequestListener<Response>(DealApp.getInstance(), R.string.app_error_submit_image) {
			
			// Success and error both reset the form, clear the flag and leave the screen, so the
			// user never returns to a half-submitted form.
			@Override
			public void onRequestSuccess(Response object) {
				showErrorResource(R.string.success_deal_submit);
				resetForm();
				resetSubmitting();
				goBack();
			}
			
			@Override
			public void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException exception) {
				resetForm();
				resetSubmitting();
				goBack();
			}
		});
	}

	@Override
	protected String getCategoryEndpoint() {
		return "userdealcat";
	}

	@Override
	public String getScreenName() {
		return "Submit Deal";
	}

}
