/*
 * Adds a hero image with a parallax effect on top of the post detail page. bindViews stores the
 * image, frame and header views and registers itself as scroll listener before the base class
 * binds the post, so loadHeroImage, which the base reaches while binding, finds them set. Scroll
 * position and app-bar offset are kept in fields and combined in onScrollChange, which both
 * listeners call. IMAGE_LOADED is sent only once the image has a real height.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Callback;

import de.calbezo.app.R;
import de.calbezo.core.api.App;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;

public abstract class IllustratedPostDetailPage extends PostDetailPage implements NestedScrollView.OnScrollChangeListener {

    private ImageView heroImage;
    private View imageFrame;
    protected View headerView;
    private int scrollY;
    private String imageUrl;
    private boolean inDetailActivity;
    private int verticalOffset;

    /**
     * Sends IMAGE_LOADED with the post id and the frame height under "index" only when the image
     * already has a height. Otherwise a one-shot layout listener waits until the height is
     * positive and calls this method again, so the event never reports a frame that has not been
     * laid out.
     */
    private void notifyImageLoaded(@NonNull Post post) {
        if (heroImage.getHeight() > 0)
            sendEventWithIntent(AppEvent.IMAGE_LOADED,
                    new Intent()
                            .putExtra("item", post.getEntityId())
                            .putExtra("index", imageFrame.getHeight()));
        else
            new OneShotLayoutListener(heroImage) {

                @Override
                protected boolean isReady() {
                    return heroImage.getHeight() > 0;
                }

                @Override
                protected void onLayoutReady() {
                    notifyImageLoaded(post);
                }
            };
    }

    @CallSuper
    @Override
    protected void bindViews(View rootView) {
        inDetailActivity = getContext() instanceof DetailActivity;
        headerView = rootView.findViewById(R.id.header);
        heroImage = rootView.findViewById(R.id.hero_image);
        imageFrame = rootView.findViewById(R.id.image_frame);
        NestedScrollView scrollView = rootView.findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(this);
        // Inside a DetailActivity the header view is hidden; elsewhere it stays as laid out.
        if (headerView != null && inDetailActivity)
            headerView.setVisibility(View.GONE);
        // Must come after the lookups above: the base binds the post here, which reaches
        // loadHeroImage and needs heroImage set.
        super.bindViews(rootView);
    }

    @CallSuper
    @Override
    protected void loadHeroImage(Post post, String html) {
        // Reapplies a scroll offset kept from before, so a reloaded image starts at the matching
        // parallax position.
        if (scrollY > 0) {
            onScrollChange(null, 0, scrollY, 0, 0);
        }
        imageUrl = post.loadImage(heroImage, html, null, new Callback() {
            @Override
            public void onError(Exception e) {
                // On failure the image stops adjusting its bounds and is laid out again, and the
                // event is still sent so listeners are not left waiting.
                heroImage.setAdjustViewBounds(false);
                heroImage.requestLayout();
                notifyImageLoaded(post);
            }

            @Override
            public void onSuccess() {
                notifyImageLoaded(post);
            }
        });
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.scrollY = scrollY;
        // Moves the image at half the scroll speed, only while the scroll is less than the frame
        // height. Example: scrollY 200, frame 600, in a DetailActivity with verticalOffset -40
        // gives 240 and a translation of 120. Past the frame height the last translation stays.
        if (imageFrame != null && scrollY < imageFrame.getHeight()) {
            if (inDetailActivity)
                scrollY -= verticalOffset;
            heroImage.setTranslationY(scrollY / 2f);
            if (App.is(App.MY_TOP_DEALS) && headerView != null)
                headerView.setTranslationY(scrollY);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Recomputes the maximum image height for the new configuration from the stored image URL.
        if (getPost() != null)
            heroImage.setMaxHeight(getPost().getImageMaxHeight(imageUrl));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        // Reapplies the parallax with the last scroll position, so the new offset takes effect
        // without waiting for a scroll.
        onScrollChange(null, 0, scrollY, 0, 0);
    }

}
