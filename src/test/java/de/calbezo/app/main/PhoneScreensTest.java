/*
 * Walks one path through the app by real touch events on a 360 by 740 dp xhdpi screen, drawing the
 * window as it goes. tap checks a control with reachable, then dispatches DOWN and UP at its
 * centre through the root view. reachable uses top to find the view that draws, and the one that
 * takes a touch, at that centre, and within to accept only the control, its ancestors or its
 * descendants. frames runs the main looper in 16 ms steps and draws each step into a bitmap.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import de.calbezo.app.ProgramTest;
import de.calbezo.app.R;
import de.calbezo.app.RenderThreadShadow;
import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.details.PostDetailActivity;

/**
 * On a phone of 360 by 740 dp, the way from the first start is walked by touch (deal, its detail,
 * the chat of the bottom bar, the drawer's login and register): each control on it has a size,
 * lies on the screen, shows on top and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = RenderThreadShadow.class)
public class PhoneScreensTest extends ProgramTest {

	@Test
	public void everyControlOnTheWayFromTheStartTakesATouch() {
		MainActivity main = TestHost.launch();
		TestHost.follow(main).onBackPressed(); // back on the first intro page ends the intro
		frames(main);

		RecyclerView deals = Screens.find(Screens.currentPage(main), RecyclerView.class);
		// The first row on the current deals page; tapping it starts the detail screen that follow
		// picks up.
		tap(deals.getChildAt(0));
		PostDetailActivity detail = TestHost.follow(main);
		TestHost.await(() -> detail.findViewById(R.id.tvPrice) != null);
		frames(detail);
		reachable(detail.findViewById(R.id.action_favorite), detail.findViewById(R.id.bPlus), detail.findViewById(R.id.bCta), detail.findViewById(R.id.bottomSheetPeek));
		tap(navigationButton(detail));
		frames(detail);
		assertTrue(detail.isFinishing());

		tap(tab(main, main.getString(R.string.menu_chat)));
		TestHost.await(() -> Screens.currentPage(main) != null && Screens.currentPage(main).findViewById(R.id.etMessage) != null);
		frames(main);
		reachable(Screens.currentPage(main).findViewById(R.id.etMessage), Screens.currentPage(main).findViewById(R.id.bSubmit));

		tap(navigationButton(main));
		DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
		// frames always returns true, so it runs on each poll of the condition and draws frames
		// until the drawer reports open.
		TestHost.await(() -> frames(main) && drawer.isDrawerOpen(GravityCompat.START));
		tap(main.getDrawerHeader().findViewById(R.id.tvName));
		TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bLogin) != null);
		Dialog login = ShadowDialog.getLatestDialog();
		reachable(login.findViewById(R.id.etUsername), login.findViewById(R.id.etPassword), login.findViewById(R.id.bLogin));
		tap(login.findViewById(android.R.id.button1));
		TestHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bRegister) != null);
		Dialog register = ShadowDialog.getLatestDialog();
		reachable(register.findViewById(R.id.etUsername), register.findViewById(R.id.etEmail), register.findViewById(R.id.etPassword), register.findViewById(R.id.bRegister));
	}

	/** Lets the program run on for half a second of frames: each draws the window, as a phone does. */
	private static boolean frames(Activity activity) {
		View window = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the window must have a size before
		// frames is called.
		Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// 30 steps of 16 ms make 480 ms, about 60 frames a second.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(new Canvas(frame));
		}
		return true;
	}

	/**
	 * Only direct children are searched; the first ImageButton is taken as the toolbar's
	 * navigation button.
	 */
	private static View navigationButton(Activity activity) {
		ViewGroup toolbar = activity.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
				return toolbar.getChildAt(i);
			}
		}
		throw new AssertionError("the toolbar has no navigation button");
	}

	/** The bottom bar's tab with the title. */
	private static View tab(MainActivity main, String title) {
		// Searches every view under the bottom bar for a TextView whose text equals the title;
		// contentEquals accepts any CharSequence.
		for (View view : views(main.findViewById(R.id.bottomNavigation))) {
			if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
				return view;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** Taps the control at its centre, after checking that it is there to be tapped. */
	private static void tap(View control) {
		// Checking first makes a hidden or covered control fail with its name, rather than the
		// touch landing elsewhere.
		reachable(control);
		int[] at = centre(control);
		long now = SystemClock.uptimeMillis();
		// Dispatching from the root lets whatever lies on top at that point take the touch, as a
		// finger would; the centre is in window coordinates, which the root receives.
		control.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// An UP 50 ms after the DOWN at the same point makes a short tap, not a long press.
		control.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each control has a size, lies inside its window, and is what shows and takes a touch at its centre. */
	private static void reachable(View... controls) {
		for (View control : controls) {
			assertNotNull(control);
			String name = control.getId() == View.NO_ID ? control.toString() : control.getResources().getResourceEntryName(control.getId());
			assertTrue(name + " is shown", control.isShown());
			assertTrue(name + " has a size", control.getWidth() > 0 && control.getHeight() > 0);
			int[] at = new int[2];
			control.getLocationInWindow(at);
			View window = control.getRootView();
			// Location plus size must stay inside the root: on this 720 px wide xhdpi window, a
			// control at x 650 px with width 100 px fails.
			assertTrue(name + " lies on the screen", at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight());
			int[] centre = centre(control);
			// The view that draws at the centre must be the control, inside it, or one of its
			// ancestors; anything else there covers it.
			View shown = top(window, centre[0], centre[1], false);
			assertTrue(name + " is covered by " + shown, within(shown, control) || within(control, shown));
			View touched = top(window, centre[0], centre[1], true);
			// The clickable view there must relate in the same way, so a clickable parent that
			// handles its child's touch also passes.
			assertTrue(name + " takes no touch, " + touched + " does", touched != null && (within(touched, control) || within(control, touched)));
		}
	}

	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}

	/** The topmost view at the point that draws something, or with touchable, that a touch reaches (children by their Z order, as Android draws and dispatches). */
	private static View top(View view, int x, int y, boolean touchable) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// An invisible or gone view, or one not holding the point, rules out its whole subtree;
		// the right and bottom edges are exclusive.
		if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
			return null;
		}
		if (view instanceof ViewGroup) {
			List<View> children = new ArrayList<>();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				children.add(((ViewGroup) view).getChildAt(i));
			}
			// Sorting by Z ascending and searching from the end makes the highest Z win; the sort
			// is stable, so at equal Z the later child, drawn last, is checked first.
			children.sort(Comparator.comparingDouble(View::getZ));
			for (int i = children.size() - 1; i >= 0; i--) {
				View found = top(children.get(i), x, y, touchable);
				if (found != null) {
					return found;
				}
			}
		}
		// A leaf view counts as drawing; a group counts only with a background that is not a fully
		// transparent ColorDrawable.
		boolean draws = !(view instanceof ViewGroup) || view.getBackground() != null
				&& !(view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getAlpha() == 0);
		return (touchable ? view.isClickable() : draws) ? view : null;
	}

	private static boolean within(View view, View container) {
		for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			if (at == container) {
				return true;
			}
		}
		return false;
	}

	private static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		all.add(root);
		// The list grows while it is read, so the index loop visits views breadth first; a
		// for-each loop here would throw ConcurrentModificationException.
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) all.get(i)).getChildCount(); j++) {
					all.add(((ViewGroup) all.get(i)).getChildAt(j));
				}
			}
		}
		return all;
	}
}
