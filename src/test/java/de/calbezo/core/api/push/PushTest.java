/*
 * Pushes data messages through the Firebase service into PushReceiverService and checks what the
 * notification manager then holds. QueuedWork is installed as a shadow, and runAll drains the work
 * queued by the receiver, so each deliver is followed by runAll before notifications are read. The
 * first test follows the post notification's content intent through MainActivity to the detail
 * page. The second fires one delete intent and checks the repository's list of pushed titles.
 */
package de.calbezo.core.api.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import de.calbezo.app.QueuedWork;
import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.app.main.MainActivity;

/** A pushed post becomes a notification; tapping it opens the post's detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueuedWork.class)
public class PushTest extends ProgramTest {

	@Test
	public void pushedPostIsShownAndOpensItsDetail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestHost.bindServices(app);
		FirebaseMessagingService.deliver(app, PushReceiverService.class, new RemoteMessage.Builder("device")
				.addData("type", "wp_post").addData("post_id", "1001").addData("post_type", "post").addData("id", "77")
				.addData("message", "Kopfhoerer guenstig fuer 379.62 Euro").build());
		QueuedWork.runAll();

		// the post's own notification and the group's summary
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		// The summary is told apart by FLAG_GROUP_SUMMARY; the other notification is the post's
		// own, and its text is the push's message field.
		Notification post = shown.stream().filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0).findFirst().get();
		assertEquals("Kopfhoerer guenstig fuer 379.62 Euro", post.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The tap is expected to start MainActivity first; follow then moves on from it to
		// PostDetailActivity.
		post.contentIntent.send();
		MainActivity main = TestHost.open(shadowOf(app).getNextStartedActivity());
		PostDetailActivity detail = TestHost.follow(main);
		// The test waits until tvPrice exists before reading it; 379.62 matches the price given in
		// the pushed text for post 1001.
		TestHost.await(() -> detail.findViewById(R.id.tvPrice) != null);
		assertTrue(((TextView) detail.findViewById(R.id.tvPrice)).getText().toString().startsWith("379.62"));
	}

	@Test
	public void dismissingAPushedPostDropsThatPostOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestHost.bindServices(app);
		// Three posts are pushed one by one, each drained before the next, in the order 1001,
		// 1002, 1003; here each notification is found by its title, which is the message.
		for (String id : new String[]{"1001", "1002", "1003"}) {
			FirebaseMessagingService.deliver(app, PushReceiverService.class, new RemoteMessage.Builder("device")
					.addData("type", "wp_post").addData("post_id", id).addData("post_type", "post").addData("message", "Deal " + id).build());
			QueuedWork.runAll();
		}

		Notification middle = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
				.filter(n -> "Deal 1002".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
		// Dismissing 1002 fires its delete intent; idling the main looper lets the app handle it
		// before the check.
		middle.deleteIntent.send();
		shadowOf(app.getMainLooper()).idle();

		// The two posts that remain, newest first: 1003 was pushed last, so it leads the list.
		assertEquals(Arrays.asList("Deal 1003", "Deal 1001"), DealRepository.getPushNewPostTitles());
	}
}
