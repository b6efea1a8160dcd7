/*
 * A posts screen for the pregnancy section. Each time it resumes, it fetches the "guide_category"
 * categories on an IO thread and handles the outcome on the main thread: onGuideLoaded on success,
 * a loading error message on failure. Once those categories are cached, title keys of the form
 * "magazine_<id>" resolve to the matching category's title, and every other key falls back to the
 * parent's resolution. Dependencies are injected when the fragment attaches, and the fragment also
 * serves as the injector host for its children.
 */
package de.calbezo.app.posts;

import android.content.Context;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLog;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

import javax.inject.Inject;

import shared.resources.StringRes;

public class PregnancyPager extends PostsBase implements HasAndroidInjector {

    @Inject Repository repository;
    @Inject DispatchingAndroidInjector<Object> injector;

    @Override public Screen getScreen() {
        return Screen.PREGNANCY;
    }

    @Override public void onResume() {
        super.onResume();
        // The subscription joins getDisposables so it is tracked with the screen's other
        // subscriptions; ignoreElement drops the fetched list, so only completion or failure
        // matters here.
        getDisposables().add(PostDao
                .fetchCategories(repository, "guide_category").subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .ignoreElement()
                .subscribeWith(new io.reactivex.rxjava3.observers.DisposableCompletableObserver() {
                    @Override public void onComplete() {
                        onGuideLoaded();
                    }

                    @Override public void onError(Throwable error) {
                        AppLog.logException(error);
                        showMessage((StringRes.ERROR_LOADING));
                    }
                }));

    }

    @Override public void onAttach(Context context) {
        // Injection runs before super.onAttach, so repository and injector are already set when
        // the parent's attach logic and every later callback run.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override protected void openMagazine() {
        showScreen(Screen.PAGE_MAGAZINE, "magazine_" +  "10468", Action.LIST_MAGAZINE);
    }

    @Override public String getTitle() {
        return "Pregnancy";
    }

    @Override protected String resolveTitle(String title) {
        // Keys of the form magazine_<id> are titled with the guide category's name
        if (title.startsWith("magazine_")) {
            Map<Long, Category> map = PostDao.getCategoryMap("guide_category");

            // If the category map is missing or empty (for example, before the fetch in onResume
            // has completed), the key falls through to the parent's resolution.
            if (map != null && !map.isEmpty()) {
                // For "magazine_10468" this yields 10468; a non-numeric suffix makes parseLong
                // throw NumberFormatException.
                long id = Long.parseLong(title.substring("magazine_".length()));

                if (map.get(id) != null) {
                    return map.get(id).getTitle();
                }
            }
        }
        return super.resolveTitle(title);
    }

    @Override public AndroidInjector<Object> androidInjector() {
        return injector;
    }

    @Override protected int getLayoutResId() {
        return 0;
    }

    @Override public boolean isTabbed() { return false; }
}
