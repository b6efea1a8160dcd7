/*
 * Provides the shared form logic for creating a post: title and body inputs, an optional category
 * spinner and the call to repository.createPost. Subclasses supply the post type, extra request
 * params, error and hint texts, and an Rx transform that handles the response. A click runs
 * submit, which validates the inputs, collects category ids and params, then either posts directly
 * or, for three app flavors without a login, obtains a guest email first. The submitting flag
 * blocks repeated submissions until resetSubmitting clears it, and drafts plus the chosen category
 * go to Preferences on detach and come back when views are bound.
 */
package de.calbezo.app.community;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import de.calbezo.app.main.CategoryAdapter;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.request.MediaItem;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ErrorDialog;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.GuestEmailPrompt;
import de.calbezo.core.ui.util.InputTextWatcher;

import shared.resources.refs.IdRes;
import shared.resources.refs.StringRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public abstract class SubmitPost extends ScreenFragment implements View.OnFocusChangeListener, HasAndroidInjector {

	@Inject
	DispatchingAndroidInjector<Object> injector;

	@Inject
	Repository repository;

	/**
	 * Backing list of the spinner adapter: a placeholder at index 0 followed by the flattened
	 * categories, so spinner positions index it directly.
	 */
	private final List<Category> categories = new ArrayList<>();

	/**
	 * Category id read from preferences before the adapter exists; showCategories uses it to
	 * preselect that entry.
	 */
	private long selectedCategoryId;
	private View progressView;
	private Spinner categorySpinner;
	private TextInputLayout titleLayout;
	private EditText titleInput;
	private EditText bodyInput;
	/**
	 * Set on a submit click and cleared by resetSubmitting; while true, further clicks do nothing.
	 */
	boolean submitting;

	@Override
	protected int getMenuId() {
		return -1;
	}

	protected final void showLoading() {
		progressView.setVisibility(View.VISIBLE);
	}

	protected final void hideLoading() {
		progressView.setVisibility(View.GONE);
	}

	protected final void resetSubmitting() {
		submitting = false;
		hideLoading();
	}


	protected final void submit() {
		applyTextStyles(titleInput, bodyInput);
		prepareRequest();
		final String title = getTrimmedText(titleInput);
		final String body = getTrimmedText(bodyInput);
		// Validation stops at the first empty field, title before body, and each failure clears
		// submitting so the user can try again.
		if (title.isEmpty()) {
			applyTextStyle(titleInput, StringRes.error_title_missing);
			resetSubmitting();
			return;
		} else if (body.isEmpty()) {
			applyTextStyle(bodyInput, StringRes.error_body_missing);
			resetSubmitting();
			return;
		}
		final List<Long> categoryIds;
		// Only these three flavors send a category; the others pass null category ids. A missing
		// selection or one whose getTimestamp value is below 1 is rejected.
		if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
			categoryIds = new ArrayList<>();
			Category category = (Category) categorySpinner.getSelectedItem();
			if (category == null || category.getTimestamp() < 1) {
				showMessage(StringRes.error_category_missing);
				resetSubmitting();
				return;
			}
			categoryIds.add(category.getTimestamp());
		} else {
			categoryIds = null;
		}

		final List<MediaItem> params = new ArrayList<>();

		// The subclass adds its params here and can refuse the request by returning false.
		if (!fillRequestParams(params)) {
			resetSubmitting();
			return;
		}

		// Logged-in users and the other flavors post at once without a guest email; the three
		// category flavors without a login go through submitWithLoginCheck, so submitting is
		// cleared first and set again there only when a request actually starts.
		if (AccountManager.isLoggedIn()) {
			submitPost(null, categoryIds, params);
		} else if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
			resetSubmitting();
			submitWithLoginCheck(categoryIds,
			                     params);
		} else {
			submitPost(null, categoryIds, params);
		}

	}

	private void submitWithLoginCheck(final List<Long> categoryIds,
	                                  final List<MediaItem> params) {
		final String authToken = AccountManager.getAuthToken();
		// A non-empty stored token is sent as the guest email; otherwise the email prompt is
		// shown, but only if the fragment is still safe to use.
		if (!TextUtils.isEmpty(authToken)) {
			submitting = true;
			submitPost(authToken, categoryIds, params);
		} else {
			if (isSafeToUse()) {
				GuestEmailPrompt.show(getActivity(), accountNames -> onAccountLoaded(categoryIds, params, accountNames));
			}
		}
	}

	private SparseIntArray onAccountLoaded(List<Long> categoryIds, List<MediaItem> params, String[] accountNames) {
		// The first returned name is stored as the token and sent as the guest email; if a
		// submission is already running, no second request is made.
		AccountManager.setAuthToken(accountNames[0]);
		getToolbarActivity().sendEvent(AppEvent.UPDATE_USER);
		if (!submitting) {
			submitting = true;
			submitPost(accountNames[0], categoryIds, params);
		}
		// The prompt's callback type requires a result, but none is used.
		return null;
	}

	private void submitPost(final String authToken, final List<Long> categoryIds, final List<MediaItem> params) {
		if (authToken != null) {
			// The token goes in as the guest_email param; params is the list built in submit,
			// changed in place.
			params.add(new MediaItem("guest_email", authToken));
		}
		// The request runs on the io scheduler with results on the main thread; the empty success
		// consumer leaves response handling to the subclass transform, and only errors are handled
		// here.
		getDisposables().add(repository.createPost(getTrimmedText(titleInput), getTrimmedText(bodyInput), getPostType(),
		                                         params, categoryIds)
		                             .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::onPostSuccess)
		                             .compose(this::applySubmitTransform)
		                             .subscribe(o -> {}, ex -> onPostError(authToken, ex)));

	}

	/**
	 * Runs at subscription, before any response arrives, and only shows the progress view.
	 */
	private void onPostSuccess(Disposable disposable) {
		showLoading();
	}

	private void onPostError(String authToken, Throwable ex) {
		AppLog.logException(ex);
		resetSubmitting();
		// After a failed guest submission the stored token that was sent as guest email is
		// cleared.
		if (authToken != null) {
			AccountManager.setAuthToken(null);
		}
		ErrorDialog.show(requireContext(), getErrorResId());
	}

	private void initCategorySpinner(View view) {
		// Read before the adapter is created, because its showCategories uses the saved id to pick
		// the initial selection.
		selectedCategoryId = Preferences.getLong(getCategoryPrefKey());
		categorySpinner = (Spinner) view.findViewById(IdRes.category_spinner);
		categorySpinner.setAdapter(new SubmitPostCategoryAdapter());

	}

	private void initViews(View view) {

		progressView = view.findViewById(IdRes.progress);

		titleLayout = (TextInputLayout) view.findViewById(IdRes.title_layout);
		titleInput = (EditText) view.findViewById(IdRes.title_input);
		bodyInput = (EditText) view.findViewById(IdRes.body_input);
		titleInput.addTextChangedListener(new InputTextWatcher());
		bodyInput.addTextChangedListener(new InputTextWatcher());
		bodyInput.setOnFocusChangeListener(this);
		// Calling the focus handler with false schedules resetHints, so the form starts with the
		// resting hints.
		onFocusChange(bodyInput, false);
		// Drafts saved in onDetach are restored here.
		titleInput.setText(Preferences.getString(getTitlePrefKey()));
		bodyInput.setText(Preferences.getString(getBodyPrefKey()));
		final View submitButton = view.findViewById(IdRes.submit_button);
		submitButton.setOnClickListener(this::onSubmitClick);
		((ViewGroup.MarginLayoutParams) submitButton.getLayoutParams()).bottomMargin += AppInfo.getNavigationBarHeight(getContext());

	}

	private void onSubmitClick(View view) {
		if (!submitting) {
			submitting = true;
			submit();
		}
	}

	protected int getTitlePrefKey() {
		return StringRes.pref_post_title;
	}

	protected int getBodyPrefKey() {
		return StringRes.pref_post_body;
	}

	protected int getCategoryPrefKey() {
		return StringRes.pref_post_category;
	}

	/**
	 * Position 0 is the placeholder entry, so the spinner returns to no choice.
	 */
	protected void clearForm() {
		titleInput.setText("");
		bodyInput.setText("");
		if (categorySpinner != null) {
			categorySpinner.setSelection(0);
		}
	}

	@Override
	protected void bindViews(View view) {
		initViews(view);
		// The CHINA_GADGETS flavor has no spinner, so categorySpinner stays null and the null
		// checks in clearForm and onDetach skip it.
		if (App.isNot(App.CHINA_GADGETS)) {
			initCategorySpinner(view);
		}
	}


	@Override
	public void onDetach() {
		Preferences.setString(getTitlePrefKey(), getTrimmedText(titleInput));
		Preferences.setString(getBodyPrefKey(), getTrimmedText(bodyInput));
		// The spinner position indexes categories directly because both include the placeholder at
		// index 0.
		if (categorySpinner != null && categorySpinner.getSelectedItemPosition() > -1) {
			Preferences.setLong(getCategoryPrefKey(),
			                    categories.get(categorySpinner.getSelectedItemPosition()).getTimestamp());
		}
		super.onDetach();
	}


	@Override
	public void onFocusChange(View view, boolean gainFocus) {
		// Focus shows both hints; losing focus clears the title hint after the platform's short
		// animation time, while resetHints keeps the body hint.
		if (gainFocus) {
			titleLayout.setHint(AppInfo.getResources().getString(StringRes.title_hint));
			bodyInput.setHint(AppInfo.getResources().getString(getHintResId()));
		} else {
			mainHandler().postDelayed(this::resetHints,
			                          AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
		}
	}

	protected abstract boolean fillRequestParams(List<MediaItem> params);

	protected abstract io.reactivex.rxjava3.core.Observable<ApiResponse<Post>> applySubmitTransform(io.reactivex.rxjava3.core.Observable<ApiResponse<Post>> single);

	private void resetHints() {
		// Skipped if the fragment is no longer usable when the delayed call runs.
		if (isSafeToUse()) {
			titleLayout.setHint("");
			bodyInput.setHint(AppInfo.getResources().getString(getHintResId()));
		}
	}

	@Override
	public AndroidInjector<Object> androidInjector() {
		return injector;
	}

	@Override
	public void onAttach(Context context) {
		dagger.android.support.AndroidSupportInjection.inject(this);
		super.onAttach(context);
	}

	protected abstract void prepareRequest();

	protected abstract String getListType();

	protected abstract String getPostType();

	protected abstract int getErrorResId();

	protected abstract int getHintResId();


	private class SubmitPostCategoryAdapter extends CategoryAdapter {


		private SubmitPostCategoryAdapter() {
			super(getContext(), categories, getListType(), repository);
		}


		@Override
		public void setLoading(boolean loading) {
			hideLoading();
		}


		@Override
		public void showCategories(List<Category> rawCategories) {
			// Flattens each parent followed by its children and records the flat index of the
			// saved id. E.g. parents A (children A1, A2) and B with A2 saved give A, A1, A2, B and
			// position 2; the spinner selects 3 because the placeholder sits at 0. With no match,
			// position stays -1 and the placeholder is selected.
			final List<Category> children = new ArrayList<>();
			int index = 0;
			int position = -1;
			for (Category parent : rawCategories) {
				children.add(parent);
				if (parent.getTimestamp() == selectedCategoryId) {
					position = index;
				}
				index++;
				for (Category child : parent.getChildren()) {
					children.add(child);
					if (child.getTimestamp() == selectedCategoryId) {
						position = index;
					}
					index++;
				}
			}
			final int selection = position;
			categories.clear();

			// The placeholder says there are no categories when the list is empty, and asks for a
			// choice otherwise.
			categories.add(new Category(0,
			                            AppInfo.getResources().getString(children.isEmpty()
			                                                     ? StringRes.no_categories
			                                                     : StringRes.select_category)));
			categories.addAll(children);
			notifyDataSetChanged();

			// While the spinner's width is still 0, the selection waits for its first layout.
			if (categorySpinner.getWidth() > 0) {
				categorySpinner.setSelection(position + 1);
			} else {
				new OneShotLayoutListener(categorySpinner) {
					@Override
					protected boolean isReady() {
						return categorySpinner.getWidth() > 0;
					}


					@Override
					protected void onLayoutReady() {
						categorySpinner.setSelection(selection + 1);
					}
				};
			}

			hideLoading();
		}
	}
}
