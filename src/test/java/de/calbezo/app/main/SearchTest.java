/*
 * Submits Smartwatch straight to the activity's onQueryTextSubmit and waits for a seeded title
 * containing it. It then checks that every shown text ending in a seeded title contains the word.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;

/** A toolbar search lists the posts whose text holds the words. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ProgramTest {

	@Test
	public void submittedQueryListsMatchingPosts() throws Exception {
		MainActivity activity = TestHost.launch();
		activity.onQueryTextSubmit("Smartwatch");
		Set<String> titles = Screens.seeded("posts", "title");
		List<String> texts = Screens.awaitAny(activity, titles.stream().filter(t -> t.contains("Smartwatch")).collect(Collectors.toSet()));
		// Only texts that end with a seeded title are tested, so other texts on the screen cannot
		// fail the check.
		assertTrue(texts.toString(), texts.stream().filter(t -> titles.stream().anyMatch(t::endsWith)).allMatch(t -> t.contains("Smartwatch")));
	}
}
