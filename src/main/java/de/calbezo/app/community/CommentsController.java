/*
 * Manages the comments bottom sheet and the call-to-action button on a detail screen. The
 * constructor finds the views in the activity, sets the sheet's peek height and callback, and
 * hides the comments and button until something is bound. Layouts without a comments container
 * leave every sheet field null, and only the button is managed. Callers bind a deal, a shop or a
 * bonus offer together with a source string, which refreshes the button's label, visibility and
 * comment count through updateButton. Button clicks open the bound target, and SheetCallback moves
 * the button, arrow and comment list as the sheet slides.
 */
package de.calbezo.app.community;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.model.BonusOffer;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.model.LinkHolder;
import de.calbezo.core.api.request2.GetCtaUrlRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.util.CustomTabsHelper;
import de.calbezo.core.ui.util.InputDialogs;

import java.lang.ref.WeakReference;

/**
 * Acts as the button's click listener and handles only one target per click, in priority order:
 * the deal first, then the shop, then the bonus offer.
 */
public final class CommentsController implements OnClickListener {

    /**
     * Boolean intent extra read in the constructor; when it is true, the next bind expands the
     * sheet instead of collapsing it.
     */
    public static final String EXTRA_OPEN_COMMENTS = "open_comments";

    private final WeakReference<BaseActivity> activityRef;
    private final BaseFragment commentsFragment;
    private final BottomSheetBehavior<View> sheetBehavior;
    private final View bottomSheet;
    private final View commentsContainer;
    private final ImageView commentsArrow;
    private final View divider;
    private final View navigationBarSpacer;
    private final TextView commentsCount;
    private final TextView ctaButton;
    /**
     * Null when the bCta view is a Button; otherwise it is the text view's grandparent, which is
     * shown and hidden in place of the text view.
     */
    private final View ctaContainer;
    /**
     * True only when the activity is a DetailActivity; this mode skips navigation-bar padding and
     * keeps the comments and button visible in landscape.
     */
    private final boolean isTablet;
    /**
     * Set from the launching intent and cleared once a bind has applied the sheet state, so the
     * expand request takes effect only once.
     */
    private boolean openCommentsPending;
    private Deal currentItem;
    private Category shop;
    private BonusOffer bonusDeal;
    private String source;

    public CommentsController(BaseActivity activity) {

        activityRef = new WeakReference<>(activity);
        openCommentsPending = activity.getIntent().getBooleanExtra(EXTRA_OPEN_COMMENTS, false);
        isTablet = activity instanceof DetailActivity;

        commentsContainer = activity.findViewById(R.id.commentsFragment);
        if (commentsContainer != null) {
            bottomSheet = activity.findViewById(R.id.bottomSheet);

            // Runs with collapse false, so the pinned height keeps the full measured height
            // without subtracting the toolbar offset.
            layoutSheet(false);

            commentsContainer.setVisibility(View.GONE);

            sheetBehavior = BottomSheetBehavior.from(bottomSheet);
            int peekHeight = AppInfo.getResources().getDimensionPixelSize(R.dimen.header_height);
            // The peek row gets header_height, plus the navigation bar height on phones so that it
            // sits above the bar; for example, a 56 px header and a 48 px bar give a 104 px peek.
            sheetBehavior.setPeekHeight(isTablet ? peekHeight : peekHeight + AppInfo.getNavigationBarHeight(activity));
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            sheetBehavior.setBottomSheetCallback(new SheetCallback());

            commentsArrow = activity.findViewById(R.id.ivCommentsArrow);
            if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
                // the arrow is rotated through its image matrix on older devices
                commentsArrow.setScaleType(ScaleType.MATRIX);
                navigationBarSpacer = null;
            } else {
                // On phones, the spacer view is sized to the navigation bar, and the comment
                // list's bottom margin matches it, so the list's last rows stay clear of the bar.
                if (!isTablet) {
                    navigationBarSpacer = activity.findViewById(R.id.commentsNavigationBarSheet);
                    navigationBarSpacer.getLayoutParams().height = AppInfo.getNavigationBarHeight(activity);
                    ((ViewGroup.MarginLayoutParams) commentsContainer.getLayoutParams()).bottomMargin = navigationBarSpacer
                        .getLayoutParams().height;
                } else {
                    navigationBarSpacer = null;
                }
            }

            divider = activity.findViewById(R.id.vDivider);
            commentsCount = activity.findViewById(R.id.tvCommentsCount);
            commentsFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.commentsFragment);

            // The peek row is the tap target that flips the sheet through toggleSheet.
            activity.findViewById(R.id.bottomSheetPeek).setOnClickListener(this::toggleSheet);
        } else {
            sheetBehavior = null;
            bottomSheet = null;
            navigationBarSpacer = null;
            divider = null;
            commentsCount = null;
            commentsArrow = null;
            commentsFragment = null;
        }
        ctaButton = activity.findViewById(R.id.bCta);

        // A plain Button is hidden and clicked directly; any other bCta view gets its click
        // listener on its parent, while its visibility is switched on the grandparent container.
        if (ctaButton instanceof Button) {
            ctaContainer = null;
            ctaButton.setVisibility(View.GONE);
            ctaButton.setOnClickListener(this);
        } else {
            ctaContainer = (View) ctaButton.getParent().getParent();
            ctaContainer.setVisibility(View.GONE);
            ((View) ctaButton.getParent()).setOnClickListener(this);
        }
        if (!isTablet) {
            // keep the call to action above the navigation bar
            ((ViewGroup.MarginLayoutParams) (ctaContainer == null ? ctaButton : ctaContainer).getLayoutParams()).bottomMargin += AppInfo
                .getNavigationBarHeight(activity);
        }
    }

    /**
     * Flips only between the two settled states, so a tap while the sheet is dragging or settling
     * does nothing. sheetBehavior is non-null here because this listener is only attached when the
     * comments container exists.
     */
    private void toggleSheet(View view) {
        switch (sheetBehavior.getState()) {
            case STATE_EXPANDED:
                sheetBehavior.setState(STATE_COLLAPSED);
                break;
            case STATE_COLLAPSED:
                sheetBehavior.setState(STATE_EXPANDED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (currentItem != null) {
            PostHelper.openPostLink(currentItem, activityRef.get());
        } else if (shop != null) {
            TrackingEvent.SHOP_GO.track(Category.buildLabel(null, shop));
            CustomTabsHelper.openUrl(shop.getBuyUrl(), null, activityRef.get());
        } else {
            if (bonusDeal != null) {
                // The request key for the bonus offer is its timestamp as a string, sent together
                // with the session email.
                GetCtaUrlRequest request = new GetCtaUrlRequest("monsterdealz", String.valueOf
                    (bonusDeal.getTimestamp()),
                    UserSession
                        .getEmail());
                ApiRequestListener<LinkHolder> listener = new ApiRequestListener<LinkHolder>(){
                        @Override
                        public void onRequestSuccess(LinkHolder linkHolder) {
                            PostHelper.goToBonusDeal(bonusDeal, linkHolder, activityRef.get());
                        }
                };
                // Without a stored email, the user is first prompted, and only while the activity
                // is resumed; submitDealRequest then sends the request. With an email already
                // stored, the prebuilt request is sent directly.
                if (UserSession.getEmail() == null) {
                    if (activityRef.get().isResumed()) {
                        InputDialogs.promptEmail(activityRef.get(), email -> submitDealRequest(listener, email));
                    }
                } else {
                    Api.execute(request, listener);
                }
            }
        }
    }

    /**
     * Stores the first entered value as the session email, tracks the bonus-deal click, notifies
     * the activity of the user update and then sends a new request built with that email, because
     * the request built in onClick had none.
     */
    private SparseIntArray submitDealRequest(ApiRequestListener listener, String[] email) {

        UserSession.setEmail(email[0]);
        TrackingEvent.BONUS_DEAL_GO.track(BonusOffer.formatIdTitle(bonusDeal.getTimestamp(),
            bonusDeal.getTitle()));
        activityRef.get().onEvent(ActivityEvent.UPDATE_USER);
        Api.execute(new GetCtaUrlRequest("monsterdealz", String.valueOf(bonusDeal.getTimestamp()), email[0]),
            listener);
        return null;
    }

    /**
     * Returns true only when it actually collapsed an expanded sheet, so the caller can tell
     * whether anything changed.
     */
    public boolean collapseComments() {
        if (isExpanded()) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    public void setCommentsItem(String source, Deal item) {
        bindItem(source, item, null);
    }

    public void setShopItem(String source, Category item) {
        bindItem(source, null, item);
    }

    /**
     * itemChanged is true when the old or new deal is null or their timestamps differ; rebinding a
     * deal with the same timestamp leaves the sheet state untouched unless an open request is
     * pending.
     */
    private void bindItem(String source, Deal item, Category shop) {
        boolean itemChanged = currentItem == null || item == null || item.getTimestamp() != currentItem.getTimestamp();
        this.currentItem = item;
        this.shop = shop;
        this.source = source;

        updateButton();

        if (bottomSheet != null) {
            // Tells the comments fragment which deal to load, passing the source under "text" and
            // the deal timestamp under "item".
            if (commentsFragment != null && this.currentItem != null) {
                commentsFragment.onEventWithIntent(ActivityEvent.SELECT_DETAIL, new Intent().putExtra("text", source)
                    .putExtra("item", currentItem.getTimestamp()));
            }
            // Shows the sheet only when comments are allowed for this source and deal and, on
            // phones, only in portrait.
            bottomSheet.setVisibility(
                shouldShowComments() && (isTablet || activityRef.get().isPortrait()) ? View.VISIBLE : View.GONE);

            if (this.currentItem != null && itemChanged || openCommentsPending) {
                // Before the first layout the height is 0, so the state change is deferred to a
                // OneShotLayoutListener that fires once the sheet has a positive height.
                if (bottomSheet.getHeight() > 0) {
                    sheetBehavior.setState(
                        openCommentsPending ? STATE_EXPANDED : STATE_COLLAPSED);
                    openCommentsPending = false;
                } else {
                    new OneShotLayoutListener(bottomSheet) {

                        @Override
                        protected boolean isReady() {
                            return bottomSheet.getHeight() > 0;
                        }

                        @Override
                        protected void onLayoutReady() {
                            sheetBehavior
                                .setState(openCommentsPending ? STATE_EXPANDED : STATE_COLLAPSED);
                            openCommentsPending = false;
                        }
                    };
                }
            }
        }
    }

    /**
     * Clears the deal and shop so that onClick falls through to the bonus-offer branch; the
     * sheet's visibility is not touched here.
     */
    public void bindBonusDeal(String source, BonusOffer bonusDeal) {
        this.bonusDeal = bonusDeal;
        this.currentItem = null;
        this.shop = null;
        this.source = source;
        updateButton();
    }

    /**
     * Shifts the sheet and the spacer right by left pixels, and the list by left plus the
     * divider's current width; for example, left 300 and a 1 px divider give a list margin of 301.
     */
    public void setLeftMargin(int left) {

        if (commentsContainer != null) {
            ((ViewGroup.MarginLayoutParams) bottomSheet.getLayoutParams()).leftMargin = left;
            ((ViewGroup.MarginLayoutParams) commentsContainer.getLayoutParams()).leftMargin =
                left + divider.getWidth();
            if (navigationBarSpacer != null) {
                ((ViewGroup.MarginLayoutParams) navigationBarSpacer.getLayoutParams()).leftMargin = left;
                navigationBarSpacer.requestLayout();
            }
            bottomSheet.requestLayout();
            commentsContainer.requestLayout();
        }
    }

    public void setCommentsVisibility(int visibility) {

        // On a phone in landscape, a VISIBLE request is turned into GONE.
        visibility = visibility == View.VISIBLE && !isTablet && !activityRef.get().isPortrait() ? View
            .GONE : visibility;

        if (commentsContainer != null) {
            boolean showComments = shouldShowComments();
            // The list stays GONE while the sheet is not expanded, even when VISIBLE is requested;
            // onSlide makes it visible once the sheet moves.
            commentsContainer.setVisibility(
                !showComments || (visibility == View.VISIBLE && !isExpanded()) ? View
                    .GONE
                    : visibility);
            bottomSheet.setVisibility(showComments ? visibility : View.GONE);
            if (navigationBarSpacer != null) {
                navigationBarSpacer.setVisibility(showComments ? visibility : View.GONE);
            }
        }
        (ctaContainer == null ? ctaButton : ctaContainer).setVisibility(visibility);
    }

    public void prepareSheet() {
        layoutSheet(true);
    }

    /**
     * First stretches the sheet to MATCH_PARENT, then pins its height to the measured value after
     * layout, minus the top offset when collapse is true; for example, a height of 1800 and an
     * offset of 150 give 1650.
     */
    private void layoutSheet(final boolean collapse) {

        if (commentsContainer != null) {
            final DisplayMetrics metrics = activityRef.get().getResources().getDisplayMetrics();
            bottomSheet.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            bottomSheet.requestLayout();
            // once laid out, pin the sheet to its measured height
            new OneShotLayoutListener(bottomSheet) {
                @Override
                protected boolean isReady() {
                    // Waits for a positive height and a size that fits the display (height in
                    // portrait, width in landscape), so an oversized intermediate layout pass is
                    // skipped.
                    return bottomSheet.getHeight() > 0 && (activityRef.get().isPortrait() ?
                        bottomSheet.getHeight() <=
                            metrics.heightPixels : bottomSheet.getWidth()
                            <= metrics.widthPixels);
                }

                @Override
                protected void onLayoutReady() {
                    bottomSheet.getLayoutParams().height = bottomSheet.getHeight();
                    if (collapse) {
                        bottomSheet.getLayoutParams().height -= getTopOffset();
                    }
                    bottomSheet.requestLayout();
                    ((ViewGroup.MarginLayoutParams) commentsContainer.getLayoutParams())
                        .topMargin = AppInfo.getResources().getDimensionPixelSize(R.dimen.header_height) +
                        getTopOffset();
                    commentsContainer.requestLayout();
                }
            };
        }
    }

    /**
     * Login and logout are passed on to the comments fragment. The content events refresh the
     * button and are passed on only when the intent's "item" matches the bound deal's timestamp;
     * missing data gives an id of 0.
     */
    public void handleEvent(ActivityEvent event, Intent data) {
        switch (event) {
            case LOGIN:
            case LOGOUT:
                if (commentsFragment != null) {
                    commentsFragment.onEventWithIntent(event, data);
                }
                break;
            case CONTENT_LOADED:
            case CONTENT_REFRESHED:
                updateButton();
                long id = data != null ? data.getLongExtra("item", 0) : 0;
                if (commentsFragment != null && currentItem != null) {
                    if (currentItem.getTimestamp() == id) {
                        commentsFragment.onEventWithIntent(event, data);
                    }
                }
                break;
            case OPEN_COMMENTS:
                if (sheetBehavior != null) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            case CLOSE_COMMENTS:
                if (sheetBehavior != null) {
                    // Collapsing waits for a laid-out sheet, the same way bindItem does.
                    new OneShotLayoutListener(bottomSheet) {

                        @Override
                        protected boolean isReady() {
                            return bottomSheet.getHeight() > 0;
                        }

                        @Override
                        protected void onLayoutReady() {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    };
                }
            default:
                break;
        }
    }

    /**
     * False for the "shops" and "my_bonus_deals" sources, or when the bound deal has comments
     * closed or hidden; true for any other source with no deal bound.
     */
    private boolean shouldShowComments() {
        return !(TextUtils.equals(source, "shops") || TextUtils.equals
            (source, "my_bonus_deals") ||
            (currentItem != null ? currentItem.hasCommentsClosed() ||
                currentItem.hasCommentsHidden() : false));
    }

    public boolean isExpanded() {
        return sheetBehavior != null &&
            sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Returns the top, in pixels, of the detail header on tablets and of the toolbar on phones; it
     * is used for the sheet height, the list margin and the button travel.
     */
    private int getTopOffset() {
        return (isTablet ? activityRef.get().getDetailHeader() : activityRef.get().getToolbar()).getTop();
    }

    private void updateButton() {

        // With no deal bound, the count shows 0.
        if (commentsCount != null) {
            commentsCount.setText(String.valueOf(currentItem != null ? currentItem.getCommentCount() : 0));
        }

        // The button is visible for a deal with a link, a shop with a buy URL or any bonus offer,
        // and on phones only in portrait.
        boolean visible = currentItem != null && currentItem.hasLink() ||
            shop != null && shop.getBuyUrl() != null || bonusDeal != null;
        visible = visible && (isTablet || activityRef.get().isPortrait());
        (ctaContainer == null ? ctaButton : ctaContainer).setVisibility(visible ? View.VISIBLE :
            View.GONE);
        // The label depends on the source: the shop label for "shops" or "coupons", the bonus
        // label for "my_bonus_deals", and otherwise PostHelper's label for the current deal, which
        // may be null.
        if (TextUtils.equals(source, "shops") ||
            TextUtils.equals(source, "coupons")) {
            ctaButton.setText(R.string.open_shop);
        } else if (TextUtils.equals(source, "my_bonus_deals")) {
            ctaButton.setText(R.string.open_bonus_deal);
        } else {
            ctaButton.setText(PostHelper.getOpenLabel(currentItem));
        }
    }

    /**
     * NewApi is suppressed because setRotation is reached only behind the SDK check in onSlide.
     */
    @SuppressLint("NewApi")
    private class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        private final Matrix arrowMatrix = new Matrix();

        @Override
        public void onStateChanged(View v, int newState) {
            boolean expanded = newState == STATE_EXPANDED;
            if (expanded) {
                TrackingEvent.OPEN_COMMENTS.track(currentItem != null ? currentItem.toString() :
                    null);
            }
            // On reaching either settled state, the keyboard is hidden and onSlide is called with
            // exactly 1 or 0, so the button, arrow and list snap to their end positions.
            if (expanded || newState == STATE_COLLAPSED) {
                AppInfo.hideKeyboard(activityRef.get());
                onSlide(v, expanded ? 1 : 0);
            }
        }

        @Override
        public void onSlide(View v, float slideOffset) {
            int height = v.getHeight();

            // The button moves up by slideOffset times the sheet height plus the top offset; for
            // example, a height of 1000, an offset of 100 and a slide of 0.5 give -550 px.
            ctaButton.setTranslationY(-slideOffset * (height + getTopOffset()));

            // The list is pushed down by the sheet height minus the peek height at offset 0 and by
            // nothing at offset 1; for example, 1000 minus 104 gives 896 px when collapsed.
            int visibleHeight = v.getHeight() - sheetBehavior.getPeekHeight();

            if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
                // The arrow turns from 0 to 180 degrees with the slide; on older devices this is
                // done through the image matrix, about the centre shifted left by the left
                // padding.
                arrowMatrix.setRotate(slideOffset * 180,
                    commentsArrow.getWidth() / 2 - commentsArrow.getPaddingLeft(),
                    commentsArrow.getHeight() / 2);
                commentsArrow.setImageMatrix(arrowMatrix);
            } else {
                commentsArrow.setRotation(slideOffset * 180);
            }
            commentsContainer.setTranslationY(visibleHeight * (1 - slideOffset));
            commentsContainer.setVisibility(slideOffset > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
