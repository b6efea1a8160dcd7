package de.calbezo.app;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

/**
 * Base of the job tests: the stand-in servers run, freshly seeded, for each test class, and the
 * program a test started is closed after it (TestHost.stopProgram). The servers stop with the class,
 * so that a class run with another configuration (another sandbox) can start its own.
 */
public abstract class ProgramTest {

	private static String serverFor;

	@Before
	public void startServer() throws Exception {
		if (!getClass().getName().equals(serverFor)) {
			TestHost.startServer();
			serverFor = getClass().getName();
		}
	}

	@After
	public void stopProgram() {
		TestHost.stopProgram();
	}

	@AfterClass
	public static void stopServer() {
		TestHost.stopServer();
		serverFor = null;
	}
}
