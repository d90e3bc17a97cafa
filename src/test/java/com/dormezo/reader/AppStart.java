/*
 * Smoke start under Robolectric. The app is pointed at the shared stub server, its launcher
 * activity is built and set up, and the main looper runs until the server's data has arrived. The
 * window's decor view is then drawn into a bitmap and saved as a PNG, so the start screen can be
 * looked at after the run.
 */
package com.dormezo.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.util.YbReaderApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stub server, points the app at it, launches the manifest's launcher activity, waits for
 * the server's answers and saves the screen as target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The printed address is where the app now sends its requests.
		System.out.println("stub server: " + TestSupport.pointApp(app).baseUrl());
		// The launcher is read from the manifest rather than named, so the test follows whatever
		// activity is declared there.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup drives create, start, post-create, resume and visible, so the decor view is laid
		// out before it is drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// the recommended books (113) and the service version (130)
		TestSupport.waitFor(() -> !YbBook.lstrecommendBook.isEmpty() && YbReaderApplication.serverVersion > 0);

		View decor = activity.getWindow().getDecorView();
		// The decor view's size follows the qualifiers on the class.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png").getAbsoluteFile();
		// Creates target if it does not exist yet.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start screen: " + png);
	}
}
