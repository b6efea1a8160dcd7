/*
 * Shows one top-deal post on a page: title, price, content text and original-size image. The post
 * is found by page item id in the top_deals list, then among global posts; with id 0 or no match
 * the views are left unbound.
 */
package de.calbezo.app.details;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.base.HtmlFormatter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Images;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.fragment.ScreenFragment;

import app.res.values.DrawableRes;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

/** deal detail view fragment */
public class TopDealPage extends ScreenFragment {
    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_DEAL;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.view_top_deal_detail;
    }

    @Override
    protected void bindViews(View view) {
        if (getPageItemId() == 0) {
            // without post id we cant do anything here
            return;
        }
        Post post = PostDao.findPost("top_deals", getPageItemId());
        if (post == null) {
            post = PostDao.findGlobalPost(getPageItemId());
        }
        if (post == null) {
            return;
        }

        ((TextView) view.findViewById(IdRes.title)).setText(post.getTitle());

        TextView priceTextView = view.findViewById(IdRes.price);
        if (!TextUtils.isEmpty(post.getPrice())) {
            priceTextView.setText(post.getPrice());
        } else {
            // An empty or missing price hides the price view instead of showing blank text.
            priceTextView.setVisibility(View.GONE);
        }

        String content = post.getContent(false);
        // When the post has no plain content, HtmlFormatter builds the text from the post.
        if (content != null) {
            ((TextView) view.findViewById(IdRes.content)).setText(content);
        } else {
            ((TextView) view.findViewById(IdRes.content)).setText(HtmlFormatter.format(post));
        }

        final ImageView image = view.findViewById(IdRes.image);
        // The load shows the placeholder drawable and uses the image_progress view as a progress
        // view.
        ImageRequest.load(post.getImageUrl(null, Images.Size.ORIGINAL), image, view.findViewById(IdRes.image_progress), DrawableRes.im_placeholder, null);

        // request a new layout once the image has been measured
        new OneShotLayoutListener(image) {
            @Override
            protected boolean isReady() {
                // The listener counts as ready once the image has a width above zero, and then
                // requests one new layout.
                return image.getWidth() > 0;
            }

            @Override
            protected void onLayoutReady() {
                image.requestLayout();
            }
        };
    }
}
