/*
 * Checks the library screen's nine built-in books by clicking each and reading the intent it
 * starts, then checks the HTML reader and a saved book whose file is missing. The static helpers
 * kitaplar, adi and oku are also used by KitapDownloadTest to walk the shelves, read titles and
 * find the URL the reader loads.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 23 and 25: the library's shelves, what each book opens, and the HTML reader on an asset page. */
@RunWith(RobolectricTestRunner.class)
public class KitapLibraryTest {
	@Before
	public void setUp() {
		Host.prepare();
	}

	/**
	 * Flattens the shelves: each ViewGroup child of kutuphaneLayout is a shelf whose children are
	 * book views, collected shelf by shelf in order; other children are skipped.
	 */
	static List<View> kitaplar(KutuphaneActivity a) {
		List<View> l = new ArrayList<>();
		ViewGroup rafs = a.findViewById(R.id.kutuphaneLayout);
		for (int r = 0; r < rafs.getChildCount(); r++)
			if (rafs.getChildAt(r) instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) rafs.getChildAt(r)).getChildCount(); i++)
					l.add(((ViewGroup) rafs.getChildAt(r)).getChildAt(i));
		return l;
	}

	/**
	 * A book view's title is its first child, a TextView.
	 */
	static String adi(View kitap) {
		return ((TextView) ((ViewGroup) kitap).getChildAt(0)).getText().toString();
	}

	/** The URL the reader started with this intent loads into its WebView. */
	static String oku(Intent i) {
		// The reader's WebView is the first child of the content root, and its shadow keeps the
		// last URL loaded.
		HtmlKitapOkuyanActivity r = Robolectric.buildActivity(HtmlKitapOkuyanActivity.class, i).setup().get();
		return shadowOf((WebView) ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void eachShelvedBookOpensItsReader() throws Exception {
		KutuphaneActivity a = Robolectric.buildActivity(KutuphaneActivity.class, new Intent()).setup().get();
		String[] beklenen = { "Kuran-ı Kerim MushafActivity", "Kütübü Sitte kitaplar/kutubusitte/index.html",
				"Cevşeni Kebir kitaplar/cevsen/cevsen.html", "Cevşen (Türkçe) kitaplar/cevsenmealtr.htm", "Tesbihat TesbihatActivity",
				"Aşr-ı Şerifler AsirActivity", "Namaz Duaları kitaplar/namazsuredua.html", "Hatim Duasi kitaplar/dua/hatim.html",
				"Amel Defteri AmelDefteriActivity" };
		List<View> l = kitaplar(a);
		assertEquals(beklenen.length, l.size());
		for (int k = 0; k < l.size(); k++) {
			l.get(k).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			String path = i.getStringExtra("path");
			// Books without a path extra open their own activity, compared by class name without
			// the package. The others open the HTML reader with an /android_asset/ path, whose
			// asset must hold a title and an h1.
			if (path == null) {
				assertEquals(beklenen[k], adi(l.get(k)) + " " + i.getComponent().getClassName().replace("com.draverio.ezanvaktiold.", ""));
				continue;
			}
			assertEquals(HtmlKitapOkuyanActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(beklenen[k], adi(l.get(k)) + " " + path.replace("/android_asset/", ""));
			try (InputStream in = a.getAssets().open(path.replace("/android_asset/", ""))) {
				assertTrue(path, IOUtils.toString(in, "UTF-8").matches("(?s).*<title>[^<]+</title>.*<h1>[^<]+</h1>.*"));
			}
		}
	}

	@Test
	public void readerLoadsTheAssetPage() {
		Intent i = new Intent().putExtra("path", "/android_asset/kitaplar/cevsen/cevsen.html");
		assertEquals("file:///android_asset/kitaplar/cevsen/cevsen.html", oku(i));
	}

	@Test
	public void aShelvedBookWhoseFileIsGoneStaysOff() {
		// A saved book whose index.html path does not exist is left off the shelves, so only the
		// nine built-ins show.
		RuntimeEnvironment.getApplication().getSharedPreferences("KITAP", 0).edit().putInt("kitapsayisi", 1)
				.putString("kitap0adi", "Silinmiş").putString("kitap0yolu", "/yok/index.html").commit();
		KutuphaneActivity a = Robolectric.buildActivity(KutuphaneActivity.class, new Intent()).setup().get();
		assertEquals(9, kitaplar(a).size());
	}
}
