package de.calbezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/**
 * The start command (README "Start"): starts the stand-in servers, then the program as a phone
 * would (DealApp from the manifest, the LAUNCHER activity built and resumed), lets it load and
 * writes a screenshot of each screen it opens to target/screens. -Dstart.open takes a comma list
 * of drawer items (DEALS, SHOPS, ...) or links (calbezo://..., http://...) to open after the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	private final File folder = new File(System.getProperty("start.screens", "target/screens"));
	private int count;

	@Test
	public void start() throws Exception {
		TestHost.startServer();
		try {
			MainActivity main = TestHost.launch();
			show(main, "main");
			for (String item : System.getProperty("start.open", "").split(",")) {
				if (item.trim().isEmpty()) {
					continue;
				}
				if (item.contains(":")) {
					Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(item.trim())).setPackage(main.getPackageName());
					main = TestHost.open(link);
				} else {
					main.navigateTo(DrawerItem.valueOf(item.trim()), null);
				}
				show(main, item.trim().replaceAll("[^A-Za-z0-9]+", "_"));
			}
		} finally {
			TestHost.stopServer();
		}
	}

	/** Screenshots the activity, or the ones it started on top of it (the onboarding, a detail). */
	private void show(Activity activity, String name) throws Exception {
		screenshot(activity, name);
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			if (started.getComponent() != null) {
				Activity next = TestHost.open(started);
				screenshot(next, name + "-" + next.getClass().getSimpleName());
			}
		}
	}

	private void screenshot(Activity activity, String name) throws IOException, InterruptedException {
		for (int i = 0; i < Integer.getInteger("start.wait", 300); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog(); // a dialog's window lies over its activity's, centred
		Context owner = dialog == null ? null : dialog.getContext();
		while (owner instanceof ContextWrapper && owner != activity) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		if (owner == activity && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		folder.mkdirs();
		File file = new File(folder, String.format("%02d-%s.png", ++count, name));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}
}
