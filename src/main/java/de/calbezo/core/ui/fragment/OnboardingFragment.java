/*
 * Onboarding page whose layout is looked up by name from its one-based page number, e.g. index 0
 * loads fragment_onboarding_1 or, as fallback, fragment_fallback_onboarding_1. The root view's
 * bottom padding can grow by the navigation bar height, and screen tracking is off.
 */
package de.calbezo.core.ui.fragment;

import android.os.Bundle;
import android.view.View;

import de.calbezo.core.base.AppInfo;

public abstract class OnboardingFragment extends BaseFragment {

    private int onboardingPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, so the layout lookups need onCreate to have run first.
        onboardingPage = getIndex() + 1;
    }

    @Override
    protected int getLayoutId() {
        return getResources().getIdentifier("fragment_onboarding_" + onboardingPage, "layout", getActivity().getPackageName());
    }

    @Override
    protected int getFallbackLayoutId() {
        return getResources().getIdentifier("fragment_fallback_onboarding_" + onboardingPage, "layout", getActivity().getPackageName());
    }

    @Override
    protected void bindViews(View cv) {
        if (needsBottomPadding()) {
            cv.setPadding(cv.getPaddingLeft(), cv.getPaddingTop(), cv.getPaddingRight(),
                    cv.getPaddingBottom() + AppInfo.getNavigationBarHeight(getActivity()));
        }
    }

    protected abstract boolean needsBottomPadding();

    @Override
    public String getScreenName() {
        return null; // no tracking
    }

    @Override
    public boolean isScreenTracked() {
        return false; // no tracking
    }

}
