/*
 * Exercises DuaKardesligiActivity and the message screen that leads to it, using HatimOnlineTest's
 * static helpers to wait, find views, read rows and read toasts. Most checks wait with until,
 * because the lists fill after an asynchronous load. Expected counts and texts are fixed by the
 * requests the service returns: five pending, an announcement row first and a request with "37/
 * 100".
 */
package com.draverio.ezanvaktiold;

import static com.draverio.ezanvaktiold.HatimOnlineTest.enter;
import static com.draverio.ezanvaktiold.HatimOnlineTest.find;
import static com.draverio.ezanvaktiold.HatimOnlineTest.row;
import static com.draverio.ezanvaktiold.HatimOnlineTest.toast;
import static com.draverio.ezanvaktiold.HatimOnlineTest.txt;
import static com.draverio.ezanvaktiold.HatimOnlineTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 34, the dua brotherhood screen, against the stand-in dua service. */
@RunWith(RobolectricTestRunner.class)
public class HatimDuaKardesligiTest {
	@Before
	public void setUp() {
		Host.prepare();
	}

	/**
	 * A non-empty adapter is not enough, because it can hold a plain string such as "wait" while
	 * loading; the first item must be a DuaIstegi.
	 */
	private static ListView pending(DuaKardesligiActivity d) throws InterruptedException {
		ListView lv = d.findViewById(R.id.duaListView);
		until(() -> lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) instanceof DuaIstegi);
		return lv;
	}

	@Test
	public void job34_pendingRequestsOpenedFromTheDailyMessage() throws Exception {
		// The identifier is set before the screen is built, so its setup sees it.
		RuntimeEnvironment.getApplication().getSharedPreferences("AYARLAR", 0).edit().putString("hatimidentifier", "dua34@mail.example").commit();
		MessengerActivity m = Robolectric.buildActivity(MessengerActivity.class).setup().get();
		View root = m.getWindow().getDecorView();
		// The message and its button appear only after loading, so the test waits for the button
		// with the localized text. The pending line must be messenger_bekleyen formatted with 5.
		until(() -> find(root, Button.class, m.getString(R.string.messenger_goster)) != null);
		assertNotNull(find(root, TextView.class, m.getString(R.string.messenger_bekleyen, 5)));
		find(root, Button.class, m.getString(R.string.messenger_goster)).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(DuaKardesligiActivity.class.getName(), i.getComponent().getClassName());

		// The started intent is reused, so the list screen gets the same extras the message screen
		// put in it.
		ListView lv = pending(Robolectric.buildActivity(DuaKardesligiActivity.class, i).setup().get());
		assertEquals(5, lv.getAdapter().getCount());
		View r = row(lv, 0);
		ViewGroup l1 = r.findViewById(R.id.linearLayout1);
		// Row 0 is the announcement: its linearLayout1 holds a single text child, and its ratio
		// shows "0".
		assertEquals(1, l1.getChildCount());
		assertEquals("Dua kardeşliğine hoş geldiniz", ((TextView) l1.getChildAt(0)).getText().toString());
		assertEquals("0", txt(r, R.id.oranView1));
		r = row(lv, 1);
		assertEquals("Annemin sağlığı için dua bekliyorum", txt(r, R.id.aciklamaView2));
		assertEquals("02.03.2024", txt(r, R.id.textView5));
		assertEquals("37/ 100", txt(r, R.id.oranView1));
		// Row 2 also has a single child in linearLayout1.
		assertEquals(1, ((ViewGroup) row(lv, 2).findViewById(R.id.linearLayout1)).getChildCount());
	}

	@Test
	public void aRecycledAnnouncementRowShowsTheRequest() throws Exception {
		ListView lv = pending(Robolectric.buildActivity(DuaKardesligiActivity.class).setup().get());
		// Calls the adapter directly: the announcement view built for position 0 is passed as the
		// recycled view for position 1. The request row must then show its own description and
		// ratio, not the announcement's.
		View duyuru = lv.getAdapter().getView(0, null, lv);
		View r = lv.getAdapter().getView(1, duyuru, lv);
		assertEquals("Annemin sağlığı için dua bekliyorum", txt(r, R.id.aciklamaView2));
		assertEquals("37/ 100", txt(r, R.id.oranView1));
	}

	@Test
	public void tabsAndIdentifierDialog() throws Exception {
		// An empty identifier makes the "my requests" tab show only the "wait" item checked below.
		RuntimeEnvironment.getApplication().getSharedPreferences("AYARLAR", 0).edit().putString("hatimidentifier", "").commit();
		DuaKardesligiActivity d = Robolectric.buildActivity(DuaKardesligiActivity.class).setup().get();
		ListView lv = pending(d);
		d.findViewById(R.id.btnIsteklerim).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("wait", lv.getAdapter().getItem(0));
		d.findViewById(R.id.btnDBekleyenler).performClick();
		// Going back to the pending tab reloads the five requests.
		assertEquals(5, pending(d).getAdapter().getCount());

		d.findViewById(R.id.txtNedir).performClick();
		Dialog g = ShadowDialog.getLatestDialog();
		// The identifier dialog rejects this value with the gecerlimailgir toast and stays open; a
		// valid value closes it and is saved under "hatimidentifier".
		enter(g, "dua@eksik");
		assertEquals(d.getString(R.string.gecerlimailgir), toast());
		assertTrue(g.isShowing());
		enter(g, "dua34@mail.example");
		assertFalse(g.isShowing());
		assertEquals("dua34@mail.example", d.getSharedPreferences("AYARLAR", 0).getString("hatimidentifier", ""));
	}
}
