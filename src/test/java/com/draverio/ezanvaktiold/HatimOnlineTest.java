/*
 * Drives HatimActivity through the online hatim flows. These cover setting an identifier, starting
 * open and password hatims, and taking page, cüz, sure, ayet and Cevşen parts. They also cover
 * opening the matching reader, finishing a part and giving it back. Tests set up and check server
 * state with direct HatimHelper calls, while UI taps are answered asynchronously, so nearly every
 * check after a tap waits with until. The static helpers here are also imported by the other hatim
 * tests. The fields a, ctl and shown are set by open and hatim and live for one test.
 */
package com.draverio.ezanvaktiold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draverio.ezanvaktiold.hatim.HatimActivity;
import com.draverio.ezanvaktiold.hatim.HatimGorevItem;
import com.draverio.ezanvaktiold.hatim.HatimHelper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 32, the online hatim screen, against the stand-in hatim service. */
@RunWith(RobolectricTestRunner.class)
public class HatimOnlineTest {
	/**
	 * Set by open; the activity under test.
	 */
	private HatimActivity a;
	/**
	 * Kept so a test can drive the lifecycle, for example pause, stop and destroy.
	 */
	private ActivityController<HatimActivity> ctl;
	/**
	 * The hatim whose row hatim() last returned; tests read its id for server checks.
	 */
	private HatimHelper.Hatim shown;

	@Before
	public void setUp() {
		Host.prepare();
	}

	/**
	 * Polls up to 1000 times, idling the main looper and then sleeping 20 ms, so results posted by
	 * background threads get run. That is about 20 s of sleep (1000 × 20 ms) before it fails with
	 * "timed out".
	 */
	static void until(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static String toast() {
		// String.valueOf turns a null (no toast since the last reset) into "null", so assertions
		// compare strings instead of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Linear search by hatim number as a string; it returns the first match, or null when none
	 * matches.
	 */
	static HatimHelper.Hatim byNo(List<HatimHelper.Hatim> l, String no) {
		for (HatimHelper.Hatim h : l)
			if (h.getNo().equals(no))
				return h;
		return null;
	}

	/** Types into the identifier dialog and taps its button. */
	static void enter(Dialog d, String mail) {
		((EditText) d.findViewById(R.id.editText1)).setText(mail);
		d.findViewById(R.id.button1).performClick();
	}

	static String txt(View r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first and pre-order: the view itself is checked before its children, and the first
	 * match wins. With text null, any view of type c matches. With text given, the view is cast to
	 * TextView, so c must be TextView or a subclass such as Button or EditText.
	 */
	static <T extends View> T find(View v, Class<T> c, String text) {
		if (c.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text)))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c, text);
			if (t != null)
				return t;
		}
		return null;
	}

	private void open(String mail) {
		// commit makes the identifier visible to the activity's setup; an empty string means no
		// identifier.
		RuntimeEnvironment.getApplication().getSharedPreferences("AYARLAR", 0).edit().putString("hatimidentifier", mail).commit();
		a = (ctl = Robolectric.buildActivity(HatimActivity.class).setup()).get();
	}

	/**
	 * ListView only holds views for visible rows, so setSelection scrolls p into view, and idling
	 * lets layout run. The child index is then p minus the first visible position, for example p 5
	 * with first visible 3 gives child 2.
	 */
	static View row(ListView l, int p) {
		l.setSelection(p);
		shadowOf(Looper.getMainLooper()).idle();
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	/** Row of hatim no in the shown list (Kur'an or Cevşen tab). */
	private View hatim(int no) throws InterruptedException {
		ListView lv = a.findViewById(R.id.hatimListView);
		// Waits until the adapter holds Hatim items rather than a loading placeholder, then scans
		// for the row whose number is no. The row's label must read the number with a dot, for
		// example "7." for 7.
		until(() -> lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) instanceof HatimHelper.Hatim);
		int p = 0;
		while (!((HatimHelper.Hatim) lv.getAdapter().getItem(p)).getNo().equals("" + no))
			p++;
		shown = (HatimHelper.Hatim) lv.getAdapter().getItem(p);
		View r = row(lv, p);
		assertEquals(no + ".", txt(r, R.id.textView3));
		return r;
	}

	/** In the open part dialog, waits for its list and taps the parts called names one after another; true when each check mark shows. */
	private boolean take(String... names) throws InterruptedException {
		// Finds every position and captures its row first, then taps them all back to back with no
		// wait, so quick successive taps are tested. Afterwards it waits, row by row, for the
		// check image to become visible. A row whose image is not checkbox_on_background, such as
		// a part someone else holds, makes the result false. The one-element array lets the lambda
		// hand the image out.
		ListView l = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		until(() -> l.getAdapter().getCount() > 0 && l.getAdapter().getItem(0) instanceof HatimGorevItem);
		int[] p = new int[names.length];
		View[] r = new View[names.length];
		for (int n = 0; n < names.length; n++) {
			while (!((HatimGorevItem) l.getAdapter().getItem(p[n])).getName().equals(names[n]))
				p[n]++;
			r[n] = row(l, p[n]);
		}
		for (int n = 0; n < names.length; n++)
			l.performItemClick(r[n], p[n], p[n]);
		boolean all = true;
		for (int q : p) {
			ImageView[] iv = new ImageView[1];
			until(() -> (iv[0] = row(l, q).findViewById(R.id.htmimageview)).getVisibility() == View.VISIBLE);
			all &= shadowOf(iv[0].getDrawable()).getCreatedFromResId() == android.R.drawable.checkbox_on_background;
		}
		return all;
	}

	/** Starts an open hatim for mail, opens the screen as mail and that hatim's cüz dialog. */
	private HatimHelper openCuzDialogOfNewHatim(String mail) throws Exception {
		// Starts the hatim through a fresh HatimHelper, opens the screen as the same identifier,
		// and taps the row's button and then the dialog's cüz choice. The helper is returned for
		// later server checks, and shown is set by hatim().
		HatimHelper hh = new HatimHelper();
		int no = hh.hatimBaslat(mail, "");
		open(mail);
		hatim(no).findViewById(R.id.button1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textCuz).performClick();
		return hh;
	}

	/** The start dialog of the screen: password null for an open hatim; returns the toast. */
	private String start(String password) throws InterruptedException {
		// toggleButton1 switches the start dialog to password mode before the password is typed.
		a.findViewById(R.id.btnYeniHatim).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		if (password != null) {
			d.findViewById(R.id.toggleButton1).performClick();
			((EditText) d.findViewById(R.id.editText1)).setText(password);
		}
		// Reset before tapping, so the wait below ends on this start's toast and not on an older
		// one.
		ShadowToast.reset();
		d.findViewById(R.id.btnBaslat).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return toast();
	}

	private ListView myParts() throws InterruptedException {
		ListView lv = a.findViewById(R.id.hatimListView);
		// Ends when the list is empty or its first item is a HatimGorevi, since a user can hold no
		// parts.
		until(() -> lv.getAdapter().getCount() == 0 || lv.getAdapter().getItem(0) instanceof HatimHelper.HatimGorevi);
		return lv;
	}

	@Test
	public void job32_identifierThenStartTakeAPageReadAndDone() throws Exception {
		open("");
		a.findViewById(R.id.txtNedir).performClick();
		enter(ShadowDialog.getLatestDialog(), "okur32@mail.example");
		assertEquals("okur32@mail.example", a.getSharedPreferences("AYARLAR", 0).getString("hatimidentifier", ""));
		String t = start(null);
		assertTrue(t, t.endsWith(" Numaralı Hatim Başladı!"));
		// The toast starts with the hatim number, so "12 Numaralı Hatim Başladı!" yields 12.
		int no = Integer.parseInt(t.split(" ")[0]);

		a.findViewById(R.id.btnHatimler).performClick();
		View r = hatim(no);
		assertEquals(View.GONE, r.findViewById(R.id.kilit).getVisibility());
		r.findViewById(R.id.button1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textsayfa).performClick();
		// Page 604 is the last page, and the same value as the 604 in the ratio check below.
		assertTrue(take("Sayfa604"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

		ListView lv = myParts();
		assertEquals(1, lv.getAdapter().getCount());
		View g = row(lv, 0);
		assertEquals("604. Sayfa", txt(g, R.id.textView1));
		g.findViewById(R.id.button1).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(KuranOkuyanActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("MOD", -1));
		// The reader gets its ayet list through the "tempayet" preferences rather than the intent:
		// a count under "sayi" and entries "ayet0", "ayet1" and so on.
		SharedPreferences temp = a.getSharedPreferences("tempayet", 0);
		assertEquals(15, temp.getInt("sayi", 0));
		assertEquals("112001", temp.getString("ayet0", ""));

		g.findViewById(R.id.button2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> lv.getAdapter().getCount() == 0);
		// One of 604 pages read gives about 0.001656, checked to within 0.0001.
		assertEquals(1.0 / 604, byNo(new HatimHelper().hatimlerListesi(), "" + no).getOkunmaOrani(), 0.0001);
	}

	@Test
	public void identifierAndPasswordRules() throws Exception {
		int open = new HatimHelper().hatimBaslat("acan32@mail.example", "");
		open("");
		hatim(open).findViewById(R.id.button1).performClick();
		// Tapping a hatim with no identifier shows mailyok and opens the identifier dialog; a
		// rejected value leaves the preference empty.
		assertEquals(a.getString(R.string.mailyok), toast());
		Dialog d = ShadowDialog.getLatestDialog();
		enter(d, "adres@yok");
		assertEquals(a.getString(R.string.gecerlimailgir), toast());
		assertEquals("", a.getSharedPreferences("AYARLAR", 0).getString("hatimidentifier", ""));
		enter(d, "grup32@mail.example");

		// Three characters are under the four-character minimum, so start is refused and the
		// button stays usable. The dialog is dismissed because start() opens a new one. "gizli"
		// has five characters and is accepted.
		assertEquals("Şifre en az 4 hane olmalıdır!", start("abc"));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnBaslat).isEnabled());
		ShadowDialog.getLatestDialog().dismiss();
		int no = Integer.parseInt(start("gizli").split(" ")[0]);
		a.findViewById(R.id.btnHatimler).performClick();
		View r = hatim(no);
		assertEquals(View.VISIBLE, r.findViewById(R.id.kilit).getVisibility());
		r.findViewById(R.id.button1).performClick();
		// The password prompt's field and OK button are located by type and text; a wrong password
		// shows "Sifre Hatalı", and the right one opens the part-type dialog.
		View s = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		find(s, EditText.class, null).setText("yanlis");
		find(s, TextView.class, a.getString(R.string.tamam)).performClick();
		assertEquals("Sifre Hatalı", toast());
		find(s, EditText.class, null).setText("gizli");
		find(s, TextView.class, a.getString(R.string.tamam)).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textCuz));
	}

	@Test
	public void eachPartTypeIsNamedAndOpensItsReader() throws Exception {
		HatimHelper hh = new HatimHelper();
		int kuran = hh.hatimBaslat("tur32@mail.example", ""), cevsen = hh.cevsenBaslat("tur32@mail.example", "");
		open("tur32@mail.example");
		String[] sure = a.getResources().getStringArray(R.array.sureler);
		hatim(kuran).findViewById(R.id.button1).performClick();
		// Each pair holds a part-type view id name in the dialog and the part name to take. The
		// sure and ayet names are built from the same string resources the screen uses.
		String[][] parts = { { "textCuz", "Cuz30" }, { "textsure", sure[113] + " " + a.getString(R.string.suresi) },
				{ "textayet", sure[1] + " 255." + a.getString(R.string.lblayet) } };
		for (String[] p : parts) {
			// getIdentifier turns the id name into the resource id.
			ShadowDialog.getLatestDialog().findViewById(a.getResources().getIdentifier(p[0], "id", a.getPackageName())).performClick();
			assertTrue(p[1], take(p[1]));
			ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		}
		ShadowDialog.getLatestDialog().dismiss();
		a.findViewById(R.id.btnCevsen).performClick();
		hatim(cevsen).findViewById(R.id.button1).performClick();
		assertTrue(take("Bab5"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

		ListView lv = myParts();
		assertEquals(4, lv.getAdapter().getCount());
		String k = kuran + ". Hatim", q = "KuranOkuyanActivity";
		// Expected rows, in the order the parts were taken: the hatim label, the part label, the
		// reader class, MOD (-1 when absent), and one key=value check. An "ayet0" key is read from
		// the "tempayet" preferences, while any other key is read from the intent extras.
		String[][] rows = { { k, "30. Cuz", q, "2", "ayet0=78001" }, { k, parts[1][1], q, "0", "SURENO=113" }, { k, parts[2][1], q, "3", "ayet0=2255" },
				{ cevsen + ". Cevşen Hatimi", "5. Bab", "HtmlKitapOkuyanActivity", "-1", "path=/android_asset/kitaplar/cevsen/cevsen.html" } };
		for (int n = 0; n < 4; n++) {
			String[] w = rows[n];
			View g = row(lv, n);
			assertEquals(w[0], txt(g, R.id.textView2));
			assertEquals(w[1], txt(g, R.id.textView1));
			g.findViewById(R.id.button1).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals("com.draverio.ezanvaktiold." + w[2], i.getComponent().getClassName());
			assertEquals(Integer.parseInt(w[3]), i.getIntExtra("MOD", -1));
			String[] e = w[4].split("=");
			assertEquals(e[1], e[0].equals("ayet0") ? a.getSharedPreferences("tempayet", 0).getString(e[0], "") : "" + i.getExtras().get(e[0]));
		}
	}

	@Test
	public void pageAndCuzPartsOpenTheReaderAtTheirZeroBasedPlace() throws Exception {
		HatimHelper hh = new HatimHelper();
		// Takes page 10 and cüz 3 on the server before the screen opens, so both appear under my
		// parts.
		String mail = "yer32@mail.example", no = "" + hh.hatimBaslat(mail, ""), id = byNo(hh.hatimlerListesi(), no).getId();
		assertTrue(hh.hatimGorevAl(id, mail, "Sayfa", 10, null) && hh.hatimGorevAl(id, mail, "Cuz", 3, null));
		open(mail);
		// Called only to wait until the hatim list has loaded, before switching tabs.
		hatim(Integer.parseInt(no));
		a.findViewById(R.id.btnGorevlerim).performClick();
		ListView lv = myParts();
		int[] yer = { -1, -1 };
		for (int n = 0; n < 2; n++) {
			row(lv, n).findViewById(R.id.button1).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			// MOD 1 marks a page and MOD 2 a cüz, so MOD - 1 picks the slot. SURENO is the place
			// the reader opens at.
			yer[i.getIntExtra("MOD", 0) - 1] = i.getIntExtra("SURENO", -1);
		}
		assertArrayEquals(new int[] { 9, 2 }, yer); // page 10 and cüz 3, as Mushaf reads saved places
	}

	@Test
	public void backToTheScreenShowsTheKuranListWithItsStartButton() throws Exception {
		open("geri32@mail.example");
		a.findViewById(R.id.btnCevsen).performClick();
		a.findViewById(R.id.btnGorevlerim).performClick();
		ctl.pause().stop().restart().start().resume(); // a reader opened over it, then Back
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnYeniHatim).getVisibility());
		a.findViewById(R.id.btnYeniHatim).performClick();
		assertEquals("Kur'an Hatimi Başlat", txt(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textBaslik));
	}

	@Test
	public void leavingFromMyPartsEndsTheirRefresh() throws Exception {
		open("cik32@mail.example");
		a.findViewById(R.id.btnGorevlerim).performClick();
		myParts();
		// Reads the private handler by reflection; while my parts is shown, a message with what 1
		// is queued to refresh it, and destroying the activity must remove it.
		android.os.Handler h = org.robolectric.util.ReflectionHelpers.getField(a, "gorevRefreshHandler");
		assertTrue(h.hasMessages(1));
		ctl.pause().stop().destroy();
		assertFalse(h.hasMessages(1));
	}

	@Test
	public void startDialogClosesWithItsCloseButton() throws Exception {
		open("kapat32@mail.example");
		a.findViewById(R.id.btnYeniHatim).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button1).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void twoPartsTappedQuicklyAreEachTakenAndMarked() throws Exception {
		// The returned helper reads the server state of the hatim the dialog belongs to.
		HatimHelper hh = openCuzDialogOfNewHatim("iki32@mail.example");
		assertTrue(take("Cuz1", "Cuz2"));
		assertEquals(3, hh.hatimDurumu(shown.getId(), null, "Cuz")[0]); // 1 and 2 taken
	}

	@Test
	public void giveBackFreesThePartAndATakenPartIsMarked() throws Exception {
		HatimHelper hh = openCuzDialogOfNewHatim("iade32@mail.example");
		assertTrue(take("Cuz1"));
		String id = shown.getId();
		// Another identifier takes cüz 2 on the server, so tapping it on the screen cannot mark it
		// as this user's.
		assertTrue(hh.hatimGorevAl(id, "baska@mail.example", "Cuz", 2, null));
		assertFalse(take("Cuz2"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

		ListView lv = myParts();
		assertEquals(1, lv.getAdapter().getCount());
		// button3 gives the part back after the confirmation; the list then empties, and the
		// server state for cüz returns to its value with no parts taken.
		row(lv, 0).findViewById(R.id.button3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> lv.getAdapter().getCount() == 0);
		assertEquals(1, hh.hatimDurumu(id, null, "Cuz")[0]);
	}
}
