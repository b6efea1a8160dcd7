/*
 * Shared submit form for community posts. It binds the title and description fields, restores
 * their text and the selected category from Prefs, and validates them in submit() before sending a
 * CreatePostRequest through Api. Subclasses supply the endpoint, extra request parameters, the
 * hint, the error resources and what happens after success. isSubmitting blocks a second
 * submission: it is set before submit() runs, and resetSubmitting() clears it on each validation
 * failure, request error or unreadable response. For three variants, a logged-out user must first
 * give an email, either the one stored in UserSession or one typed into a prompt.
 */
package de.calbezo.app.community;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import de.calbezo.app.R;
import de.calbezo.app.main.DealApp;
import de.calbezo.app.main.DealCacheAdapter;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request.MediaItem;
import de.calbezo.core.api.request2.CreatePostRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.util.ClearErrorWatcher;
import de.calbezo.core.ui.util.InputDialogs;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public abstract class BaseSubmitFragment extends BaseFragment implements View.OnFocusChangeListener {

	private View progressView;

	private Spinner categorySpinner;

	/**
	 * Backing list shared with CategoryAdapter. After loading, position 0 holds a placeholder with
	 * timestamp 0, so spinner positions index straight into this list.
	 */
	private final List<Category> categories = new ArrayList<>();

	/**
	 * Category timestamp restored from Prefs, which onItemsLoaded compares against to reselect the
	 * stored category.
	 */
	private long selectedCategoryId;

	private TextInputLayout descriptionLayout;

	private EditText titleField;

	private EditText descriptionField;
	
	/**
	 * Double-submit guard, also read and set by subclasses before they call submit().
	 */
	protected boolean isSubmitting;

	@Override
	protected void bindViews(View view) {
		bindFormViews(view);
		// For CHINA_GADGETS the spinner is never bound and categorySpinner stays null, which is
		// why saveFormState and resetForm check it for null.
		if (AppVariant.isNot(AppVariant.CHINA_GADGETS)) {
			initCategorySpinner(view);
		}
	}

	@Override
	public void saveFormState() {
		Prefs.putString(getTitleKey(), getTextTrimmed(titleField));
		Prefs.putString(getDescriptionKey(), getTextTrimmed(descriptionField));
		// getSelectedItemPosition() is -1 when nothing is selected. The saved value is the
		// category timestamp, the same key initCategorySpinner reads back.
		if (categorySpinner != null && categorySpinner.getSelectedItemPosition() > -1) {
			Prefs.putLong(getCategoryKey(), categories.get(categorySpinner.getSelectedItemPosition()).getTimestamp());
		}
		super.saveFormState();
	}

	@Override
	protected int getMenuId() {
		return -1;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// On focus the label moves into the layout hint. On blur the reset is delayed by the short
		// animation time so the label animation can finish first.
		if (hasFocus) {
			descriptionLayout.setHint(AppInfo.getResources().getString(R.string.post_description));
			descriptionField.setHint(AppInfo.getResources().getString(getHintResId()));
		} else {
			getMainHandler().postDelayed(() -> refreshHint(), AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
		}
	}

	private void refreshHint() {
		// The delayed callback may run after the view is gone, so it does nothing unless
		// isInteractive() is true.
		if (isInteractive()) {
			descriptionLayout.setHint("");
			descriptionField.setHint(AppInfo.getResources().getString(getHintResId()));
		}
	}

	protected int getTitleKey() {
		return R.string.key_submit_title;
	}

	protected int getDescriptionKey() {
		return R.string.key_submit_description;
	}

	protected int getCategoryKey() {
		return R.string.key_submit_category;
	}

	private void bindFormViews(View view) {
		progressView = view.findViewById(R.id.progress);

		descriptionLayout = view.findViewById(R.id.tilDescription);

		titleField = view.findViewById(R.id.etTitle);
		descriptionField = view.findViewById(R.id.etDescription);

		titleField.addTextChangedListener(new ClearErrorWatcher(titleField));
		descriptionField.addTextChangedListener(new ClearErrorWatcher(descriptionField));

		descriptionField.setOnFocusChangeListener(this);

		// Sets up the unfocused hint state from the start, through the same delayed path as a real
		// blur.
		onFocusChange(descriptionField, false);

		titleField.setText(Prefs.getString(getTitleKey()));
		descriptionField.setText(Prefs.getString(getDescriptionKey()));
		
		View submitButton = view.findViewById(R.id.bSubmit);
		submitButton.setOnClickListener((v) -> onSubmitClicked(v));
		
		// Adds the navigation bar height to whatever bottom margin the layout already set.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) submitButton.getLayoutParams();
		params.bottomMargin += AppInfo.getNavigationBarHeight(getContext());
	}

	private void onSubmitClicked(View v) {
		if (!isSubmitting) {
			isSubmitting = true;
			submit();
		}
	}

	private void initCategorySpinner(View view) {

		// Read before the adapter is created, because onItemsLoaded matches against this id.
		selectedCategoryId = Prefs.getLong(getCategoryKey());
		categorySpinner = view.findViewById(R.id.sCategories);
		categorySpinner.setAdapter(new CategoryAdapter());

	}

	protected final void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

	protected final void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	protected void resetForm() {
		titleField.setText("");
		descriptionField.setText("");
		if (categorySpinner != null) {
			categorySpinner.setSelection(0);
		}
	}

	/**
	 * Checks run in this order: title, description, category, then the subclass. Each failure
	 * calls resetSubmitting() so the user can try again.
	 */
	protected final void submit() {
		clearInputErrors(titleField, descriptionField);
		clearErrors();

		// Validate form fields
		if (getTextTrimmed(titleField).isEmpty()) {
			showInputError(titleField, R.string.app_error_no_title);
			resetSubmitting();
			return;
		}
		if (getTextTrimmed(descriptionField).isEmpty()) {
			showInputError(descriptionField, R.string.app_error_no_description);
			resetSubmitting();
			return;
		}

		List<Long> categoryTimestamps = null;

		// For other variants categoryTimestamps stays null and the request is sent without
		// categories.
		if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ)) {
			categoryTimestamps = new ArrayList<>();
			Category category = (Category) categorySpinner.getSelectedItem();
			// The placeholder at position 0 has timestamp 0, so leaving it selected fails here.
			if (category == null || category.getTimestamp() < 1) {
				showToast(R.string.app_error_no_category);
				resetSubmitting();
				return;
			}
			categoryTimestamps.add(category.getTimestamp());
		}

		List<MediaItem> requestParameters = new ArrayList<>();
		if (!validateAndCollect(requestParameters)) {
			resetSubmitting();
			return;
		}

		if (!UserSession.isLoggedIn()) {
			// The flag is cleared before the email lookup. If a prompt is shown, the form stays
			// idle until onUserAuthorized sets it again.
			if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ)) {
				resetSubmitting();
				resolveUser(categoryTimestamps, requestParameters);
			} else {
				sendSubmission(null, categoryTimestamps, requestParameters);
			}
		} else {
			sendSubmission(null, categoryTimestamps, requestParameters);
		}
	}

	/**
	 * Sends at once with the stored email. Otherwise it prompts only while the fragment is
	 * interactive, and does nothing if it is not.
	 */
	private void resolveUser(final List categoryTimestamps, final List requestParameters) {
		String email = UserSession.getEmail();
		if (!TextUtils.isEmpty(email)) {
			isSubmitting = true;
			sendSubmission(email, categoryTimestamps, requestParameters);
		} else {
			if (isInteractive()) {
				InputDialogs.promptEmail(getActivity(), (inputs) -> onUserAuthorized(categoryTimestamps, requestParameters, inputs));
			}
		}
	}

	/**
	 * Stores the entered email (inputs[0]), tells the host the user changed, and sends unless
	 * another submission has started in the meantime. It always returns null.
	 */
	private SparseIntArray onUserAuthorized(final List categoryTimestamps, final List requestParameters, String[] inputs) {
		UserSession.setEmail(inputs[0]);
		getScreenHost().dispatchEvent(ActivityEvent.UPDATE_USER);
		if (!isSubmitting) {
			isSubmitting = true;
			sendSubmission(inputs[0], categoryTimestamps, requestParameters);
		}
		return null;
	}

	/**
	 * Adds guest_email to the caller's list before sending. On error the stored email is cleared
	 * so the next attempt asks again.
	 */
	private void sendSubmission(final String email, List categoryTimestamps, List requestParameters) {
		if (email != null) {
			requestParameters.add(new MediaItem("guest_email", email));
		}
		showProgress();
		Api.execute(new CreatePostRequest(getTextTrimmed(titleField), getTextTrimmed(descriptionField), getEndpointName(), requestParameters, categoryTimestamps), new ApiRequestListener<Response>(DealApp.getInstance(), getErrorResId()) {

			@Override
			public void onRequestSuccess(Response result) {
				Deal item = Api.convertBody(result, Deal.class);
				// A response body that does not convert to a Deal counts as a failure. On success
				// the base class leaves isSubmitting set, and onSubmitSuccess must reset it.
				if (item == null) {
					showFallbackError();
					resetSubmitting();
				} else {
					onSubmitSuccess(item, result);
				}
			}

			@Override
			public void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException exception) {
				if (email != null) {
					UserSession.setEmail(null);
				}
				resetSubmitting();
			}
		});
	}

	protected final void resetSubmitting() {
		isSubmitting = false;
		hideProgress();
	}

	protected abstract void onSubmitSuccess(Deal item, Response result);

	/**
	 * Adds subclass parameters to the list. On false it has already shown its own error, and
	 * submit() stops.
	 */
	protected abstract boolean validateAndCollect(List<MediaItem> parameters);

	protected abstract String getEndpointName();

	protected abstract String getCategoryEndpoint();

	protected abstract int getHintResId();

	protected abstract void clearErrors();

	protected abstract int getErrorResId();

	private class CategoryAdapter extends DealCacheAdapter {

		private CategoryAdapter() {
			super(BaseSubmitFragment.this.getContext(), categories, getCategoryEndpoint());
		}

		@Override
		public void onItemsLoaded(List<Category> dealCategories) {
			// Flattens the two-level tree so that each parent is followed by its children.
			// Example: parents A (children a1, a2) and B, with stored id of a2, gives items
			// A,a1,a2,B and selectedIndex 2. The spinner position is then 3 because of the
			// placeholder.
			List<Category> items = new ArrayList<>();
			int index = 0, selectedIndex = -1;
			for (Category item : dealCategories) {
				items.add(item);
				if (item.getTimestamp() == selectedCategoryId) {
					selectedIndex = index;
				}
				index++;
				for (Category child : item.getChildren()) {
					items.add(child);
					if (child.getTimestamp() == selectedCategoryId) {
						selectedIndex = index;
					}
					index++;
				}
			}
			categories.clear();
			// The placeholder text turns into an error message when no categories were loaded.
			categories.add(new Category(0, AppInfo.getResources().getString(items.isEmpty() ? R.string.app_error_categories : R.string.select_category)));
			categories.addAll(items);
			notifyDataSetChanged();
			// Selection is applied only once the spinner has a width, otherwise after layout. A
			// selectedIndex of -1 gives position 0, the placeholder.
			if (categorySpinner.getWidth() > 0) {
				categorySpinner.setSelection(selectedIndex + 1);
			} else {
				final int selectedPosition = selectedIndex;
				new OneShotLayoutListener(categorySpinner) {
					@Override
					protected boolean isReady() {
						return categorySpinner.getWidth() > 0;
					}

					@Override
					protected void onLayoutReady() {
						categorySpinner.setSelection(selectedPosition + 1);
					}
				};
			}
			hideProgress();
		}

		@Override
		public void onLoadFinished(boolean success) {
			hideProgress();
		}

	}

}
