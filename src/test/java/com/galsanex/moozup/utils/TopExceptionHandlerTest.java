package com.galsanex.moozup.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class TopExceptionHandlerTest {

	@Test
	public void aCrashIsWrittenToStackTraceAndHandedOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
			Activity activity = Robolectric.buildActivity(Activity.class).create().get();
			RuntimeException crash = new IllegalStateException("boom");
			new TopExceptionHandler(activity).uncaughtException(Thread.currentThread(), crash);

			BufferedReader reader = new BufferedReader(new InputStreamReader(activity.openFileInput("stack.trace")));
			assertTrue(reader.readLine().contains("IllegalStateException: boom"));
			reader.close();
			assertSame(crash, handedOn[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
