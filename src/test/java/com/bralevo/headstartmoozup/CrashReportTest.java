/*
 * Checks that a crash recorded by TopExceptionHandler is offered by mail at the next start. After
 * an IllegalStateException is handled, entering as a visitor must start a chooser around an
 * ACTION_SEND intent whose text holds the exception, and the stack.trace file must be gone.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import com.galsanex.moozup.utils.TopExceptionHandler;

public class CrashReportTest extends BackendTestCase {

	@Test
	public void theLastCrashIsOfferedForMailingAtTheNextStart() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler is cleared before TopExceptionHandler is built and restored right
		// after, so the test run's own handler is left as it was.
		Thread.setDefaultUncaughtExceptionHandler(null);
		new TopExceptionHandler(splash).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		Thread.setDefaultUncaughtExceptionHandler(before);

		splash.findViewById(R.id.splash_visitor_button).performClick();
		ChooseAnEvent main = open(ChooseAnEvent.class, waitForStarted(splash, ChooseAnEvent.class));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Skips any activities started earlier until the chooser intent turns up.
		while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction()))
			chooser = shadowOf(main).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
		assertFalse(new File(app.getFilesDir(), "stack.trace").exists());
	}
}
