package com.galsanex.moozup.utils;

import android.app.Activity;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace to the private file "stack.trace", which
 * ChooseAnEvent.checkForStackTraceFile reads line by line, then hands the exception on to the
 * handler that was the default before.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultUEH;
	private Context app;

	public TopExceptionHandler(Activity app) {
		this.app = app.getApplicationContext();
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		// Every activity installs a new handler; chain to the one before the first of them.
		if (defaultUEH instanceof TopExceptionHandler)
			defaultUEH = ((TopExceptionHandler) defaultUEH).defaultUEH;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			FileOutputStream trace = app.openFileOutput("stack.trace", Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(trace);
			e.printStackTrace(writer);
			writer.close();
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		if (defaultUEH != null)
			defaultUEH.uncaughtException(t, e);
	}
}
