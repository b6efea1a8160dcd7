/*
 * Pages through bonus deals, creating one MyBonusDealDetailPage fragment per item from its entity
 * id and the pager text. refreshContent loads the list from PostDao. setItemId resolves a single
 * deal, replaces the list with it and selects it. Selection by id goes through getItemId and
 * indexOfSelected, and viewing a deal is tracked in onDetailChanged.
 */
package de.calbezo.app.details;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.types.Optional;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.DetailPager;
import de.calbezo.core.ui.fragment.ScreenFragment;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Collections;

import javax.inject.Inject;

public class MyBonusDealDetails extends DetailPager<MyBonusDeal> {

    @Inject
    Repository repository;

    @Override
    protected Fragment createDetailFragment(int position) {
        ScreenFragment fragment = Screen.PAGE_MY_BONUS_DEAL.create();
        fragment.withText(getText());
        fragment.withItem(getItems().get(position).getEntityId());
        return fragment;
    }

    @Override
    protected void refreshContent() {
        setItems(PostDao.getBonusDeals());
    }

    /**
     * With the text "my_bonus_deals" the id comes from the selected item, or is 0 when none is
     * selected. Otherwise it is taken from the item at the selected index.
     */
    @Override
    public long getItemId() {
        if (getText().equals("my_bonus_deals"))
            return getSelectedItem() != null ? getSelectedItem().getEntityId() : 0;
        else
            return getItems().get(getSelectedIndex()).getEntityId();
    }

    /**
     * Tries three sources in order and keeps the first that yields a deal: the two PostDao
     * lookups, then the repository. The DAO lookups run at once on the calling thread because they
     * are method arguments; only the subscription moves to the io scheduler. If no source yields a
     * deal, firstOrError fails with NoSuchElementException and onError shows the load error.
     */
    @Override
    public void setItemId(long itemId) {
        CompositeDisposable disposables = getDisposables();
        // First match from the local lookups, then from the repository
        Single<MyBonusDeal> single = Single.concat(Single.just(Optional.ofNullable(PostDao.findBonusDeal(itemId))),
                Single.just(Optional.ofNullable(PostDao.getBonusDeal(itemId))),
                repository.getBonusDeal(itemId).map(Optional::ofNullable))
                .filter(Optional::isPresent)
                .firstOrError()
                .map(Optional::get)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
        io.reactivex.rxjava3.observers.DisposableSingleObserver<MyBonusDeal> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<MyBonusDeal>() {
            @Override
            public void onError(Throwable e) {
                AppLog.logException(e);
                showMessage(R.string.deal_load_error);
            }

            @Override
            public void onSuccess(@NonNull MyBonusDeal item) {
                // The pager list becomes just this deal before it is selected and its page shown.
                setItems(Collections.singletonList(item));
                setSelectedItem(item);
                selectPage(indexOfSelected());

            }
        };
        single.subscribeWith(observer);
        // Added to the shared composite, so disposing that composite cancels a pending lookup.
        disposables.add(observer);
    }

    @Override
    protected int indexOfSelected() {
        // Linear search by entity id; returns -1 when no item matches.
        for (int i = 0; i < getItems().size(); i++)
            if (getItems().get(i).getEntityId() == getItemId())
                return i;
        return -1;
    }

    @Override
    protected void onSelectionSynced() {
    }

    @Override
    protected void updatePage(int position, boolean visible) {
        // Do nothing
    }

    @Override
    public void selectItemByKey(@Nullable String key) {
        // A null or non-numeric key makes parseLong throw NumberFormatException, which is ignored,
        // so the selection stays as it was.
        try {
            setItemId(Long.parseLong(key));
        } catch (NumberFormatException e) {
            // Do nothing
        }
    }

    @Override
    protected void onDetailChanged() {
        Action.BONUS_DEAL_VIEW.track(MyBonusDeal.trackingLabel(getSelectedItem().getEntityId(), getSelectedItem().getTitle()));
    }

    @Override
    @Nullable
    public String getItemKey() {
        return null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection comes before super.onAttach, so repository is set before the base class runs
        // its attach logic.
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    @NonNull
    public Screen getScreen() {
        return Screen.MY_BONUS_DEAL_DETAILS;
    }

}
