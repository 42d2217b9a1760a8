/*
 * Builds every activity the package manager lists for the app, after downloading İzmir's times,
 * and passes each one the intent extras its screen reads. Failures are collected instead of
 * thrown, so one run names every screen that breaks rather than stopping at the first. A failure
 * can come from setup or from work posted to the main looper.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity in the manifest opens, with the extras its code reads, without a missing resource. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

	@Test
	public void everyManifestActivityOpens() throws Exception {
		Host.prepare();
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(new VakitleriYukleyici(ctx).VakitleriGetir("Türkiye", "İzmir"));
		ActivityInfo[] acts = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Guards against a short activity list, which would let the loop pass while checking
		// almost nothing.
		assertTrue(acts.length >= 33);
		StringBuilder hatalar = new StringBuilder();
		for (ActivityInfo ai : acts) {
			Intent i = new Intent();
			// The simple class name is the switch key, for example "EzanOkuyanActivity" from its
			// full name.
			String ad = ai.name.substring(ai.name.lastIndexOf('.') + 1);
			// the legacy main screen is the one shown with setting gorunum 1; otherwise it hands over and closes
			ctx.getSharedPreferences("AYARLAR", 0).edit().putInt("gorunum", ad.equals("EzanVaktiActivityEski") ? 1 : 0).commit();
			// Activities not named below get an empty intent.
			switch (ad) {
			case "EzanOkuyanActivity":
			case "UyariVerenActivity":
				i.putExtra("vakitAdi", "Öğle").putExtra("vakitSirasi", 3).putExtra("saat", System.currentTimeMillis()).putExtra("uyarisuresi", 10);
				break;
			case "CumaAyarActivity":
				i.putExtra("action", "SESSIZ").putExtra("durum", 2);
				break;
			case "HatirlatanActivity":
				i.putExtra("tip", 1);
				break;
			case "KuranOkuyanActivity":
				i.putExtra("MOD", 0).putExtra("SURENO", 0);
				break;
			case "YeniHatimBaslatActivity":
				i.putExtra("isCevsen", false).putExtra("identifier", "ekran@mail.example");
				break;
			case "HtmlKitapOkuyanActivity":
				i.putExtra("path", "/android_asset/kitaplar/cevsen/cevsen.html");
				break;
			}
			try {
				// asSubclass throws if a listed class is not an Activity; that failure is recorded
				// like any other.
				Robolectric.buildActivity(Class.forName(ai.name).asSubclass(Activity.class), i).setup();
				// Idling runs work the activity posted, so exceptions thrown there are caught as
				// well.
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable t) {
				hatalar.append(ad).append(": ").append(t).append('\n');
			}
		}
		if (hatalar.length() > 0)
			fail(hatalar.toString());
	}
}
