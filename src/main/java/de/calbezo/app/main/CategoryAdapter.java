/*
 * Feeds categories for one key into a list-backed ArrayAdapter. refresh picks the source. For keys
 * starting with deals_ it shows the children of a cached parent category. Network keys go through
 * the repository and then reread PostDao, and other keys fill the shared list from PostDao once.
 * The loading flag blocks overlapping refreshes and is cleared on every path; subclasses receive
 * results through showCategories and loading changes through setLoading.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.base.ErrorDialog;
import de.calbezo.core.base.AppLog;

import res.app.values.LayoutRes;
import res.app.values.StringRes;

import g.a.a.a.b.b;
import g.a.a.d.a;

import java.util.List;

public abstract class CategoryAdapter extends ArrayAdapter<Category> {

	private final Repository repository;
	private final List<Category> categories;
	private final String categoryKey;
	private boolean loading;

	/**
	 * Uses one layout for both item and drop-down views; key and repository are passed in the
	 * opposite order to the full constructor.
	 */
	public CategoryAdapter(Context context, List<Category> categories, String categoryKey, Repository repository) {
		this(context, categories, repository, categoryKey, LayoutRes.a2, LayoutRes.a2);
	}

	public CategoryAdapter(Context context, List<Category> categories, Repository repository, String categoryKey, int layoutResource, int dropDownLayout) {
		// ArrayAdapter keeps this same list object, so the addAll calls below change the adapter's
		// data directly.
		super(context, layoutResource, categories);
		this.repository = repository;
		this.categories = categories;
		this.categoryKey = categoryKey;
		setDropDownViewResource(dropDownLayout);
		// refresh runs inside the constructor, so subclass overrides of showCategories and
		// setLoading execute before the subclass's own fields are initialized.
		refresh();
	}

	protected abstract void showCategories(List<Category> categories);

	protected void setLoading(boolean loading) {
	}

	/**
	 * Clears the flag that blocks refresh; declared to throw Throwable to match the functional
	 * type it is passed as in the chain.
	 */
	private void finishLoading() throws Throwable {
		setLoading(true);
		loading = false;
	}

	private void loadFromRepository() {
		repository.getCategories(categoryKey)
			.v()
			.m(g.a.a.g.a.b())
			.i(b.b())
			.b(this::finishLoading)
			.n(new a() {

				@Override
				public void a() {
					List<Category> categories = PostDao.loadCategories(categoryKey);
					PostDao.sortCategories(categories);
					showCategories(categories);
				}

				@Override
				public void c(Throwable e) {
					// Falls back to locally stored categories only when nothing is shown yet, and
					// still logs and reports the error.
					if (categories.isEmpty()) {
						categories.addAll(PostDao.loadCategories(categoryKey));
						PostDao.sortCategories(categories);
						showCategories(categories);
					}
					AppLog.logException(e);
					ErrorDialog.show(getContext(), StringRes.Q);
				}
			});
	}

	public void refresh() {
		// Ignores calls while a load is pending; on the network path the flag stays set until
		// finishLoading runs.
		if (loading) return;
		this.loading = true;
		if (categoryKey.startsWith("deals_")) {
			// Every run of non-digits is stripped to get the id, e.g. deals_1a2 gives 12; a key
			// with no digits makes Long.parseLong throw NumberFormatException.
			Category category = PostDao.getCategoriesById(categoryKey).get(Long.parseLong(categoryKey.replaceAll("[^0-9]+", "")));
			if (category != null) {
				List<Category> subCategories = category.getChildren();
				if (subCategories != null) {
					PostDao.sortCategories(subCategories);
					showCategories(subCategories);
				}
			}
			setLoading(true);
			loading = false;
		} else if (PostDao.isNetworkCategory(categoryKey)) {
			loadFromRepository();
		} else if (categories.isEmpty()) {
			categories.addAll(PostDao.loadCategories(categoryKey));
			PostDao.sortCategories(categories);
			showCategories(categories);
			setLoading(false);
			loading = false;
		} else {
			setLoading(false);
			loading = false;
		}
	}
}
