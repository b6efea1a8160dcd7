/*
 * Bundles the four custom animations for a fragment transaction: the enter and exit pair used on
 * push, and the pop pair used when the back stack reverses it. In each slide direction the pop
 * pair mirrors the push pair; for example, LEFT pushes with slide_in_left and slide_out_right and
 * pops with slide_in_right and slide_out_left. FADE uses the platform fades for all four.
 */
package de.calbezo.core.ui.fragment;

import androidx.fragment.app.FragmentTransaction;

import de.calbezo.core.ui.R;

public enum FragmentTransition {

    FADE(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
            android.R.anim.fade_out),
    LEFT(R.anim.slide_in_left, R.anim.slide_out_right,
            R.anim.slide_in_right, R.anim.slide_out_left),
    RIGHT(R.anim.slide_in_right, R.anim.slide_out_left,
            R.anim.slide_in_left, R.anim.slide_out_right),
    UP(R.anim.slide_in_up, R.anim.slide_out_down,
            R.anim.slide_in_down, R.anim.slide_out_up),
    DOWN(R.anim.slide_in_down, R.anim.slide_out_up,
            R.anim.slide_in_up, R.anim.slide_out_down);

    private final int enter;

    private final int exit;

    private final int popEnter;

    private final int popExit;

    FragmentTransition(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public FragmentTransaction setFor(FragmentTransaction transaction) {
        // Returns the same transaction for chaining. Custom animations only affect operations
        // added after this call, so call it before add or replace.
        return transaction.setCustomAnimations(enter, exit, popEnter, popExit);
    }
}
