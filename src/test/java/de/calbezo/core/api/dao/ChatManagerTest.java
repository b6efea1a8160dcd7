/*
 * Drives ChatManager as the chat page does. setPollInterval starts polling on the main looper, the
 * listener records each poll's outcome in polls, and createChat posts a shout whose callback sets
 * sent. Each test restarts the server so the seeded shouts are fresh, skips itself where the
 * variant offers no chat, and turns polling and the server off afterwards. Time is moved forward
 * with the Robolectric main looper, so polls happen only when a test idles it.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.calbezo.app.R;
import de.calbezo.app.TestHost;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.model.ActivityEvent;
import de.calbezo.core.base.RelativeTime;

/** The shoutbox as the chat page drives it: polling for new shouts, posting one. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

	private Application app;
	/** What DealApp's chat listener receives: one entry per poll, the unread count or -1 for none. */
	private final List<Integer> polls = new ArrayList<>();
	/**
	 * Null until createChat reports back; true on success, false on failure.
	 */
	private Boolean sent;

	@Before
	public void start() throws Exception {
		TestHost.startServer(); // each test starts from the seeded shouts
		app = TestHost.startProgram();
		// assumeTrue marks the test as skipped, not failed, in variants without chat.
		assumeTrue("chat is offered in this variant", AppVariant.isChatEnabled());
		TestHost.startApi(app);
		// onUnreadChanged and onNewMessages both record the count, so polls does not tell them
		// apart; onNoNewMessages records -1.
		ChatManager.setListener(new ChatManager.ChatListener() {
			@Override
			public void onUnreadChanged(int unread) {
				polls.add(unread);
			}

			@Override
			public void onNewMessages(int unread) {
				polls.add(unread);
			}

			@Override
			public void onNoNewMessages(int unread) {
				polls.add(-1);
			}
		});
	}

	@After
	public void stop() {
		// Polling is set to -1 before the program and the server stop.
		ChatManager.setPollInterval(app, -1L);
		TestHost.stopProgram();
		TestHost.stopServer();
	}

	/** The chat page polls every 10 s while shown; the first poll comes after a second. */
	private void openChatPage() {
		ChatManager.setPollInterval(app, 10000L);
		// Idling one second lets the first poll run; the wait then holds until its result has
		// reached the listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestHost.await(() -> polls.size() == 1);
	}

	private final ChatManager.ChatSubmitCallback callback = new ChatManager.ChatSubmitCallback() {
		@Override
		public void onSuccess() {
			sent = true;
		}

		@Override
		public void onFailure() {
			sent = false;
		}
	};

	@Test
	public void pollingLoadsTheShoutsNewestFirstWithoutDeletedOnes() {
		openChatPage();

		List<ActivityEvent> messages = ChatManager.getChatStore().getMessages();
		// 28 shouts remain once the seed's deleted ones are left out.
		assertEquals(28, messages.size());
		assertEquals(9000, messages.get(0).getTimestamp());
		assertEquals("Anna", messages.get(0).getName());
		assertEquals("Hallo zusammen!", messages.get(0).getMessage());
		// the seed's newest shout is 20 minutes old; the page shows its time so
		assertTrue(RelativeTime.formatRelative(messages.get(0).getCreatedAt(), RelativeTime.DateStyle.DATE_TIME).matches("Vor 2[01] Minuten"));
		for (ActivityEvent message : messages) {
			assertTrue("deleted shout shown", message.getTimestamp() != 9004 && message.getTimestamp() != 9017);
		}
		assertEquals("the first load counts nothing as unread", 0, (int) polls.get(0));

		// Advancing the looper by the full 10-second interval brings the second poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestHost.await(() -> polls.size() == 2);
		assertEquals("nothing new on the next poll", -1, (int) polls.get(1));
		assertEquals(28, ChatManager.getChatStore().getMessages().size());
	}

	@Test
	public void aLoggedInUserPostsASignedShoutThatTheNextFetchBrings() {
		TestHost.logIn(app, true, "dieter", "dieter1234");
		openChatPage();

		ChatManager.createChat(app, "Neuer Deal im Forum!", callback);
		// Waits for both the submit callback and a second poll, the fetch that brings the new
		// shout.
		TestHost.await(() -> sent != null && polls.size() == 2);
		assertTrue(sent);
		assertEquals(app.getString(R.string.success_chat_submit), ShadowToast.getTextOfLatestToast());
		ActivityEvent newest = ChatManager.getChatStore().getMessages().get(0);
		assertEquals("Neuer Deal im Forum!", newest.getMessage());
		assertEquals("Dieter", newest.getName());
		// 28 seeded shouts plus the new one.
		assertEquals(29, ChatManager.getChatStore().getMessages().size());
	}

	@Test
	public void aGuestUsingARegisteredNameIsRefusedAndAskedForANameAgain() {
		// A guest name is set without logging in, so the shout goes out as a guest under a
		// registered name.
		UserSession.setUsername("Anna");
		openChatPage();

		ChatManager.createChat(app, "Hallo", callback);
		TestHost.await(() -> sent != null);
		assertFalse(sent);
		assertEquals("Dieser Name gehoert einem registrierten Benutzer.", ShadowToast.getTextOfLatestToast());
		assertNull("the guest name is dropped", UserSession.getUsername());
		// The store still holds the 28 seeded shouts, so nothing was added.
		assertEquals(28, ChatManager.getChatStore().getMessages().size());
	}
}
