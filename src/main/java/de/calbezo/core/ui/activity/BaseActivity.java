package de.calbezo.core.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.ShakeDetector;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.fragment.FragmentTransition;

/**
 * Base of all activities: inflates getLayoutId(), sets the toolbar as support action bar, keeps
 * itself as current activity in NavigationState while resumed and runs ActivityEvents through
 * onAction on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityEventListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ImageView brandingView;
    private ShakeDetector shakeDetector;

    public static int getActionBarHeight() {
        return AppInfo.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestFeatures();
        super.onCreate(savedInstanceState);
        initialize();
        setContentView(inflateView(getLayoutId()));
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getToolbarColor() > 0) {
                toolbar.setTitleTextColor(AppInfo.getColor(getToolbarColor()));
            }
            if (!(this instanceof DrawerActivity) && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            if (getBackIconRes() != 0 && getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(getBackIconRes());
            }
            brandingView = new ImageView(this);
            brandingView.setVisibility(View.GONE);
            toolbar.addView(brandingView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            onContentViewReady(brandingView);
        }
        if (isShakeEnabled()) {
            shakeDetector = new ShakeDetector(this, Prefs.getShakeSensitivity(this)) {
                @Override
                protected void onShake() {
                    BaseActivity.this.onShake();
                }
            };
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationState.setCurrentActivity(this);
        if (shakeDetector != null && Prefs.getBoolean(this, R.string.key_basic_shake, true)) {
            shakeDetector.start();
        }
        onSearchResumed();
    }

    @Override
    protected void onPause() {
        onSearchSuspended();
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        if (NavigationState.getCurrentActivity() == this) {
            NavigationState.setCurrentActivity(null);
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract int getLayoutId();

    /**
     * Runs before super.onCreate, the place for window features.
     */
    protected void requestFeatures() {
    }

    /**
     * Runs after super.onCreate and before the content view is set.
     */
    protected void initialize() {
    }

    public View inflateView(int layoutId) {
        return getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(android.R.id.content), false);
    }

    /**
     * Receives the branding view of the toolbar once the content view is set.
     */
    protected void onContentViewReady(View view) {
    }

    public final Toolbar getToolbar() {
        return toolbar;
    }

    public final AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public View getDetailHeader() {
        return getToolbar();
    }

    public View getOverlayView() {
        return findViewById(android.R.id.content);
    }

    public void setAppBarExpanded(boolean expanded) {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(expanded);
        }
    }

    /**
     * Fits the toolbar to the action bar height of the current configuration.
     */
    protected void updateLayout() {
        if (toolbar != null) {
            toolbar.getLayoutParams().height = getActionBarHeight();
            toolbar.requestLayout();
        }
    }

    protected void updateAppBarSelection() {
        invalidateOptionsMenu();
    }

    public void setBrandingVisibility(int visibility) {
        if (brandingView != null) {
            brandingView.setVisibility(visibility);
        }
    }

    /**
     * 0 keeps the theme's colors.
     */
    public int getToolbarColor() {
        return 0;
    }

    protected int getBackIconRes() {
        return 0;
    }

    /**
     * Height of the toolbar plus its distance from the top, for example 56 + 24 = 80.
     */
    public int getToolbarOffset() {
        return getActionBarHeight() + (toolbar != null ? toolbar.getTop() : 0);
    }

    public int getDefaultPadding() {
        return getActionBarHeight();
    }

    public int getExtraOffset() {
        return 0;
    }

    public Point getScrollOffset(int xCenter) {
        return new Point(xCenter, getActionBarHeight() / 2);
    }

    public boolean isTransitionEnabled() {
        return ActivityConfig.transitionsEnabled;
    }

    protected boolean canShowDrawer() {
        return true;
    }

    public final boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public final boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public final boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    protected boolean isShakeEnabled() {
        return false;
    }

    protected void onShake() {
    }

    public void onSearchSuspended() {
    }

    public void onSearchResumed() {
    }

    /**
     * Called when the fragment shown by this activity was replaced by another screen.
     */
    public void onFragmentHidden() {
    }

    public void setActivityBusy(boolean busy) {
        NavigationState.setActivityBusy(busy);
    }

    public final boolean isInForeground() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * A pager of the current screen is settling; navigation counts as busy until it is idle.
     */
    public void onPagerSettling() {
        setActivityBusy(true);
    }

    public void onPagerIdle() {
        setActivityBusy(false);
    }

    /**
     * The "text" extra of the launch intent.
     */
    public final String getText() {
        return getIntent().getStringExtra("text");
    }

    public final Intent createIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    /**
     * Restarts this activity with the given screen intent.
     */
    public void startScreen(Intent intent) {
        finish();
        startActivity(intent.setClass(this, getClass()));
    }

    public void openScreen(ScreenFactory screen) {
        showDialog(screen.createDialog());
    }

    public void openScreen(ScreenFactory screen, Class<?> cls, Intent extras, int titleRes) {
        Intent intent = screen.toIntent().setClass(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (titleRes != 0) {
            intent.putExtra(Intent.EXTRA_TITLE, getString(titleRes));
        }
        startActivity(intent);
    }

    public void showDialog(BaseDialogFragment dialog) {
        if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
            dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    /**
     * The last added BaseFragment that is not hidden.
     */
    public BaseFragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    protected final void showFragment(BaseFragment fragment, int containerId) {
        showFragment(fragment, containerId, null, false);
    }

    protected final void showFragment(BaseFragment fragment, int containerId, FragmentTransition transition) {
        showFragment(fragment, containerId, transition, false);
    }

    /**
     * Replaces the container's content; with addToBackStack, back returns to the previous one.
     */
    protected final void showFragment(BaseFragment fragment, int containerId, FragmentTransition transition,
                                      boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (transition != null) {
            transition.setFor(transaction);
        }
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Takes the fragment out of its container; callers drop their reference afterwards.
     */
    protected final void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Pops a pushed fragment or, on the root screen, finishes.
     */
    public boolean closeWithReveal() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            NavigationState.popBackStackSafely(getSupportFragmentManager(), false);
            return false;
        }
        finish();
        return true;
    }

    public final void dispatchEvent(ActivityEvent event) {
        dispatchEvent(event, null);
    }

    public final void dispatchEvent(ActivityEvent event, Intent intent) {
        event.postToActiveActivities(this, intent);
    }

    @Override
    public final void onEvent(ActivityEvent event) {
        onEventWithIntent(event, null);
    }

    @Override
    public final void onEventWithIntent(ActivityEvent event, Intent intent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onAction(event, intent);
        } else {
            mainHandler.post(() -> onAction(event, intent));
        }
    }

    protected synchronized void onAction(ActivityEvent event, Intent intent) {
    }
}
