/*
 * Shows a list of saved entries that the user can tick off, or add to and delete from in edit
 * mode. onCreate loads the entries from the AMELDEFTERI preferences into sorular, and the adapter,
 * the row tap listener and the delete listener all share that list. The OK button stores a ticked
 * percentage when at least one entry is ticked, writes the texts back and closes the screen.
 * Starting it with the extra olay=soru hides the edit toggle. onPause schedules a reminder alarm
 * that opens AmelUyariActivity.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AmelSoruEditActivity extends Activity {
	/**
	 * Edit mode shows a delete icon on each row and the add button, and stops taps from toggling
	 * ticks; it starts false and only the duzenle button flips it.
	 */
	private boolean isEditMode = false;
	/**
	 * Set when the screen is started with olay=soru; in this code it is read only once in
	 * onCreate, to hide the edit toggle.
	 */
	private boolean isOnayMode = false;
	private ImageView ekle;
	private ListView lv;
	private SorularAdapter adapter;
	private ParseUtil pu = new ParseUtil();
	/**
	 * The list backing the adapter; sorulariYukle replaces this reference, so it must run before
	 * the adapter is built, or the adapter would wrap the old empty list.
	 */
	private ArrayList<AmelSoru> sorular = new ArrayList<AmelSoru>();
	private SharedPreferences settings;
	private View.OnClickListener silListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v != null) {
				// getView stores the row index as the icon's tag, and notifyDataSetChanged below
				// redraws the rows so the later indexes stay current after a removal.
				int position = Integer.parseInt(v.getTag().toString());
				sorular.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
	};
	private OnItemClickListener secListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ticks toggle only outside edit mode, so taps while editing change nothing.
			if (!isEditMode) {
				if (sorular.get(position).isChecked()) {
					sorular.get(position).setChecked(false);
				} else {
					sorular.get(position).setChecked(true);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.amel_defteri_sorular__edit_dialog);

		settings = getSharedPreferences("AMELDEFTERI", MODE_PRIVATE);

		ekle = (ImageView) findViewById(R.id.ekleButton);
		// isEditMode is still false at this point, so the add button always starts hidden.
		if (!isEditMode) {
			ekle.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		// AmelUyariActivity passes olay=soru; in that case the screen opens for ticking only.
		if (intent.hasExtra("olay")) {
			if (intent.getExtras().getString("olay").equals("soru")) {
				isOnayMode = true;
			}
		}

		Button tamam = (Button) findViewById(R.id.button2);
		// Runs before the adapter is created below, because it replaces the list that the adapter
		// wraps.
		sorulariYukle();
		tamam.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The percentage is worked out from the ticks before the texts are saved; the tick
				// states themselves are not stored.
				durumVarsaKaydet();
				sorulariKaydet();
				finish();
			}
		});

		Button duzenle = (Button) findViewById(R.id.button1);
		if (isOnayMode) {
			duzenle.setVisibility(View.GONE);
		}
		duzenle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The two branches mirror each other: they flip the mode, show or hide the add
				// button, and redraw the rows so the delete icons appear or vanish.
				if (isEditMode) {
					isEditMode = false;
					isOnayMode = true;
					ekle.setVisibility(View.GONE);
					ekle.invalidate();
					try {
						adapter.notifyDataSetChanged();
						lv.invalidate();
					} catch (Exception e) {
					}
				} else {
					isEditMode = true;
					isOnayMode = false;
					ekle.setVisibility(View.VISIBLE);
					ekle.invalidate();
					try {
						adapter.notifyDataSetChanged();
						lv.invalidate();
					} catch (Exception e) {
					}
				}

			}
		});

		lv = (ListView) findViewById(R.id.listView1);
		adapter = new SorularAdapter(this, R.layout.amel_defteri_sorular_cell, sorular);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(secListener);

		ImageView ekleb = (ImageView) findViewById(R.id.ekleButton);
		ekleb.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Builds a small dialog in code, with one text field and an Ekle button; the
				// dialog can be cancelled with back.
				final Dialog dialoge = new Dialog(AmelSoruEditActivity.this);
				dialoge.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialoge.setCancelable(true);
				final EditText et;
				LinearLayout ll = new LinearLayout(getApplicationContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				et = new EditText(AmelSoruEditActivity.this);
				et.setGravity(Gravity.CENTER_HORIZONTAL);
				et.setWidth(240);
				et.setPadding(4, 0, 4, 10);
				ll.addView(et);

				Button tmm = new Button(AmelSoruEditActivity.this);
				tmm.setText("Ekle");
				ll.addView(tmm);
				dialoge.setContentView(ll);
				dialoge.show();

				tmm.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						String s = et.getText().toString();
						// Blank input is ignored and the dialog stays open; otherwise the entry is
						// appended unticked and the dialog closes.
						if (s!=null && !s.equals("")) {
							AmelSoru soru = new AmelSoru();
							soru.setSoru(s);
							sorular.add(soru);

							dialoge.dismiss();
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});

	}

	/**
	 * Saves one result only when at least one entry is ticked, which also keeps the division below
	 * away from a zero total; the date goes through ParseUtil.parseHatimDateToString, and the
	 * record is written under vaziyet<i>tarih and vaziyet<i>yuzde with the count in vaziyetsayisi.
	 */
	private void durumVarsaKaydet() {
		int toplam = 0;
		int onayli = 0;
		int yuzde = 0;
		ArrayList<AmelVaziyet> vaziyetler = new ArrayList<AmelSoruEditActivity.AmelVaziyet>();
		toplam = sorular.size();
		for (int i = 0; i < sorular.size(); i++) {
			if (sorular.get(i).isChecked) {
				onayli++;
			}
		}
		if (onayli >= 1) {
			// Integer division rounds down: 2 ticked out of 3 gives 200 / 3 = 66.
			yuzde = (onayli * 100) / toplam;
			AmelVaziyet vaziyet = new AmelVaziyet();
			vaziyet.setTarih(new Date());
			vaziyet.setYuzde("" + yuzde);
			vaziyetler.add(vaziyet);

			SharedPreferences.Editor edit = settings.edit();
			edit.putInt("vaziyetsayisi", vaziyetler.size());
			for (int i = 0; i < vaziyetler.size(); i++) {
				edit.putString("vaziyet" + i + "tarih", pu.parseHatimDateToString(vaziyetler.get(i).getTarih()));
				edit.putString("vaziyet" + i + "yuzde", vaziyetler.get(i).getYuzde());
			}
			edit.commit();
		}
	}

	/**
	 * Writes the count and each text under soru0, soru1 and so on; keys beyond the new count stay
	 * in the file but are never read, because loading stops at sorusayisi.
	 */
	private void sorulariKaydet() {
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("sorusayisi", sorular.size());
		for (int i = 0; i < sorular.size(); i++) {
			edit.putString("soru" + i, sorular.get(i).soru);
		}
		edit.commit();
	}

	private void sorulariYukle() {
		// The default of -1 means nothing has been saved yet, so the loop runs zero times and the
		// list starts empty; loaded entries always start unticked.
		int sayi = settings.getInt("sorusayisi", -1);

		sorular = new ArrayList<AmelSoruEditActivity.AmelSoru>();
		for (int i = 0; i < sayi; i++) {
			AmelSoru soru = new AmelSoru();
			soru.setSoru(settings.getString("soru" + i, ""));
			sorular.add(soru);
		}
	}

	/**
	 * Soru listesinin maddeleri
	 */
	private class SorularAdapter extends ArrayAdapter<AmelSoru> {

		/**
		 * The same list object that onCreate passes in, so any change to sorular shows after
		 * notifyDataSetChanged.
		 */
		private ArrayList<AmelSoru> items;

		public SorularAdapter(Context context, int textViewResourceId, ArrayList<AmelSoru> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.amel_defteri_sorular_cell, null);
			}
			AmelSoru o = items.get(position);
			if (o != null) {
				TextView soru = (TextView) v.findViewById(R.id.textView1);
				ImageView sil = (ImageView) v.findViewById(R.id.imageView1);
				ImageView onay = (ImageView) v.findViewById(R.id.imageView2);

				if (soru != null && sil != null && onay != null) {
					soru.setText(o.getSoru());
					if (isEditMode) {

						sil.setImageResource(R.drawable.minus);
						sil.setVisibility(View.VISIBLE);
						sil.setTag(position);
						sil.setOnClickListener(silListener);

					} else {
						sil.setVisibility(View.GONE);
					}
					if (o.isChecked()) {
						onay.setImageResource(android.R.drawable.checkbox_on_background);
						onay.setVisibility(View.VISIBLE);
					} else {
						onay.setVisibility(View.GONE);
					}
				}
			}
			return v;
		}
	}

	/**
	 * Holds one entry's text and tick; durumVarsaKaydet and sorulariKaydet read the fields
	 * directly instead of using the getters.
	 */
	public class AmelSoru {
		boolean isChecked = false;
		String soru;

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public String getSoru() {
			return soru;
		}

		public void setSoru(String soru) {
			this.soru = soru;
		}
	}

	/**
	 * Holds one saved result: the date, and the percentage as text.
	 */
	public class AmelVaziyet {
		Date tarih;
		String yuzde;

		public Date getTarih() {
			return tarih;
		}

		public void setTarih(Date tarih) {
			this.tarih = tarih;
		}

		public String getYuzde() {
			return yuzde;
		}

		public void setYuzde(String yuzde) {
			this.yuzde = yuzde;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The reminder is off by default, and its time defaults to 21:30.
		boolean isUyari = settings.getBoolean("uyari", false);
		int uyariSaati = settings.getInt("uyarisaati", 21);
		int uyariDk = settings.getInt("uyaridk", 30);

		if (isUyari) {
			// The reminder time is set on today's date, and seconds and milliseconds keep their
			// current values; if that moment has passed, one day (86,400,000 ms) is added, so at
			// 22:00 with 21:30 set it fires tomorrow at 21:30.
			Date d = new Date();
			d.setHours(uyariSaati);
			d.setMinutes(uyariDk);
			if (d.getTime() < new Date().getTime()) {
				d.setTime(d.getTime() + (24 * 60 * 60 * 1000));
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(d);

			Intent intent = new Intent(getBaseContext(), AmelUyariActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("olay", "alarm");
			// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
			// intent, so only the latest schedule stays.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 445315, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}
	}

}
