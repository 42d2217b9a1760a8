/*
 * Reads the saved identifier, counts its pending entries on a background thread, and passes the
 * count to a main-thread Handler as the message's what field. The Handler closes the activity when
 * the count is 0. Otherwise it builds the screen: the count text, a button into
 * DuaKardesligiActivity and a close button, in that order.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Daily message from VakitHelper's alarm: the number of pending dua requests for the saved
 * identifier, with a way into DuaKardesligiActivity. Closes quietly when there are none.
 */
public class MessengerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);
		final String kisiId = settings.getString("hatimidentifier", "");
		// An empty identifier, which is also the default when none was saved, ends the activity
		// before any thread starts.
		if (kisiId.equals("")) {
			finish();
			return;
		}
		new Thread() {
			public void run() {
				// The lookup runs off the main thread. Only the count crosses back, and all view
				// work waits for the Handler.
				int sayi = new DKHelper().bekleyenlerListesi(kisiId).size();
				handler.sendEmptyMessage(sayi);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			// The activity may have been closed while the thread ran, and building views then
			// would be wasted.
			if (isFinishing()) {
				return;
			}
			if (m.what == 0) {
				finish();
				return;
			}
			LinearLayout ll = new LinearLayout(MessengerActivity.this);
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(MessengerActivity.this);
			tv.setTextSize(20);
			tv.setText(getString(R.string.messenger_bekleyen, m.what));
			ll.addView(tv);
			// Child order matters: AlarmWidgetTest clicks child 1 of this layout to open
			// DuaKardesligiActivity.
			Button btnAc = new Button(MessengerActivity.this);
			btnAc.setText(R.string.messenger_goster);
			btnAc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(MessengerActivity.this, DuaKardesligiActivity.class));
					finish();
				}
			});
			ll.addView(btnAc);
			Button btnKapat = new Button(MessengerActivity.this);
			btnKapat.setText(R.string.messenger_kapat);
			btnKapat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			ll.addView(btnKapat);
			setContentView(ll);
		}
	};
}
