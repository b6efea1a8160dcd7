package de.calbezo.core.ui.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.fragment.AppBarHost;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.fragment.DetailHost;
import de.calbezo.core.ui.fragment.FragmentTransition;
import de.calbezo.core.ui.util.AnimationEndListener;

/**
 * Adds a master pane and an optional detail pane to the drawer activity, plus circular-reveal
 * transitions around fragment swaps. The master is the current fragment when it is an AppBarHost.
 * The detail is created from the master's page info and shown only in landscape with a master that
 * has page info. In portrait, a detail activity is launched instead. App bar scroll offsets are
 * stored here and forwarded to both panes. revealAnimated locks NavigationState transitions until
 * its first half completes.
 */
public abstract class MasterDetailActivity extends DrawerActivity implements AppBarLayout.OnOffsetChangedListener {
    protected static final int NO_OFFSET = -3;
    protected AppBarHost masterFragment;
    protected DetailHost detailFragment;
    private View masterDetailContainer;
    private View foregroundSheet;
    private View backgroundSheet;
    private View masterContainer;
    private View detailContainer;
    private View shadowToolbar;
    private View shadowDivider;
    /**
     * Latest AppBarLayout offset, 0 when fully expanded and negative as it collapses; feeds
     * getExtraOffset and the padding and reveal positions.
     */
    private int verticalOffset;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Radius is width plus height, which exceeds the screen diagonal, so the circle covers the
     * whole view from any on-screen centre. Failures, such as a view not yet attached, are logged
     * and the listener does not run.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void revealView(final View view, Point center, final Animator.AnimatorListener listener) {
        try {
            view.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            Animator animator = ViewAnimationUtils.createCircularReveal(view, center.x, center.y, 0, (metrics.widthPixels + metrics.heightPixels));
            animator.setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
            if (listener != null)
                animator.addListener(listener);
            animator.start();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * The back stack listener keeps master/detail state and the title in step with every push and
     * pop. On single-pane layouts, the master container doubles as the reveal target and the
     * detail views stay null.
     */
    @Override
    protected void initViews() {
        masterContainer = findViewById(R.id.masterContainer);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            updateMasterFragment(false);
            refreshState();
        });
        if (isMasterDetail()) {
            masterDetailContainer = findViewById(R.id.masterDetailContainer);
            detailContainer = findViewById(R.id.detailContainer);
            shadowToolbar = findViewById(R.id.detailShadowToolbar);
            shadowDivider = findViewById(R.id.detailShadowDivider);
        } else {
            masterDetailContainer = masterContainer;
        }
        foregroundSheet = findViewById(R.id.foregroundSheet);
        backgroundSheet = findViewById(R.id.backgroundSheet);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
    }

    /**
     * The offset listener is added here and removed in onPause, so offsets are only tracked while
     * resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAppBarLayout().addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        updateMasterFragment(false);
        NavigationState.unlockTransitions();
    }

    @Override
    protected void onPause() {
        getAppBarLayout().removeOnOffsetChangedListener(this);
        super.onPause();
    }

    /**
     * updateLayout runs before visibility, so the detail pane follows the new orientation. On
     * master-detail layouts the master is asked to load details again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
        if (isResumed()) {
            updateDetailVisibility();
        }
        if (masterFragment != null && isMasterDetail()) {
            masterFragment.onEvent(ActivityEvent.LOAD_DETAILS);
        }
    }

    /**
     * On Lollipop and newer, the close is deferred until the foreground sheet has covered the
     * screen, and false is returned at once. The origin is (abh/2, -abh/2 + offset); for a 168px
     * action bar and no offset that is (84, -84).
     */
    @Override
    public boolean closeWithReveal() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return super.closeWithReveal();
        }
        revealAnimated(getScrollOffset(getActionBarHeight() / 2), () -> closeWithoutReveal());
        return false;
    }

    private void closeWithoutReveal() {
        super.closeWithReveal();
    }

    /**
     * Back goes to the interceptor, a visible detail, the master, then a pushed fragment. After
     * that it plays a reveal from the bottom centre before the drawer activity's own back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (ActivityConfig.backInterceptor != null && ActivityConfig.backInterceptor.intercept()) {
            return;
        }

        // check detail backpressed first
        if (getDetailContainer() != null && getDetailContainer().getVisibility() != View.GONE && detailFragment != null && detailFragment.onBackPressed()) {
            return;
        }

        // check master backpressed
        if (masterFragment != null && masterFragment.onBackPressed()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getSupportFragmentManager().getBackStackEntryCount() != 0) {

            // catch backpressed to play reveal when leaving pushed fragment
            if (getCurrentFragment() != null && getCurrentFragment().onBackPressed()) {
                return;
            }

            revealAnimated(new Point(getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight()), () -> finishBackPressed());
        } else {
            super.onBackPressed();
        }
    }

    private void finishBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (NavigationState.canNavigate()) {
            updateMasterFragment(true);
        }
    }

    @Override
    public View getOverlayView() {
        return coordinatorLayout;
    }

    /**
     * True only when the panes fill the screen width. Example: a 1920px-wide landscape screen with
     * a 1200px master and 720px detail gives true; a master of width 0 that is not laid out gives
     * false.
     */
    @Override
    public final boolean isTransitionEnabled() {
        int masterWidth = getMasterContainer().getWidth();
        if (isLandscape()) {
            masterWidth += getDetailContainer().getWidth();
        }
        return masterWidth > 0 && masterWidth == AppInfo.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Recomputes the master from the current fragment. A changed master or a resume hands the old
     * detail to addFragment and clears it. In landscape a master with page info but no detail is
     * then asked to LOAD_DETAILS.
     */
    private void updateMasterFragment(boolean isResume) {
        BaseFragment lastAppBarFragment = null;
        if (getCurrentFragment() != null && getCurrentFragment() instanceof AppBarHost) {
            lastAppBarFragment = getCurrentFragment();
        }
        if (isResume || masterFragment != lastAppBarFragment) { // master changed or resumed -> remove detail
            masterFragment = (AppBarHost) lastAppBarFragment;
            if (detailFragment != null) {
                addFragment((Fragment) detailFragment);
                detailFragment = null;
            }
        }

        if (masterFragment != null && detailFragment == null && masterFragment.getPageInfo() != null && isLandscape()) {
            masterFragment.onEvent(ActivityEvent.LOAD_DETAILS);
        }
        updateDetailVisibility();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        if (masterFragment != null) {
            masterFragment.onOffsetChanged(appBarLayout, verticalOffset);
        }
        if (detailFragment != null) {
            detailFragment.onOffsetChanged(appBarLayout, verticalOffset);
        }
    }

    @Override
    public Point getScrollOffset(int x_center) {
        return new Point(x_center, -getActionBarHeight() / 2 + getExtraOffset());
    }

    @Override
    public int getDefaultPadding() {
        return getActionBarHeight() + getExtraOffset();
    }

    @Override
    public int getExtraOffset() {
        return verticalOffset;
    }

    /**
     * Account events go only to the drawer activity. Content events go to both panes. REFRESH_PAGE
     * without a master falls through to default, which also posts the event to the current
     * activity when another activity is in front.
     */
    @Override
    protected synchronized void onAction(ActivityEvent event, Intent data) {
        switch (event) {
            case PUSH_DISABLED:
            case CHECK_DRAWER_ITEM:
            case UPDATE_USER:
            case LOGOUT:
            case LOGIN:
                super.onAction(event, data);
                break;
            case CONTENT_LOADED:
            case CONTENT_REFRESHED:
                if (masterFragment != null) {
                    masterFragment.onEventWithIntent(event, data);
                }
                if (detailFragment != null) {
                    detailFragment.onEventWithIntent(event, data);
                }
                break;
            case LOAD_DETAILS:
                updateDetailVisibility();
                if (masterFragment == null || masterFragment.getPageInfo() == null) {
                    if (detailFragment != null) { // master has no detail page -> remove detail
                        addFragment((Fragment) detailFragment);
                        detailFragment = null;
                    }
                    return;
                }

                // Not resumed: the event keeps the intent as pending and returns; nothing is shown
                // now.
                if (!isResumed()) {
                    event.setPending(data);
                    return;
                }

                String text = null;
                if (data != null) {
                    text = data.getStringExtra("text");
                }
                // A "text" extra opens a detail keyed by a string or a long "item" extra, as
                // useStringItemKey chooses. Without text, a landscape master handles the event
                // itself.
                if (text != null) {
                    if (useStringItemKey()) {
                        showDetail(text, data.getStringExtra("item"), 0);
                    } else {
                        showDetail(text, null, data.getLongExtra("item", 0));
                    }
                } else {
                    if (masterFragment != null && isLandscape()) {
                        masterFragment.onEventWithIntent(event, data);
                    }
                }
                break;
            case SELECT_DETAIL:
                if (detailFragment != null) {
                    detailFragment.selectIndex(data.getIntExtra("index", -1));
                }
                break;
            case REFRESH_PAGE:
                if (masterFragment != null) { // reload options menu after master notified
                    masterFragment.onEventWithIntent(event, data);
                    invalidateOptionsMenu();
                    break;
                }
            default:
                super.onAction(event, data);
                if (detailFragment != null) {
                    detailFragment.onEventWithIntent(event, data);
                }
                if (NavigationState.getCurrentActivity() != this) { // forward event to the current activity
                    event.postToCurrentActivity(data);
                }
        }
    }

    @Override
    protected void showFragment(BaseFragment fragment, Point originPoint) {
        showFragmentAnimated(fragment, originPoint, false, true);
    }

    /**
     * The reveal runs only with an origin, on Lollipop or newer, and while a secondary fragment
     * exists; otherwise the pop happens at once with no origin.
     */
    @Override
    protected void popFragment(final BaseFragment fragment, final Point originPoint) {
        if (originPoint != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            if (NavigationState.getSecondaryFragment() != null)
                revealAnimated(originPoint, () -> popFragmentWithReveal(fragment, originPoint));
            else
                super.popFragment(fragment, null);
        else
            super.popFragment(fragment, null);
    }

    private void popFragmentWithReveal(final BaseFragment fragment, final Point originPoint) {
        super.popFragment(fragment, originPoint);
    }

    /**
     * Does nothing while not resumed. Otherwise it pops the back stack and shows the fragment as
     * secondary, so the current master is not handed to addFragment.
     */
    protected final void replaceFragment(BaseFragment fragment, Point originPoint) {
        if (!isResumed())
            return;
        else
            closeDrawerIfOpen();
        showFragmentAnimated(fragment, originPoint, true, true);
    }

    protected final void showFragmentKeepHistory(BaseFragment fragment, Point originPoint, boolean secondary) {
        showFragmentAnimated(fragment, originPoint, secondary, false);
    }

    /**
     * Same gating as popFragment. When a reveal runs, the swap happens halfway through under the
     * covering sheet and is applied with the replace flag set.
     */
    private void showFragmentAnimated(final BaseFragment fragment, final Point originPoint, final boolean secondary, final boolean pop) {
        if (originPoint != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            if (NavigationState.getSecondaryFragment() != null)
                revealAnimated(originPoint, () -> swapFragment(fragment, secondary, pop));
            else
                applyFragment(fragment, secondary, pop, false);
        else
            applyFragment(fragment, secondary, pop, false);
    }

    private void swapFragment(BaseFragment fragment, boolean secondary, boolean pop) {
        applyFragment(fragment, secondary, pop, true);
    }

    /**
     * The old master is handed to addFragment only for primary swaps, and any detail is always
     * dropped. The new fragment becomes master only if it is an AppBarHost. Swaps done during a
     * reveal pass no transition; direct swaps fade.
     */
    private void applyFragment(BaseFragment fragment, boolean secondary, boolean pop, boolean replace) {
        if (pop)
            NavigationState.popBackStackSafely(getSupportFragmentManager(), true);
        if (!secondary && masterFragment != null) // remove master fragment which will be replaced by the new fragment
            addFragment((Fragment) masterFragment);

        masterFragment = fragment instanceof AppBarHost ? (AppBarHost) fragment : null;
        if (detailFragment != null) {
            addFragment((Fragment) detailFragment);
            detailFragment = null;
        }
        updateDetailVisibility();
        if (masterFragment != null && isLandscape())
            masterFragment.onEvent(ActivityEvent.LOAD_DETAILS);
        showFragment(fragment, R.id.masterContainer, replace ? null : FragmentTransition.FADE, secondary);
    }

    /**
     * If transitions are locked, this returns without running halfWayDone, so that action is
     * dropped. Otherwise the foreground sheet covers the screen and halfWayDone runs. After 10 ms
     * the lock is released and the panes are revealed while the background sheet is shown, then
     * hidden.
     */
    private void revealAnimated(final Point origin, final Runnable halfWayDone) {
        if (NavigationState.isLocked())
            return;
        NavigationState.lockTransitions();
        revealView(foregroundSheet, origin, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                halfWayDone.run();
                createMainHandler().postDelayed(() -> revealDetail(origin), 10);
            }

            private void revealDetail(Point origin) {
                NavigationState.unlockTransitions();
                backgroundSheet.setVisibility(View.VISIBLE);
                foregroundSheet.setVisibility(View.GONE);
                revealView(masterDetailContainer, origin, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backgroundSheet.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The detail pane shows only in landscape with a master that has page info; in every other
     * case it is GONE.
     */
    protected void updateDetailVisibility() {
        if (getDetailContainer() != null) {
            getDetailContainer().setVisibility(isLandscape() && masterFragment != null && masterFragment.getPageInfo() != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The pane and activity branches are independent: on a master-detail device in portrait, the
     * pane is updated and the detail activity is also started. An existing detail is reused only
     * when its screen type matches the master's page info.
     */
    private void showDetail(String text, String itemString, long itemId) {
        if (isMasterDetail()) {
            if (detailFragment != null && detailFragment.getScreenType() == masterFragment.getPageInfo()) {
                detailFragment.setText(text);
                if (itemString != null) {
                    detailFragment.selectItemByText(itemString);
                } else {
                    detailFragment.setItemId(itemId);
                }
            } else {
                BaseFragment fragment = masterFragment.getPageInfo().create().withText(text);
                if (itemString != null) {
                    fragment.withItem(itemString);
                } else {
                    fragment.withItemId(itemId);
                }
                detailFragment = (DetailHost) fragment;
                showFragment(fragment, R.id.detailContainer, FragmentTransition.FADE);

                // Raised after adding the new detail so the shadows draw above it.
                if (shadowToolbar != null) {
                    shadowToolbar.bringToFront();
                }
                if (shadowDivider != null) {
                    shadowDivider.bringToFront();
                }
            }
        }
        if (!isLandscape() && isResumed()) {
            Class<? extends DetailActivity> detailActivity = getDetailActivity(text);
            if (detailActivity != null) {
                // SINGLE_TOP with the same extras as the pane path lets an already-shown detail
                // activity receive the new item. A null activity class skips the launch.
                Intent intent = createIntent(detailActivity).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("text", text);
                if (itemString != null) {
                    intent.putExtra("item", itemString);
                } else {
                    intent.putExtra("item", itemId);
                }
                onPrepareDetailIntent(intent);
                startActivity(intent);
            }
        }
    }

    protected abstract Class<? extends DetailActivity> getDetailActivity(String text);

    protected void onPrepareDetailIntent(Intent intent) {
    }

    protected final View getMasterContainer() {
        return masterContainer;
    }

    protected final View getDetailContainer() {
        return detailContainer;
    }

    /**
     * Defaults to tablets; subclasses may override to force single- or two-pane behaviour.
     */
    protected boolean isMasterDetail() {
        return isTablet();
    }

    protected boolean useStringItemKey() {
        return false;
    }
}
