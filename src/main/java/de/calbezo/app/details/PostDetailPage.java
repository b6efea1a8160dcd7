/*
 * Base page for a post's detail view. bindViews finds the post by text and id, binds the header,
 * and then binds the body HTML, hero image and keyword chips through bindPost. Subclasses supply
 * initViews, loadHeroImage and bindHeader, and may override getBodyHtml. A post without content is
 * marked for reload and fetched from the repository in onResume; login, logout and a pause during
 * loading lead to the same fetch. Keyword chips toggle the keyword on the device and push the
 * device to PushRepository, one toggle at a time.
 */
package de.calbezo.app.details;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import de.calbezo.app.R;
import de.calbezo.app.base.HtmlFormatter;
import de.calbezo.app.page.HtmlDetailPage;
import de.calbezo.core.api.App;
import de.calbezo.core.api.PushRepository;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.utils.DeviceCache;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import javax.inject.Inject;

public abstract class PostDetailPage extends HtmlDetailPage {

    private Post post;
    private ChipGroup keywordChips;
    private ViewGroup rootView;
    private boolean keywordInProgress, descriptionToggled;
    private boolean needsReload, loading;

    @Inject
    Repository repository;

    @Inject
    PushRepository pushRepository;

    /**
     * Used as a map step in loadPost: a fetched post without content becomes an error, so the
     * observer shows the fallback instead of binding an empty body.
     */
    static Post requireContent(Post post) throws Throwable {
        if (post.getContent() == null) {
            throw new NullPointerException("Post content was null in post " + post.toString());
        }
        return post;
    }

    /**
     * Does something only when the post has a short description. Each tap flips between the long
     * and the short text, starting from short because bindViews resets the flag.
     */
    private void toggleDescription(TextView descView, View view) {
        if (post != null && post.getShortDescription() != null) {
            descriptionToggled = !descriptionToggled;
            descView.setText(descriptionToggled ? post.getLongDescription() : post.getShortDescription());
        }
    }

    private void onKeywordClick(String keyword, View chipView) {
        toggleKeyword(keyword);
    }

    private void onKeywordCloseClick(String keyword, View closeView) {
        toggleKeyword(keyword);
    }

    /**
     * Runs in doOnSuccess, after requireContent, so only posts with content reach
     * PostDao.updatePost, which receives the held post and the fetched one.
     */
    private void savePost(@NonNull Post post) throws Throwable {
        PostDao.updatePost(this.post, post);
    }

    /**
     * The loading flag lets onPause tell that a request was still running.
     */
    private void startLoading(io.reactivex.rxjava3.disposables.b d) throws Throwable {
        loading = true;
    }

    private void stopLoading() throws Throwable {
        loading = false;
    }

    /**
     * Does nothing until bindViews has set both post and rootView. Promotions and ordinary posts
     * use separate repository calls.
     */
    private void loadPost() {
        if (post != null && rootView != null) {
            Single<Post> observable;
            if (post.isPromotion())
                observable = repository.getPromotion(post.getEntityId());
            else
                observable = repository.getPost(post.getEntityId());
            CompositeDisposable disposables = getDisposables();
            io.reactivex.rxjava3.observers.DisposableSingleObserver<Post> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<Post>() {

                // On any failure, including missing content, an error message is shown. The header
                // is then bound from the held post and the body from a fallback post.
                @Override
                public void onError(Throwable e) {
                    AppLog.logException(e);
                    showMessage(R.string.post_load_error);
                    showFallback();
                }

                private void showFallback() {
                    if (rootView != null) {
                        bindHeader(post);
                        bindPost(new Post(AppInfo.getResources().getString(R.string.post_fallback_id)));
                    }
                }

                // The post parameter here is the fetched one, not the field, so the header and
                // body show the new data.
                @Override
                public void onSuccess(@NonNull Post post) {
                    if (rootView != null) {
                        bindHeader(post);
                        bindPost(post);
                    }
                }
            };
            // map, doOnSuccess and doAfterTerminate come after observeOn, so they run on the main
            // thread; doOnSubscribe runs when subscribeWith is called. doAfterTerminate clears
            // loading after both success and error.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .map(PostDetailPage::requireContent)
                    .doOnSubscribe(this::startLoading)
                    .doAfterTerminate(this::stopLoading)
                    .doOnSuccess(this::savePost)
                    .subscribeWith(observer);
            // Tracked in the shared composite so it is disposed together with the page's other
            // requests.
            disposables.add(observer);
        }
    }

    /**
     * keywordInProgress blocks further toggles until the device update ends. reenable clears it in
     * doAfterTerminate after success or error.
     */
    private void toggleKeyword(String keyword) {
        if (keywordInProgress)
            return;
        keywordInProgress = true;
        Device device = DeviceIds.getDevice();
        device.toggleKeyword(keyword, new Device.KeywordListener() {

            @Override
            public void onKeywordAdded() {
                Action.DETAIL_KEYWORD_ADDED.track();
            }

            @Override
            public void onKeywordRemoved() {
                Action.DETAIL_KEYWORD_REMOVED.track();
            }

            @Override
            public void onConfirmed() {
                // Keeps the keyword-filter preference and the device setting in step with whether
                // any keywords remain. Removing the last keyword turns the filter off, and adding
                // the first turns it on. Both are written only when the value changes.
                boolean keywordsEnabled = Preferences.getBoolean(R.string.pref_key_keyword_filter_enabled, false);
                boolean enabled = !device.getKeywords().isEmpty();
                if (enabled != keywordsEnabled) {
                    Preferences.setBoolean(R.string.pref_key_keyword_filter_enabled, enabled);
                    device.putSetting("keyword_filter_enabled", enabled);
                }
                CompositeDisposable disposables = getDisposables();
                io.reactivex.rxjava3.observers.DisposableSingleObserver<Device> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<Device>() {
                    @Override
                    public void onError(Throwable e) {
                        AppLog.logException(e);
                        showMessage(R.string.toggle_keyword_error);
                        updateChips(DeviceIds.getDevice());
                    }

                    @Override
                    public void onSuccess(Device newDevice) {
                        updateChips(newDevice);
                        DeviceCache.put(newDevice);
                    }
                };
                pushRepository.updateDevice(device)
                        .subscribeOn(Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .doAfterTerminate(this::reenable)
                        .subscribeWith(observer);
                disposables.add(observer);
            }

            private void reenable() throws Throwable {
                keywordInProgress = false;
            }
        });
    }

    /**
     * Expects every child of keywordChips to be a Chip, as bindPost adds them. Selected keywords
     * get the accent background and a white close icon; the others get grey and an accent icon.
     */
    private void updateChips(Device device) {
        for (int i = 0; i < keywordChips.getChildCount(); i++) {
            Chip chip = (Chip) keywordChips.getChildAt(i);
            if (device.hasKeyword(chip.getText().toString())) {
                chip.setChipBackgroundColorResource(R.color.accent);
                chip.setCloseIcon(AppInfo.getDrawable(R.drawable.ic_close_white_18dp, chip.getContext().getTheme()));
            } else {
                chip.setChipBackgroundColorResource(R.color.grey);
                chip.setCloseIcon(AppInfo.getDrawable(R.drawable.ic_close_accent_18dp, chip.getContext().getTheme()));
            }
        }
    }

    protected final Post getPost() {
        return post;
    }

    @Override
    protected int getBackgroundColor() {
        return -1;
    }

    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @CallSuper
    @Override
    protected void bindViews(@NonNull View view) {
        // An item id of 0 leaves the page unbound, skipping even super.bindViews.
        if (getItemIdArg() == 0)
            return;
        super.bindViews(view);
        String text = getTextArg();
        // A post found by text and id is preferred; otherwise the lookup is by id alone.
        if (text != null)
            post = PostDao.findPost(text, getItemIdArg());
        if (post == null)
            post = PostDao.getPost(getItemIdArg());
        initViews(view);
        rootView = view.findViewById(R.id.detail_root);
        keywordChips = rootView.findViewById(R.id.keyword_chips);
        if (post != null) {
            bindHeader(post);
            // Without content the body is not bound now; needsReload makes onResume fetch the
            // post.
            if (post.getContent() == null)
                needsReload = true;
            else
                bindPost(post);
            // In the MY_TOP_DEALS app, non-promotion posts get a description that switches between
            // short and long on tap.
            if (App.is(App.MY_TOP_DEALS) && !post.isPromotion()) {
                TextView descView = view.findViewById(R.id.post_description);
                if (descView != null) {
                    descriptionToggled = false;
                    HtmlFormatter.bindDescription(post, descView);
                    descView.setOnClickListener(v -> toggleDescription(descView, v));
                    descView.setVisibility(post.isPromotion() ? View.GONE : View.VISIBLE);
                }
            }
        } else {
            // When no post is found, a post built from the fallback id resource fills the header
            // and body.
            Post post2 = new Post(AppInfo.getResources().getString(R.string.post_fallback_id));
            bindHeader(post2);
            bindPost(post2);
        }
    }

    protected abstract void initViews(@NonNull View view);

    protected abstract void loadHeroImage(@NonNull Post post, String html);

    protected abstract void bindHeader(@NonNull Post post);

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent msg) {
        switch (event) {
            case LOGIN:
            case LOGOUT:
                loadPost();
                break;
            case CONTENT_REFRESHED:
                // Only a refresh for this post's id rebinds its header; a missing extra reads as
                // 0.
                long postId = msg.getLongExtra("item", 0L);
                if (post != null && post.getEntityId() == postId)
                    bindHeader(post);
                break;
            default:
                super.handleEvent(event, msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request still running at pause is treated as unfinished, and needsReload makes
        // onResume start it again.
        if (loading) {
            loading = false;
            needsReload = true;
        }
    }

    protected void bindPost(@NonNull Post post) {
        // Posts without content are ignored, so the page keeps what it showed before.
        if (post.getContent() == null)
            return;
        // CONTENT_LOADED is posted only for positive ids.
        if (post.getEntityId() > 0)
            AppEvent.CONTENT_LOADED.postToActiveActivities(getToolbarActivity(),
                    new Intent().putExtra("item", post.getEntityId()));
        // Descendants can take focus only when the content contains this path; otherwise focus is
        // blocked for all descendants.
        rootView.setDescendantFocusability(post.getContent() != null && post.getContent().contains("tmx-advent-calendar/tac-ajax.php")
                ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // getBodyHtml returns null unless a subclass overrides it. The same html goes to
        // loadHeroImage and to buildPostHtml.
        String html = getBodyHtml(post);
        loadHeroImage(post, html);
        setHtmlContent(HtmlFormatter.postProcess(HtmlFormatter.buildPostHtml(post, html)));
        if (getView() != null)
            getView().scrollTo(0, 0);
        // Keyword chips appear only in these apps, only for posts with keywords, and only when a
        // device exists.
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ) && getContext() != null) {
            Device device = DeviceIds.getDevice();
            if (!post.getKeywords().isEmpty() && device != null) {
                TextView keywordLabel = rootView.findViewById(R.id.keywords_label);
                LinearLayout keywordSection = rootView.findViewById(R.id.keywords);
                keywordLabel.setText(AppUtils.htmlToSpanned(a0(R.string.post_keywords_label)));
                // Cleared first so that rebinding the same page does not duplicate chips.
                keywordChips.removeAllViews();
                for (String keyword : post.getKeywords()) {
                    Chip chip = (Chip) getInflater().inflate(R.layout.item_keyword_chip, keywordChips, false);
                    chip.setText(keyword);
                    // Chips for keywords the device already has start highlighted; the rest keep
                    // the layout's default look.
                    if (device.hasKeyword(keyword)) {
                        chip.setChipBackgroundColorResource(R.color.accent);
                        chip.setCloseIcon(AppInfo.getDrawable(R.drawable.ic_close_white_18dp, chip.getContext().getTheme()));
                    }
                    keywordChips.addView(chip);
                    chip.setOnClickListener(v -> onKeywordClick(keyword, v));
                    chip.setOnCloseIconClickListener(v -> onKeywordCloseClick(keyword, v));
                }
                // The section is made visible, then fades to full opacity after 500 ms, over 300
                // ms.
                keywordSection.setVisibility(View.VISIBLE);
                keywordSection.animate()
                        .alpha(1)
                        .setStartDelay(500)
                        .setDuration(300)
                        .start();
            }
        }
    }

    protected String getBodyHtml(@NonNull Post post) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the flag set by bindViews or onPause and reloads once.
        if (needsReload) {
            needsReload = false;
            loadPost();
        }
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        return false;
    }

    @Override
    public String getScreenTitle() {
        return null;
    }

    @Override
    protected void onUrlClicked(@NonNull final String url) {
        String postUrl = a0(R.string.url_base_post);
        String trackUrl = a0(R.string.url_base_track);
        // Links containing the post or track base URL are first resolved to a post. On success the
        // post opens in a new PostDetailActivity with the same text argument. On failure the link
        // gets the same tracking and external opening as any other link.
        if (url.contains(postUrl) || url.contains(trackUrl)) {
            CompositeDisposable disposables = getDisposables();
            io.reactivex.rxjava3.observers.DisposableSingleObserver<Post> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<Post>() {
                @Override
                public void onError(Throwable e) {
                    Action action = Action.URL_GO;
                    Action.trackAppsFlyerEvent(action, getContext().getApplicationContext());
                    action.track(String.format("%s - %s - %s", post.getTitle(), post.getEntityId(), url));
                    HtmlFormatter.openUrl(url, getActivity());
                }

                @Override
                public void onSuccess(@NonNull Post item) {
                    Action.DEAL_NAVIGATE_TO_OTHER_DEAL.track(String.format(
                            "%s - %s - %s", item.getTitle(), post.getEntityId(), item.getEntityId()));
                    getToolbarActivity().startActivity(
                            getToolbarActivity().createIntent(PostDetailActivity.class)
                                    .putExtra("item", item.getEntityId())
                                    .putExtra("text", getTextArg()));
                }
            };
            repository.findPostByUrl(url).subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(observer);
            disposables.add(observer);
        } else {
            // Other URLs are tracked with the post's title, id and the URL, then opened.
            Action action = Action.URL_GO;
            Action.trackAppsFlyerEvent(action, getContext().getApplicationContext());
            action.track(post.getTitle() + " - " + post.getEntityId() + " - " + url);
            HtmlFormatter.openUrl(url, getActivity());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injected before super.onAttach, so repository and pushRepository are set before the base
        // class attach logic runs.
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

}
