/*
 * Opens the Mushaf index's lists and the aşr-ı şerif buttons, then checks what each hands to the
 * Quran reader: the verse ids written to the tempayet preferences and the MOD and SURENO extras.
 * The first test also opens the reader on a sura, selects a verse and closes it. It then follows
 * the saved place this leaves back into the reader. Reader helpers come from KuranReaderTest.
 */
package com.draverio.ezanvaktiold;

import static com.draverio.ezanvaktiold.KuranReaderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 26 and 28: the Mushaf index (suras, cüz, pages, saved places) and the aşr-ı şerif groups, each opening the reader. */
@RunWith(RobolectricTestRunner.class)
public class KuranIndexTest {
	@Before
	public void hazirla() {
		Host.prepare();
	}

	/** The verses the reader is given, "first..last (count)", and the intent's MOD and SURENO. */
	static String acilan(android.app.Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(KuranOkuyanActivity.class.getName(), i.getComponent().getClassName());
		SharedPreferences t = a.getSharedPreferences("tempayet", 0);
		int n = t.getInt("sayi", 0);
		return t.getString("ayet0", "") + ".." + t.getString("ayet" + (n - 1), "") + " (" + n + ") MOD " + i.getIntExtra("MOD", -1) + " " + i.getIntExtra("SURENO", -1);
	}

	@Test
	public void indexListsOpenReaderAndSavedPlaceResumes() throws Exception {
		// Files for Kevser's three verses already exist, so opening it asks no download question.
		indirilmis("108", 3);
		MushafActivity m = Robolectric.buildActivity(MushafActivity.class).setup().get();
		ListView lv = m.findViewById(R.id.sureListesi);
		m.findViewById(R.id.btnCuz).performClick();
		// Cüz row 3 is the fourth cüz, which starts at 3:92 as KuranDataTest explains, giving 132
		// verses in mode 2; page row 0 gives 1001..1007 in mode 1.
		lv.performItemClick(null, 3, 0);
		assertEquals("3092..4023 (132) MOD 2 3", acilan(m));
		m.findViewById(R.id.btnSayfa).performClick();
		lv.performItemClick(null, 0, 0);
		assertEquals("1001..1007 (7) MOD 1 0", acilan(m));
		m.findViewById(R.id.btnSure).performClick();
		// Row 107 of the sura list opens Kevser, in mode 0.
		lv.performItemClick(null, 107, 0);
		Intent sure = shadowOf(m).getNextStartedActivity();
		assertEquals(0, sure.getIntExtra("MOD", -1));

		ActivityController<KuranOkuyanActivity> c = Robolectric.buildActivity(KuranOkuyanActivity.class, sure).setup();
		ListView ayetler = c.get().findViewById(R.id.listView1);
		bekle(() -> ayetler.getCount() == 3);
		// Selecting the second verse and then closing the reader leaves that verse as a saved
		// place.
		shadowOf(ayetler).performItemClick(1);
		c.pause().stop().destroy();

		m.findViewById(R.id.btnKalinan).performClick();
		// populateItems lays out the list's rows so getChildAt can find them without a layout
		// pass.
		shadowOf(lv).populateItems();
		TextView satir = lv.getChildAt(0).findViewById(R.id.text1);
		assertEquals("Kevser Verse:2", satir.getText().toString());
		satir.performClick();
		assertEquals("108002", m.getSharedPreferences("sonkalan", 0).getString("sonayet", ""));
		KuranOkuyanActivity a = Robolectric.buildActivity(KuranOkuyanActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		// The reader asks whether to resume in a plain dialog, not an AlertDialog, and its evet
		// button is found by its text.
		bekle(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
		Dialog d = ShadowDialog.getLatestDialog();
		tikla(d.getWindow().getDecorView(), a.getString(R.string.evet));
		assertTrue(etiket(a).contains("Sura:Kevser Verse:2 "));

		// The row's button1 removes the saved place from both the list and the kalinnayerler
		// count.
		lv.getChildAt(0).findViewById(R.id.button1).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, m.getSharedPreferences("kalinnayerler", 0).getInt("kalinanyersayisi", -1));
	}

	@Test
	public void asirGroupsOpenTheirVerses() throws Exception {
		AsirActivity s = Robolectric.buildActivity(AsirActivity.class).setup().get();
		int[] dugme = { R.id.asirAyetelKursi, R.id.asirAmenarrasulu, R.id.asirHasr, R.id.asirFetih, R.id.asirIsra, R.id.asirBakara183,
				R.id.asirAli190, R.id.asirHucurat };
		String[] beklenen = { "2255..2255 (1)", "2285..2286 (2)", "59020..59024 (5)", "48027..48029 (3)", "17001..17007 (7)", "2183..2186 (4)",
				"3190..3194 (5)", "49013..49018 (6)" };
		for (int i = 0; i < dugme.length; i++) {
			s.findViewById(dugme[i]).performClick();
			assertEquals(beklenen[i] + " MOD 2 -1", acilan(s));
		}

		// Removing the files for Fetih 27-29 makes the reader ask. Agreeing downloads them, and
		// the three verses then span two pages, Sheet 514 and 515.
		s.findViewById(R.id.asirFetih).performClick();
		sil("48027", "48028", "48029");
		KuranOkuyanActivity a = Robolectric.buildActivity(KuranOkuyanActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		soru().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		bekle(() -> ((ListView) a.findViewById(R.id.listView1)).getCount() == 2);
		assertEquals("Juz:26 Sheet:514 Sura:Fetih Verse:27 Page:1/2", etiket(a));
		a.findViewById(R.id.playerbtnsonraki).performClick();
		assertTrue(etiket(a).endsWith("Sheet:515 Sura:Fetih Verse:29 Page:2/2"));
	}
}
