package com.bralevo.headstartmoozup;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import stub.backend.BackendServer;

/**
 * The start command (see README): starts the backend replacement and the app's launcher activity,
 * lets it run, and for each screen the user sees writes target/screens/NAME.png and prints its
 * visible text. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(8089);
		try {
			Activity first = start(getLauncher());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			start(shadowOf(first).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	/** Starts the activity class that the intent's component names, and shows its screen. */
	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName()), intent).setup().get();
		show(activity, activity.getClass().getSimpleName());
		return activity;
	}

	/** The launcher intent, as the manifest names it. */
	private static Intent getLauncher() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
		return launcher.setComponent(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).getComponentInfo().getComponentName());
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
		printText(root);
	}

	private static void printText(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printText(((ViewGroup) view).getChildAt(i));
	}
}
