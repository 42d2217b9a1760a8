/*
 * Tests YeniHatimBaslatActivity opened directly with the "isCevsen" and "identifier" extras. It
 * checks the title for each kind, the password toggle, and the four-character password minimum. A
 * successful start must finish the activity and be recorded on the server with its identifier and
 * password. A fourth Cevşen start for one identifier and a start with an empty identifier must
 * both be refused. After any refusal the activity stays open with Başlat enabled.
 */
package com.draverio.ezanvaktiold;

import static com.draverio.ezanvaktiold.HatimOnlineTest.toast;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draverio.ezanvaktiold.hatim.HatimHelper;
import com.draverio.ezanvaktiold.hatim.YeniHatimBaslatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 33, the new hatim screen, against the stand-in hatim service. */
@RunWith(RobolectricTestRunner.class)
public class HatimYeniBaslatTest {
	@Before
	public void setUp() {
		Host.prepare();
	}

	private static Activity open(boolean cevsen, String identifier) {
		// An explicit intent carrying only the two extras the screen reads.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), YeniHatimBaslatActivity.class).putExtra("isCevsen", cevsen).putExtra("identifier", identifier);
		return Robolectric.buildActivity(YeniHatimBaslatActivity.class, i).setup().get();
	}

	private static String title(Activity y) {
		return ((TextView) y.findViewById(R.id.textBaslik)).getText().toString();
	}

	@Test
	public void job33_startsAHatimWithAPassword() {
		Activity y = open(false, "yeni33@mail.example");
		assertEquals("Kur'an Hatimi Başlat", title(y));
		// The password layout is hidden until the toggle is tapped.
		assertEquals(View.GONE, y.findViewById(R.id.sifreLayout).getVisibility());
		y.findViewById(R.id.toggleButton1).performClick();
		assertEquals(View.VISIBLE, y.findViewById(R.id.sifreLayout).getVisibility());
		((EditText) y.findViewById(R.id.editText1)).setText("abc");
		y.findViewById(R.id.btnBaslat).performClick();
		assertEquals("Şifre en az 4 hane olmalıdır!", toast());
		assertTrue(y.findViewById(R.id.btnBaslat).isEnabled());
		assertFalse(y.isFinishing());

		((EditText) y.findViewById(R.id.editText1)).setText("abcd");
		y.findViewById(R.id.btnBaslat).performClick();
		assertTrue(toast(), toast().endsWith(" Numaralı Hatim Başladı!"));
		assertTrue(y.isFinishing());
		// The number is the first word of the toast. Looking it up through HatimHelper shows the
		// stored identifier and the password, which getOturum returns.
		HatimHelper.Hatim h = HatimOnlineTest.byNo(new HatimHelper().hatimlerListesi(), toast().split(" ")[0]);
		assertEquals("yeni33@mail.example", h.getIdentifier());
		assertEquals("abcd", h.getOturum());
	}

	@Test
	public void cevsenStartAtTheLimitAndWithoutIdentifierIsRefused() {
		HatimHelper hh = new HatimHelper();
		// Three Cevşen starts for one identifier all return positive numbers; the fourth, from the
		// screen, is refused below.
		for (int i = 0; i < 3; i++)
			assertTrue(hh.cevsenBaslat("cok33@mail.example", "") > 0);
		Activity y = open(true, "cok33@mail.example");
		assertEquals("Cevşen Hatimi Başlat", title(y));
		y.findViewById(R.id.btnBaslat).performClick();
		assertEquals("Maksimum hatim sayısına ulaşıldığı için başlatılamadı", toast());
		assertFalse(y.isFinishing());
		assertTrue(y.findViewById(R.id.btnBaslat).isEnabled()); // ready for another try
		assertEquals("Başlat", ((TextView) y.findViewById(R.id.btnBaslat)).getText().toString());

		// An empty identifier is refused with hatimbaslamadi, and the screen stays open.
		y = open(false, "");
		y.findViewById(R.id.btnBaslat).performClick();
		assertEquals(y.getString(R.string.hatimbaslamadi), toast());
		assertFalse(y.isFinishing());
		assertTrue(y.findViewById(R.id.btnBaslat).isEnabled());
	}
}
