/*
 * Shows one promotion deal as a full-page image with a call-to-action. bindViews looks the deal up
 * in the "promotions" list by the fragment's item id, labels the action, attaches the click
 * handler and raises it by the navigation bar height. It then loads the background and teaser
 * images, which onConfigurationChanged loads again. A click opens the deal's link. Screen tracking
 * is turned off.
 */
package de.calbezo.app.details;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.model.ImageUrls;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseFragment;

/**
 * A fragment representing a single promotion page.
 */
public class PromotionPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null when the id is not in the "promotions" list; onClick and loadImages then do nothing.
     */
    private Deal promotion;

    private ImageView backgroundView;
    private ImageView imageView;

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen() {
        return Screen.PAGE_PROMOTION;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_promotion_page;
    }

    @Override
    protected void bindViews(final View rootView) {
        promotion = DealRepository.findPostIn("promotions", getItemId());

        backgroundView = rootView.findViewById(R.id.ivBackground);
        imageView = rootView.findViewById(R.id.ivImage);

        final TextView cta = rootView.findViewById(R.id.bCta);
        View bar = cta;
        cta.setText(PostHelper.getOpenLabel(promotion));
        // When the action view is a Button, it takes the click and its own margin changes.
        // Otherwise its parent takes the click and the grandparent's margin is raised.
        if (bar instanceof Button) {
            bar = null;
            cta.setOnClickListener(this);
        } else {
            bar = (View) cta.getParent().getParent();
            ((View) cta.getParent()).setOnClickListener(this);
        }
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (bar != null ? bar : cta).getLayoutParams();
        // Adds the navigation bar height so that the action sits above the bar.
        layoutParams.bottomMargin += AppInfo.getNavigationBarHeight(getActivity());

        // undelayed loading of images
        loadImages();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both images are requested again for the new configuration.
        loadImages();
    }

    @Override
    public void onClick(final View view) {
        if (promotion != null) {
            PostHelper.openPostLink(promotion, getScreenHost());
        }
    }

    private void loadImages() {
        if (promotion != null) {
            // load promotion background
            promotion.loadImage(backgroundView, promotion.getThumbnails().getUrl(ImageUrls.ImageSize.LARGE));

            // load promotion image
            new ImageRequest(promotion.getActionTeaser(), imageView).show();
        }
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
