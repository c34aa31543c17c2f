package com.prinoria.tctrips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinoria.tctrips.server.MakerServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the launcher on a fresh install as the host would, with the server
 * replacement, until nothing is left to run; prints the texts the screen shows and saves a PNG
 * of the window under target/. Not picked up by the normal test run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// There is no @After here, so finally stops the server even when a step fails.
		MakerServer.start();
		try {
			Host.grantPermissions();
			Host.locate(52.2297, 21.0122);
			Activity screen = Robolectric.buildActivity(TripChoiceActivity.class).setup().get();
			Host.settle();
			// Follows each activity the current screen starts, as the host would; it stops when
			// the latest screen starts nothing.
			for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null;
					next = shadowOf(screen).getNextStartedActivity()) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				Host.settle();
			}
			show(screen);
		} finally {
			MakerServer.stop();
		}
	}

	/** Prints the texts the screen shows and saves the window as target/start.png. */
	static void show(Activity screen) throws Exception {
		View window = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(window);
		// Measured and laid out at the window's current size, so the drawing matches what is
		// shown.
		window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
		window.layout(0, 0, window.getWidth(), window.getHeight());
		// createBitmap rejects a zero width or height, so at least 1 pixel is used.
		Bitmap picture = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// Relative to the working directory; FileOutputStream throws if target/ does not exist.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Window saved as " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// isShown is false when this view or any parent is hidden, so hidden subtrees print
		// nothing.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
