package de.dorroza.gmonpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app with Robolectric as its host (README: "Start"); left out of the normal test run.
 * It does the host's part: the phone with its SIM and the permissions the user grants at the
 * system prompt, the service's binder handed to bindService, then MainActivity; the map tab gets
 * its map from the renderer stand-in (stubs/test/.../MapRenderer.java). After a few seconds of
 * the main looper it draws the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapRenderer.ShadowMapView.class, instrumentedPackages = {"com.google.android.gms.maps"})
public class Launcher {

	@Test
	public void start() throws Exception {
		Phone.startService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 15; i++) {
			Phone.idle(200);
		}
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
