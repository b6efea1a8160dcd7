package de.calbezo.core.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.calbezo.core.base.AppResources;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.R;

/**
 * Onboarding pager. getPageCount() gives the number of onboarding pages; one more page follows
 * them, and swiping onto it ends the onboarding. Ending it, by that swipe or by back on the first
 * page, stores key_app_onboarding_done so MainActivity does not start it again.
 */
public abstract class OnboardingActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;

    protected abstract ScreenFactory createPage(int position);

    protected abstract int getPageCount();

    protected boolean isPortraitLocked() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_onboarding;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPortraitLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        pager = findViewById(R.id.vp);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createPage(position).create().withIndex(position);
            }

            @Override
            public int getCount() {
                return getPageCount() + 1;
            }
        });
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        if (pager != null && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            finishOnboarding();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position >= getPageCount()) {
            finishOnboarding();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void finishOnboarding() {
        Prefs.putBoolean(AppResources.StringIds.key_app_onboarding_done, true);
        finish();
    }
}
