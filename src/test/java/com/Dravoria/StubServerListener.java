package com.Dravoria;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stub server (stubs/server, in the default package) once before the tests run.
 */
public class StubServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		Class.forName("StubServer").getMethod("start", int.class)
				.invoke(null, Integer.getInteger("stub.port", 80));
	}
}
