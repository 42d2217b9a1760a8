/*
 * Runs TestActivity's Quran data check and asserts fixed values of the resource arrays that the
 * index and reader tests depend on.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;

import android.content.res.Resources;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 35, the Quran data check, and the facts the built arrays must hold. */
@RunWith(RobolectricTestRunner.class)
public class KuranDataTest {
	@Test
	public void dataCheckRunsToTheEndWithoutMismatch() {
		Host.prepare();
		// The report file is deleted first, so its existence proves the check wrote it during this
		// run, and zero length means no mismatch was written.
		File f = new File("/mnt/sdcard/farklar.txt");
		f.getParentFile().mkdirs();
		f.delete();
		Robolectric.buildActivity(TestActivity.class).setup();
		assertTrue(f.exists());
		assertEquals(0, f.length());
	}

	@Test
	public void arraysHoldTheMushafFacts() {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		int[] sayilar = r.getIntArray(R.array.ayetsayilari);
		assertEquals(114, sayilar.length);
		assertEquals(6236, Arrays.stream(sayilar).sum());
		assertEquals(286, sayilar[1]);
		// Verse ids are sura × 1000 + verse, as the reader's label shows for 108002 (Kevser
		// Verse:2). Page 0 holds 1001 to 1007, and the last page, index 603, runs from 112001 to
		// 114006.
		assertEquals("[1001, 1002, 1003, 1004, 1005, 1006, 1007]", Arrays.toString(r.getStringArray(R.array.sayfa0)));
		String[] son = r.getStringArray(R.array.sayfa603);
		assertEquals("112001 114006", son[0] + " " + son[son.length - 1]);
		assertEquals("[3, 41, 2, 255]", Arrays.toString(r.getIntArray(R.array.a2255)));
		assertEquals("[30, 603, 114, 6]", Arrays.toString(r.getIntArray(R.array.a114006)));
		// A cüz that begins inside a page (4 at 3:93) takes the whole page: 3:92 counts to it.
		assertEquals("[4, 61, 3, 92]", Arrays.toString(r.getIntArray(R.array.a3092)));
		String[] cuz4 = r.getStringArray(R.array.cuz4), cuz30 = r.getStringArray(R.array.cuz30);
		assertEquals("62 81 582 604", cuz4[0] + " " + cuz4[cuz4.length - 1] + " " + cuz30[0] + " " + cuz30[cuz30.length - 1]);
	}
}
