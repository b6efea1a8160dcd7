/*
 * Shows a shop's description as HTML with a parallax header image. onCreate resolves the shop
 * either directly from the "shops" category map or through a deal's shop term, looking the deal up
 * first in its list and then globally. bindViews loads the shop intro into the inherited web view
 * and then loads the screenshot or logo. Once the image has a height, it posts IMAGE_LOADED with
 * the id and the container height. Scroll events and app bar offsets together move the image at
 * half the scroll speed, and getUrl returns null so only the HTML content is shown.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.web.WebPageFragment;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.ScreenFactory;

/**
 * A fragment representing a single shop page.
 * <p>
 * This class uses the {@link WebPageFragment} components to load and show
 * the shop description. The header of the page includes a logo image which
 * becomes translated as the page is scrolled to give it a parallax effect.
 */
public class ShopDetailFragment extends WebPageFragment implements
        NestedScrollView.OnScrollChangeListener {

    /**
     * True inside DetailActivity, where the app bar offset also feeds into the parallax.
     */
    private boolean isEmbedded;
    /**
     * Last app bar offset; AppBarLayout reports 0 or a negative value as it collapses.
     */
    private int verticalOffset;
    /**
     * Last scroll position, kept so onOffsetChanged can recompute the translation.
     */
    private int scrollY;

    private Category shop;
    /**
     * Set only when the shop is resolved from a deal; its timestamp is then preferred as the id in
     * IMAGE_LOADED.
     */
    private Deal post;

    private View imageContainer;
    private ImageView image;

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen() {
        return Screen.PAGE_SHOP;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_detail_page;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long shopId;
        String text;

        shopId = getItemId();
        text = getTextArgument();
        // In the "shops" list the map is keyed by shop id; any other list name treats the item id
        // as a deal id. The shop stays null if neither lookup finds it.
        if (TextUtils.equals(text, "shops")) {
            // regular shops screen
            shop = DealRepository.getCategoryMap(text).get(shopId);
        } else {
            // resolve the shop from the post
            post = DealRepository.findPostIn(text, shopId);
            if (post == null) {
                post = DealRepository.findPost(shopId);
            }
            if (post != null) {
                shop = post.getShopTerm();
            }
        }
    }

    @Override
    protected void bindViews(final View rootView) {
        super.bindViews(rootView);

        isEmbedded = getActivity() instanceof DetailActivity;

        imageContainer = rootView.findViewById(R.id.flImageContainer);
        image = rootView.findViewById(R.id.ivImage);

        // hide the shop name inside the detail activity
        final TextView shopTitle = rootView.findViewById(R.id.tvShop);
        // Same test as isEmbedded: the title is hidden inside DetailActivity.
        shopTitle.setVisibility(getActivity() instanceof DetailActivity ? View.GONE : View.VISIBLE);

        final NestedScrollView nsv = rootView.findViewById(R.id.sv);
        nsv.setOnScrollChangeListener(this);

        // Without a shop no content or image is loaded, so IMAGE_LOADED is never sent.
        if (shop != null) {
            shopTitle.setText(shop.getTitle());
            loadHtmlContent(PostHelper.wrapHtmlContent(shop.getIntro()));

            // load the image and notify the activity once it is laid out
            final String imageUrl = shop.getScreenshotUrl() != null ? shop.getScreenshotUrl() : shop.getLogoUrl();
            // The screenshot wins over the logo when both exist.
            new ImageRequest(imageUrl, image)
                    .showWithCallback(new ImageRequest.BaseCallback() {
                        @Override
                        protected void onFinished() {
                            onImageReady();
                        }
                    });
        }
    }

    /**
     * Retries through a one-shot layout listener until the image has a nonzero height, then sends
     * the container height under "index" so the activity can align its layout. Shop is non-null
     * here because the image is only requested when a shop exists.
     */
    private void onImageReady() {
        // synchronize layout with activity title
        if (image.getHeight() > 0) {
            // height is already available, sync activity layout now
            navigateIfActive(ActivityEvent.IMAGE_LOADED, new Intent()
                    .putExtra("item", post != null ? post.getTimestamp() : shop.getTimestamp())
                    .putExtra("index", imageContainer.getHeight()));
        } else {
            // install one-shot layout listener and sync layout afterwards
            new OneShotLayoutListener(image) {

                @Override
                protected boolean isReady() {
                    return image.getHeight() > 0;
                }

                @Override
                protected void onLayoutReady() {
                    onImageReady();
                }
            };
        }
    }

    @Override
    public void onScrollChange(final NestedScrollView view, final int scrollX, final int scrollY,
                               final int oldScrollX, final int oldScrollY) {
        this.scrollY = scrollY;
        // The parallax applies only while the header is still partly visible. Example: scrollY 100
        // outside DetailActivity gives a translation of 50; embedded with an offset of -40, it
        // gives (100 + 40) / 2 = 70.
        if (imageContainer != null && scrollY < imageContainer.getHeight()) {
            final float scroll = isEmbedded ? (scrollY - verticalOffset) : scrollY;
            image.setTranslationY(scroll / 2.f);
        }
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        this.verticalOffset = verticalOffset;

        // Replays the stored scroll position so the image also moves when only the app bar
        // changes; onScrollChange does not read the null view.
        onScrollChange(null, 0, scrollY, 0, 0);
    }

    @Override
    protected int getWebViewStyle() {
        return -1;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected String getUrl() {
        return null; // do not load an url
    }

    @Override
    public boolean isScreenTracked() {
        return false;
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
