package de.calbezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.base.Prefs;
import server.StubServer;

/**
 * The host's side of a test run: the stand-in servers on the port countries.json names, the
 * RoboSpice service that Android would create and bind when the program calls bindService, and a
 * main looper that runs while requests work in the background.
 */
public final class TestHost {

	public static final int PORT = 8089;
	private static final long TIMEOUT_MS = 20000;
	private static StubServer server;
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private TestHost() {
	}

	/** Starts the stand-in servers with fresh seed state (from @BeforeClass, or @Before for a fresh state per test). */
	public static void startServer() throws IOException, InterruptedException {
		stopServer();
		for (int attempt = 0; ; attempt++) {
			try {
				server = StubServer.start(PORT);
				return;
			} catch (BindException e) {
				if (attempt == 600) { // another run on this machine may hold the port for a while
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** The running stand-in servers, for what their editors do while the program runs. */
	public static StubServer server() {
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** The program as DealApp (the manifest's application) has started it. */
	public static Application startProgram() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Ends a test's run of the program: the API stops as when the app goes to the background, and
	 * the preferences, which the program's statics keep into the next test, are emptied so that
	 * the next start is a fresh install.
	 */
	public static void stopProgram() {
		finishActivities();
		Api.stop();
		Prefs.getDefaultEditor().clear().commit();
	}

	/**
	 * Lets bindService reach the program's RoboSpice service (Api), as Android does for a service
	 * declared in the manifest, and starts the API as the app does when it comes to the foreground.
	 */
	public static void startApi(Application app) {
		bindServices(app);
		Api.init(app);
	}

	/**
	 * What Android does for the components the manifest declares: bindService reaches the RoboSpice
	 * service (Api), and Picasso's provider is created with the application.
	 */
	public static void bindServices(Application app) {
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		ComponentName name = new ComponentName(app, Api.class);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		Intent intent = new Intent(app, Api.class);
		Api service = Robolectric.setupService(Api.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
	}

	/**
	 * Starts the program as a phone does: the application (DealApp, from the manifest) is already
	 * created; the LAUNCHER activity of the manifest is built, resumed and shown, and left to load.
	 */
	public static <T extends android.app.Activity> T launch() {
		Application app = RuntimeEnvironment.getApplication();
		return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
	}

	/**
	 * Delivers an intent as Android does: resolved against the manifest, the activity it names is
	 * built, resumed, shown and given the window focus (a started activity's intent, a tapped link, a
	 * share, a notification).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends android.app.Activity> T open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		if (!opened.isEmpty() && opened.get(0).get().getApplication() != app) {
			finishActivities();
		}
		bindServices(app);
		android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		if (target == null) {
			throw new AssertionError("no activity of the manifest takes " + intent);
		}
		try {
			Class<T> type = (Class<T>) Class.forName(target.activityInfo.name);
			ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClassName(app, target.activityInfo.name));
			opened.add(controller);
			T activity = controller.setup().windowFocusChanged(true).get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Closes the activities a test opened, newest first, as Android does when the user leaves them;
	 * the program keeps the resumed one in a static, which would otherwise outlive the test.
	 */
	public static void finishActivities() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished by the program itself, or left over from an earlier test's looper
			}
		}
		opened.clear();
	}

	/** Waits until the activity starts another one and opens that, as Android would. */
	public static <T extends android.app.Activity> T follow(android.app.Activity from) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(next[0]);
	}

	/** Logs the user in through the program's session and waits until the server has answered. */
	public static void logIn(Application app, boolean keepPassword, String user, String password) {
		boolean[] done = new boolean[1];
		UserSession.login(app, keepPassword, user, password, new UserSession.AuthCallback() {
			@Override
			public boolean onSuccess() {
				return done[0] = true;
			}

			@Override
			public boolean onFailure() {
				throw new AssertionError("login failed");
			}
		});
		await(() -> done[0]);
	}

	/** Runs the main looper until the condition holds, as the UI thread would while requests run. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the program");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A request listener as a screen would pass one, recording how the request ended. */
	public static class Outcome<T> extends ApiRequestListener<T> {
		public T result;
		public SpiceException error;
		private volatile boolean done;

		public Outcome(int errorMessageRes) {
			super(RuntimeEnvironment.getApplication(), errorMessageRes);
		}

		@Override
		public void onSuccess(T result) {
			this.result = result;
			done = true;
		}

		@Override
		protected void onAfterError(SpiceException spiceException) {
			error = spiceException;
			done = true;
		}

		public Outcome<T> await() {
			TestHost.await(() -> done);
			return this;
		}
	}
}
