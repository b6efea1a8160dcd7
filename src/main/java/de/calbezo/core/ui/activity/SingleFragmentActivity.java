/*
 * Shows one fragment in a container. The fragment is built from a screen factory carried by the
 * starting intent and replaced whenever a SHOW_SCREEN event brings another screen. Back presses
 * and all other events are offered to the current fragment before the activity handles them.
 */
package de.calbezo.core.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.calbezo.core.ui.R;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.fragment.FragmentTransition;

@SuppressLint("Registered")
public class SingleFragmentActivity extends BaseActivity {
    /**
     * The fragment currently shown; it stays null until an intent supplies a screen.
     */
    private BaseFragment fragment;
    private View coordinatorView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        coordinatorView = findViewById(R.id.coordinatorLayout);

        setTitle(getText());
        
        // If the intent has no screen, nothing is shown until a SHOW_SCREEN event arrives.
        ScreenFactory screen = BaseFragment.screenFromIntent(getIntent());
        if (screen != null) {
            fragment = screen.create();
            // When present, the bundle stored under "item" becomes the fragment's arguments.
            if (getIntent().hasExtra("item")) {
                fragment.setArguments(getIntent().getBundleExtra("item"));
            }
            showFragment(fragment, R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when there is no fragment or the fragment does not
        // consume it.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public View getOverlayView() {
        return coordinatorView;
    }

    @Override
    protected synchronized void onAction(ActivityEvent event, Intent intent) {
        switch (event) {
            case SHOW_SCREEN:
                ScreenFactory screen = BaseFragment.takeScreenFromIntent(intent);
                if (screen != null) {
                    // The first fragment is shown without a transition and with false as the last
                    // flag; later ones use RIGHT and true.
                    boolean first = fragment == null;
                    fragment = screen.create();
                    // All extras of the event intent become the new fragment's arguments.
                    fragment.setArguments(intent.getExtras());
                    showFragment(fragment, R.id.container, first ? null : FragmentTransition.RIGHT, !first);
                }
                break;
            default:
                // Other events reach the fragment first and are then always passed on to the
                // superclass.
                if (fragment != null) {
                    fragment.onEventWithIntent(event, intent);
                }
                super.onAction(event, intent);
        }
    }
}
