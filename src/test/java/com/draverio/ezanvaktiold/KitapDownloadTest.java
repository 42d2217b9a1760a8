/*
 * Drives the library screen's download dialog through Robolectric. It opens the dialog from the
 * library's button, clicks a row's button, polls until the row reads YUKLU, then checks the KITAP
 * preferences, the shelf and the reader. The shared helpers bekle, dialogAc and hucre let
 * background download and icon threads finish, because their results reach the views only when the
 * main looper is idled. Other tests make the download fail, record which thread makes HTTP
 * requests, and force two downloads to overlap.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 24: the download dialog lists the stand-in's books, downloads one onto the shelf, and it opens in the reader. */
@RunWith(RobolectricTestRunner.class)
public class KitapDownloadTest {
	@Before
	public void setUp() {
		// External storage is marked mounted because the downloads are written under it, and the
		// failure test builds its folder there.
		Host.prepare();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about ten seconds), idling the main looper after each
	 * sleep so work posted by background threads reaches the views; the final assert fails if the
	 * condition never held.
	 */
	static void bekle(BooleanSupplier b) throws InterruptedException {
		for (int i = 0; i < 200 && !b.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(b.getAsBoolean());
	}

	/** Opens the dialog with the library's button and waits for the manifest's list and its icons. */
	static ListView dialogAc(KutuphaneActivity a) throws InterruptedException {
		Button indir = a.findViewById(R.id.btnIndir);
		assertEquals(View.VISIBLE, indir.getVisibility());
		// The dialog shown before the click is kept, so a dialog left from an earlier opening, as
		// in the second half of the first test, is not taken for the new one.
		Dialog eski = ShadowDialog.getLatestDialog();
		indir.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != eski && d.isShowing());
		ListView lv = d.findViewById(R.id.listView1);
		// The rows appear only after the manifest has been fetched and the icons later still, so
		// the wait needs both rows and both icons visible.
		bekle(() -> lv.getChildCount() == 2 && lv.getChildAt(0).findViewById(R.id.textView1) != null
				&& lv.getChildAt(0).findViewById(R.id.imageView1).getVisibility() == View.VISIBLE
				&& lv.getChildAt(1).findViewById(R.id.imageView1).getVisibility() == View.VISIBLE);
		return lv;
	}

	static View hucre(ListView lv, String isim) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (((TextView) lv.getChildAt(i).findViewById(R.id.textView1)).getText().toString().equals(isim))
				return lv.getChildAt(i);
		throw new AssertionError(isim);
	}

	@Test
	public void downloadShelvesAndOpensTheBook() throws Exception {
		KutuphaneActivity a = Robolectric.buildActivity(KutuphaneActivity.class, new Intent()).setup().get();
		ListView lv = dialogAc(a);
		View h = hucre(lv, "Hatim Rehberi");
		assertEquals("1 KB", ((TextView) h.findViewById(R.id.textView3)).getText().toString());
		assertEquals(View.VISIBLE, h.findViewById(R.id.imageView1).getVisibility());
		Button b = h.findViewById(R.id.button1);
		assertEquals("INDIR", b.getText().toString());
		b.performClick();
		// The row is looked up again on every poll rather than reusing h, so the check follows
		// whatever view the list currently shows for that book.
		bekle(() -> ((Button) hucre(lv, "Hatim Rehberi").findViewById(R.id.button1)).getText().toString().equals("YUKLU"));
		SharedPreferences p = a.getSharedPreferences("KITAP", 0);
		// One finished download is recorded as book 0 under the KITAP preferences, with kitap0ikon
		// naming an icon file that exists.
		assertEquals(1, p.getInt("kitapsayisi", 0));
		assertTrue(new File(p.getString("kitap0ikon", "")).isFile());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnkitapdowntamam).performClick();

		List<View> l = KitapLibraryTest.kitaplar(a);
		// The nine built-in books come first, so the downloaded one is the tenth view, index 9.
		assertEquals(10, l.size());
		View kitap = l.get(9);
		assertEquals("Hatim Rehberi", KitapLibraryTest.adi(kitap));
		kitap.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		String url = KitapLibraryTest.oku(i);
		assertTrue(url, new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8").contains("<h1>Hatim Rehberi</h1>"));

		// the button opens the dialog again, where the shelved book is marked as loaded
		ListView lv2 = dialogAc(a);
		assertEquals("YUKLU", ((Button) hucre(lv2, "Hatim Rehberi").findViewById(R.id.button1)).getText().toString());
		assertEquals("INDIR", ((Button) hucre(lv2, "Vakitler Nasıl Hesaplanır").findViewById(R.id.button1)).getText().toString());
	}

	@Test
	public void aFailedDownloadLeavesNothingAndCanBeRetried() throws Exception {
		// a folder where the downloaded zip is written: the download fails
		File kitap = new File(Environment.getExternalStorageDirectory(), "data/data/com.draverio.ezanvaktiold/kitap");
		// mkdirs makes temp.zip a directory, so writing the zip there as a file fails.
		assertTrue(new File(kitap, "temp.zip").mkdirs());
		KutuphaneActivity a = Robolectric.buildActivity(KutuphaneActivity.class, new Intent()).setup().get();
		ListView lv = dialogAc(a);
		View h = hucre(lv, "Hatim Rehberi");
		KutuphaneActivity.RKitapItem k = (KutuphaneActivity.RKitapItem) lv.getItemAtPosition(lv.indexOfChild(h));
		h.findViewById(R.id.button1).performClick();
		bekle(() -> k.getDurum() == KutuphaneActivity.RKitapItem.DURUM_INMEMIS);
		// One more idle lets the UI update posted after the state change run before the button is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Button b = hucre(lv, "Hatim Rehberi").findViewById(R.id.button1);
		assertTrue(b.isEnabled() && b.getText().toString().equals("INDIR"));
		assertEquals(0, a.getSharedPreferences("KITAP", 0).getInt("kitapsayisi", 0));
		// Polled, since the partly unpacked hatim folder may be removed after the state has
		// already gone back.
		bekle(() -> !new File(kitap, "hatim").exists());
	}

	@Test
	public void iconsAreFetchedOffTheMainThread() throws Exception {
		Thread ana = Thread.currentThread();
		List<String> anada = new ArrayList<String>();
		// sees every HTTP request this JVM makes, on the thread that makes it
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String yontem, Map<String, List<String>> basliklar) {
				if (Thread.currentThread() == ana)
					anada.add(uri.toString());
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection c) {
				return null;
			}
		});
		try {
			dialogAc(Robolectric.buildActivity(KutuphaneActivity.class, new Intent()).setup().get());
		} finally {
			ResponseCache.setDefault(null);
		}
		// An empty list means neither the manifest nor any icon was fetched on the main thread.
		assertEquals(new ArrayList<String>(), anada);
	}

	@Test
	public void twoDownloadsStartedTogetherBothReachTheShelf() throws Exception {
		KutuphaneActivity a = Robolectric.buildActivity(KutuphaneActivity.class, new Intent()).setup().get();
		ListView lv = dialogAc(a);
		// each download, once its zip is written, waits up to a second for the other's to be written too
		CountDownLatch yazildi = new CountDownLatch(2);
		PrintStream eski = ShadowLog.stream;
		// Log lines pass through this stream. Each line containing /zif: counts the latch down and
		// then waits, so the first download to log it stalls until the second does or a second
		// passes.
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String s) {
				if (s.contains("/zif:")) {
					yazildi.countDown();
					try {
						yazildi.await(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		try {
			hucre(lv, "Hatim Rehberi").findViewById(R.id.button1).performClick();
			hucre(lv, "Vakitler Nasıl Hesaplanır").findViewById(R.id.button1).performClick();
			bekle(() -> ((Button) hucre(lv, "Hatim Rehberi").findViewById(R.id.button1)).getText().toString().equals("YUKLU")
					&& ((Button) hucre(lv, "Vakitler Nasıl Hesaplanır").findViewById(R.id.button1)).getText().toString().equals("YUKLU"));
		} finally {
			ShadowLog.stream = eski;
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btnkitapdowntamam).performClick();
		List<View> l = KitapLibraryTest.kitaplar(a);
		TreeSet<String> adlar = new TreeSet<String>();
		// Only the books after the nine built-ins are collected, into a sorted set, so the order
		// in which the downloads finished does not matter.
		for (View k : l.subList(9, l.size()))
			adlar.add(KitapLibraryTest.adi(k));
		assertEquals("[Hatim Rehberi, Vakitler Nasıl Hesaplanır]", adlar.toString());
	}
}
