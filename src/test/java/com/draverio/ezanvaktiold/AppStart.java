/*
 * Runs the app's start for manual inspection and asserts nothing. It downloads times for the
 * country and city given in the system properties "ulke" and "sehir", builds the launcher activity
 * and lets it run for a second. It then prints every visible non-empty text and renders the window
 * to target/ekran.png. Native graphics mode makes the bitmap hold real pixels. The download result
 * is ignored, so a failed fetch still shows whatever the screen does without data.
 */
package com.draverio.ezanvaktiold;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start here: the city's times downloaded as the location screen does, then the launcher activity; prints its texts, writes target/ekran.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.prepare();
		new VakitleriYukleyici(RuntimeEnvironment.getApplication()).VakitleriGetir(System.getProperty("ulke", "Türkiye"), System.getProperty("sehir", "İstanbul"));
		EzanVaktiActivity a = Robolectric.buildActivity(EzanVaktiActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View root = a.getWindow().getDecorView();
		yaz(root);
		// Sized from the laid-out decor view; createBitmap throws if the width or height is zero,
		// so setup and idling must come first.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The "target" directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", "ekran.png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the tree depth-first in pre-order and skips a view and its whole subtree unless it is
	 * VISIBLE, so hidden labels are not printed.
	 */
	private static void yaz(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				yaz(((ViewGroup) v).getChildAt(i));
	}
}
