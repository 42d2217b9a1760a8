/*
 * Runs a settings screen for prayer-time alerts: it fills its views from the AYARLAR and ULKE
 * preference files on creation, and whenever it is paused it writes them all back and closes
 * itself. Duration labels are edited through a small plus/minus dialog. Each of eleven warning and
 * call-to-prayer slots gets its sound through one shared picker dialog. The picker shows a waiting
 * row, builds the sound list on a background thread from twelve bundled raw sounds and the user's
 * mp3 files, and hands the list to the UI thread through a Handler. The field vakit carries the
 * chosen slot from the button click to the key lookup, title, preview and save steps, so it must
 * be set before dialogAc runs.
 */
package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

import java.io.File;
import java.util.ArrayList;

public class AyarlarActivity extends Activity implements OnClickListener {

	/**
	 * Slot whose sound is being picked: 0 to 5 are the warning sounds and 6 to 10 the ezan sounds,
	 * in the same order as the buttons in onClick; keygetir and bildirigetir both switch on it.
	 */
	int vakit;
	/**
	 * Single sound picker built once in onCreate, with its layout chosen by screen height; lv and
	 * the picker buttons are looked up from it once, so every slot reuses the same views.
	 */
	private Dialog dialog;
	PublisherAdView pAdview;

	/**
	 * Preview player; each play call releases the previous one first, and cancel, OK and onPause
	 * release it as well.
	 */
	private MediaPlayer mp;
	private ListView lv;

	private SesAdapter adapter;

	private String sehir;
	private String ulke;

	/**
	 * Pending choice from the picker: the sound number, plus the file path for user files.
	 * dialogAc seeds it from the saved settings, a row tap changes it, and sesiKaydet writes it
	 * only when OK is pressed.
	 */
	private String seciliPath;
	int seciliSes;
	/**
	 * Fallback sound number for the current slot, overwritten by each keygetir call, so it is only
	 * meaningful after keygetir has run for that slot.
	 */
	int defaultSes = 0;

	/**
	 * Bundled sounds; a sound number from 0 to 11 is an index into this array, and its twelve
	 * entries line up by position with the twelve names in dahiliSesleriYukle.
	 */
	private int[] seslere = { R.raw.uyaritonu, R.raw.uyari2, R.raw.uyari3,
			R.raw.wakeup, R.raw.alarm, R.raw.yuksekfrekans, R.raw.ezan1,
			R.raw.ezan2, R.raw.ezan3, R.raw.sabah, R.raw.ezanfull,
			R.raw.segahezan };

	/**
	 * Rows of the picker; sesleriYukle replaces the whole list on the loader thread before the
	 * list adapter is attached.
	 */
	private ArrayList<Ses> sesler = new ArrayList<Ses>();

	/**
	 * Next number given to a user sound file. It starts at 12 so file numbers never clash with
	 * bundled indexes, and it only ever grows, so each reload hands out higher numbers; saved file
	 * choices are therefore matched by path rather than number.
	 */
	int deger = 12;

	/**
	 * Created with the activity on the UI thread, so the refresh thread posts here to show its
	 * toast: what 0 means a successful fetch of prayer times and 1 a failed one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				Toast.makeText(AyarlarActivity.this,
						R.string.vakitleirkayitbasarili, Toast.LENGTH_SHORT)
						.show();

				break;
			case 1:

				Toast.makeText(AyarlarActivity.this,
						R.string.vakitlerikayitbasarisiz, Toast.LENGTH_SHORT)
						.show();

				break;
			}
		}
	};

	/**
	 * A row tap records the row's number and path, moves the check mark to that row and previews
	 * it. Numbers below 12 play a bundled resource, and higher numbers play the file at the row's
	 * path. Any exception in this path is swallowed.
	 */
	private AdapterView.OnItemClickListener mlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The waiting row is no sound; sesler is read only once its list is shown.
			if (arg0.getAdapter() != adapter)
				return;
			try {

				seciliSes = sesler.get(position).getDegeri();
				seciliPath = sesler.get(position).getPath();
				alayiniKapat();
				sesler.get(position).setSecili(true);
				adapter.notifyDataSetChanged();
				if (seciliSes < 12)
					sesCal(seciliSes);
				else
					sesCal(sesler.get(position).getPath());

			} catch (Exception e) {
			}
		}

	};

	/**
	 * Runs on the UI thread once the loader thread has filled sesler. It swaps the waiting row for
	 * a SesAdapter over that list and keeps it in adapter, which the click listener checks before
	 * reading a row.
	 */
	private Handler listeGeldi = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				lv.setAdapter(new SesAdapter(AyarlarActivity.this,
						R.layout.ses_sec_cell, sesler));
				adapter = (SesAdapter) lv.getAdapter();
				break;

			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Locks the orientation to whichever one the display has at start. All duration and sound
		// buttons share this activity's onClick. The saved settings are then pushed into the
		// views, and the picker, ad banner and two action buttons are set up.
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setContentView(R.layout.ayarlar);
		// A display taller than wide gives portrait; equal width and height fall to landscape.
		if (dm.heightPixels > dm.widthPixels)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Button sapmaDialog = (Button) findViewById(R.id.sbmDbtn);
		sapmaDialog.setOnClickListener(this);

		Button btnImsakD = (Button) findViewById(R.id.imsakDbtn);
		btnImsakD.setOnClickListener(this);

		Button btnGunesD = (Button) findViewById(R.id.gunesDbtn);
		btnGunesD.setOnClickListener(this);

		Button btnOgleD = (Button) findViewById(R.id.ogleDbtn);
		btnOgleD.setOnClickListener(this);

		Button btnIkindiD = (Button) findViewById(R.id.ikindiDbtn);
		btnIkindiD.setOnClickListener(this);

		Button btnAksamD = (Button) findViewById(R.id.aksamDbtn);
		btnAksamD.setOnClickListener(this);

		Button btnYatsiD = (Button) findViewById(R.id.yatsiDbtn);
		btnYatsiD.setOnClickListener(this);

		Button btnVSDialog = (Button) findViewById(R.id.sdmSilenceBtn);
		btnVSDialog.setOnClickListener(this);

		Button btnImsakUyariSes = (Button) findViewById(R.id.imsakUyariSesButton);
		btnImsakUyariSes.setOnClickListener(this);

		Button btnGunesUyariSes = (Button) findViewById(R.id.gunesUyariSesButton);
		btnGunesUyariSes.setOnClickListener(this);

		Button btnOgleUyariSes = (Button) findViewById(R.id.ogleUyariSesButton);
		btnOgleUyariSes.setOnClickListener(this);

		Button btnIkindiUyariSes = (Button) findViewById(R.id.ikindiUyariSesButton);
		btnIkindiUyariSes.setOnClickListener(this);

		Button btnAksamUyariSes = (Button) findViewById(R.id.aksamUyariSesButton);
		btnAksamUyariSes.setOnClickListener(this);

		Button btnYatsiUyariSes = (Button) findViewById(R.id.yatsiUyariSesButton);
		btnYatsiUyariSes.setOnClickListener(this);

		Button btnSabahEzanSes = (Button) findViewById(R.id.btnSabahEzanSesi);
		btnSabahEzanSes.setOnClickListener(this);

		Button btnOgleEzanSes = (Button) findViewById(R.id.btnOgleEzanSesi);
		btnOgleEzanSes.setOnClickListener(this);

		Button btnIkindiEzanSes = (Button) findViewById(R.id.btnIkindiEzanSesi);
		btnIkindiEzanSes.setOnClickListener(this);

		Button btnAksamEzanSes = (Button) findViewById(R.id.btnAksamEzanSesi);
		btnAksamEzanSes.setOnClickListener(this);

		Button btnYatsiEzanSes = (Button) findViewById(R.id.btnYatsiEzanSesi);
		btnYatsiEzanSes.setOnClickListener(this);

		// Country and city come from the separate ULKE preference file and only feed the header
		// label.
		SharedPreferences settings = getSharedPreferences("ULKE", MODE_PRIVATE);
		ulke = settings.getString("ulke", "");
		sehir = settings.getString("sehir", "");
		butonAdiniDegistir();

		ayarlariYukle();

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Picker layout by pixel height: 1280 picks sessec, 800 picks sesseck, and 480 or less
		// picks sessecmini.
		if (dm.heightPixels > 1000)
			dialog.setContentView(R.layout.sessec);
		else if (dm.heightPixels > 480)
			dialog.setContentView(R.layout.sesseck);
		else
			dialog.setContentView(R.layout.sessecmini);

		// Not cancelable, so the picker closes only through its OK or cancel button, and each of
		// those releases the preview player.
		dialog.setCancelable(false);

		lv = (ListView) dialog.findViewById(R.id.listView1);

		Button tamam = (Button) dialog.findViewById(R.id.btnDialogTamam);
		tamam.setOnClickListener(this);

		// Shows the silence-duration row only while the silence toggle is on; ayarlariYukle
		// applies the same rule to the saved state.
		ToggleButton tbx = (ToggleButton) findViewById(R.id.vakitSessizOnOff);
		tbx.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				LinearLayout vsl = (LinearLayout) findViewById(R.id.vsLayout);
				if (isChecked) {
					vsl.setVisibility(View.VISIBLE);

				} else {
					vsl.setVisibility(View.GONE);
				}

			}
		});

		// Cancel writes nothing, so the pending choice is dropped; dialogAc reseeds it from the
		// settings on the next open.
		Button cancel = (Button) dialog.findViewById(R.id.btndialogCancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mp != null)
					mp.release();
				dialog.dismiss();
			}
		});

		// The banner is added only when the publisher id string is non-empty; otherwise pAdview
		// stays null and the lifecycle methods skip it.
		String admobid = getString(R.string.publisherid);
		if (!admobid.equals("")) {

			pAdview = new PublisherAdView(this);

			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);
			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

			LinearLayout reklam = (LinearLayout) findViewById(R.id.anaReklamLayout);
			// Empties the ad container before inserting the banner.
			reklam.removeAllViews();

			reklam.addView(pAdview);
			pAdview.loadAd(adRequestBuilder.build());

		}

		// Changing location hands over to the country and city screen and closes this one.
		Button guncelle = (Button) findViewById(R.id.button1);
		guncelle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AyarlarActivity.this,
						UlkeSehirAyarActivity.class);
				startActivity(intent);

				finish();
			}
		});

		Button guncelle2 = (Button) findViewById(R.id.button2);
		guncelle2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The fetch runs off the UI thread, using the location VakitHelper holds, and
				// reports back only through handler, because toasts have to be shown on the UI
				// thread.
				new Thread(new Runnable() {
					public void run() {

						VakitHelper vh = new VakitHelper(AyarlarActivity.this);
						VakitleriYukleyici vy = new VakitleriYukleyici(
								getBaseContext());

						if (vy.VakitleriGetir(vh.getUlke(), vh.getSehir())) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}).start();

			}
		});

	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// Destroys the banner, if there is one, before the activity goes away.
		if (pAdview != null)
			pAdview.destroy();

		super.onDestroy();
	}

	/**
	 * Resumes the banner along with the activity when one exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (pAdview != null)
			pAdview.resume();
	}

	/**
	 * Leaving the screen saves every setting. ayarlariKaydet also shows a toast and calls finish,
	 * so any pause, such as switching apps, closes this screen. The preview player is released
	 * here only if it is still playing.
	 */
	public void onPause() {
		super.onPause();
		if (pAdview != null)
			pAdview.pause();

		ayarlariKaydet();
		try {
			if (mp != null) {
				if (mp.isPlaying())
					mp.release();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Routes clicks. Duration buttons open the stepper with a floor of -100, or 1 for the silence
	 * duration. Sound buttons set vakit to their slot and open the picker. Menu entries start
	 * another screen and finish this one, and OK in the picker saves the pending sound.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.sbmDbtn:
			TextView tv = (TextView) findViewById(R.id.lblSapmaSuresi);
			stepperDialogAc(tv, -100);

			break;

		case R.id.sdmSilenceBtn:

			TextView tv4 = (TextView) findViewById(R.id.lblVSSuresi);
			stepperDialogAc(tv4, 1);

			break;

		case R.id.imsakDbtn:

			TextView tv1 = (TextView) findViewById(R.id.lblImsakUyariSuresi);
			stepperDialogAc(tv1, -100);
			break;

		case R.id.imsakUyariSesButton:
			vakit = 0;
			dialogAc();
			break;

		case R.id.gunesDbtn:

			TextView tv5 = (TextView) findViewById(R.id.lblGunesUyariSuresi);
			stepperDialogAc(tv5, -100);

			break;

		case R.id.gunesUyariSesButton:
			vakit = 1;
			dialogAc();
			break;

		case R.id.ogleDbtn:

			TextView tv2 = (TextView) findViewById(R.id.lblOgleUyariSuresi);
			stepperDialogAc(tv2, -100);

			break;

		case R.id.ogleUyariSesButton:
			vakit = 2;
			dialogAc();
			break;

		case R.id.ikindiDbtn:

			TextView tv6 = (TextView) findViewById(R.id.lblOgleIkindiSuresi);
			stepperDialogAc(tv6, -100);

			break;

		case R.id.ikindiUyariSesButton:
			vakit = 3;
			dialogAc();
			break;

		case R.id.aksamDbtn:

			TextView tv7 = (TextView) findViewById(R.id.lblAksamUyariSuresi);
			stepperDialogAc(tv7, -100);

			break;

		case R.id.aksamUyariSesButton:
			vakit = 4;
			dialogAc();
			break;

		case R.id.yatsiDbtn:
			TextView tv8 = (TextView) findViewById(R.id.lblYatsiUyariSuresi);
			stepperDialogAc(tv8, -100);

			break;

		case R.id.yatsiUyariSesButton:
			vakit = 5;
			dialogAc();
			break;

		case R.id.btnSabahEzanSesi:
			vakit = 6;
			dialogAc();
			break;

		case R.id.btnOgleEzanSesi:
			vakit = 7;
			dialogAc();
			break;

		case R.id.btnIkindiEzanSesi:
			vakit = 8;
			dialogAc();
			break;

		case R.id.btnAksamEzanSesi:
			vakit = 9;
			dialogAc();
			break;

		case R.id.btnYatsiEzanSesi:
			vakit = 10;
			dialogAc();
			break;

		case R.id.mnAnaSayfaL:
			finish();

			break;

		case R.id.mnKibleL:

			Intent intent = new Intent(AyarlarActivity.this,
					KibleMapsActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.mnKutuphane:

			intent = new Intent(AyarlarActivity.this, KutuphaneActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.mnOnlineH:

			intent = new Intent(AyarlarActivity.this, HatimActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.mnKazalar:

			intent = new Intent(AyarlarActivity.this, KazalarActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.mnFazlasi:

			intent = new Intent(AyarlarActivity.this, FazlasiActivity.class);
			startActivity(intent);
			finish();
			break;

		// OK saves under the key of the current vakit, stops any preview and hides the picker so
		// it can be shown again for another slot.
		case R.id.btnDialogTamam:
			sesiKaydet();
			try {
				if (mp != null)
					mp.release();
			} catch (Exception e) {
			}
			dialog.hide();

			break;

		}

	}

	/**
	 * Opens a fresh plus/minus dialog seeded with the label's text; the local dialog shadows the
	 * picker field. The label must hold an integer for the taps to parse it. Minus stops at minD,
	 * plus has no upper limit, and only its OK button copies the value back to dtv; closing it any
	 * other way leaves the label as it was.
	 */
	private void stepperDialogAc(TextView dtv, final int minD) {

		// One-second decelerating fade-in, applied to the dialog's root layout.
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.stepper_dialog);

		LinearLayout mainl = (LinearLayout) dialog
				.findViewById(R.id.linearLayout1);
		mainl.setAnimation(fadeIn);

		final TextView tv = (TextView) dialog.findViewById(R.id.stbT);
		Button arti = (Button) dialog.findViewById(R.id.button1);
		arti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int d = Integer.parseInt(tv.getText().toString());
				d++;
				tv.setText(d + "");
				tv.invalidate();

			}
		});
		Button eksi = (Button) dialog.findViewById(R.id.button2);
		eksi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With minD 1, pressing minus at 1 gives 0, which is raised back to 1; with minD
				// -100 the value can go as low as -100.
				int d = Integer.parseInt(tv.getText().toString());
				d--;
				if (d < minD)
					d = minD;
				tv.setText(d + "");
				tv.invalidate();

			}
		});
		Button tmm = (Button) dialog.findViewById(R.id.button3);
		tmm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dtv.setText(tv.getText());
				dialog.dismiss();

			}
		});
		tv.setText(dtv.getText().toString());
		tv.invalidate();

		dialog.show();

	}

	/**
	 * Prepares and shows the shared picker for the current vakit. It sets the title and storage
	 * hint, seeds the pending choice from the saved settings, and shows a waiting row at once.
	 * Then it loads and marks the sound list on a background thread and hands the list to
	 * listeGeldi.
	 */
	private void dialogAc() {

		SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);

		TextView bildiri = (TextView) dialog.findViewById(R.id.textView1);
		bildiri.setText(bildirigetir());

		String state = Environment.getExternalStorageState();

		// The hint naming the user sound folder is set only when external storage is mounted;
		// otherwise the text view is left as it was.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/EzanVakti/sesler/";
			TextView pt = (TextView) dialog.findViewById(R.id.textView2);

			pt.setText(getString(R.string.pathuyari) + "\n" + path);

		}

		// keygetir has to run before getInt because it also sets defaultSes for this slot. For
		// example, with vakit 1 the key is gunesuyarisesi, and a slot never saved reads as 4.
		String s = keygetir();
		int v = settings.getInt(s, defaultSes);
		String pathc = "";

		// A stored path is read only for user-file numbers, 12 and up; bundled choices ignore any
		// path left over from an earlier file choice.
		if (v > 11) {
			pathc = settings.getString(s + "path", "");

		}

		final String path = pathc;

		seciliSes = v;
		seciliPath = path;

		ArrayList<String> wait = new ArrayList<String>();
		wait.add(new String("wait"));

		dialog.show();

		// The waiting adapter stays in place until the loader finishes; the click listener ignores
		// taps while it is shown because it is not adapter.
		lv.setAdapter(new WaitAdapter(this, R.layout.listview_wait_cell, wait));

		new Thread() {
			public void run() {
				sesleriYukle();

				// Bundled rows are matched by number and file rows by path, since file numbers
				// differ on each reload.
				for (int i = 0; i < sesler.size(); i++) {
					if (sesler.get(i).getDegeri() < 12) {
						if (sesler.get(i).getDegeri() == v)
							sesler.get(i).setSecili(true);
					} else {
						if (sesler.get(i).getPath().equals(path))
							sesler.get(i).setSecili(true);
					}
				}
				listeGeldi.sendEmptyMessage(0);
			}
		}.start();

		lv.setOnItemClickListener(mlistener);

	}

	/**
	 * Clears every check mark before the tapped row is marked. Any exception is swallowed, leaving
	 * the marks as far as the loop got.
	 */
	private void alayiniKapat() {
		try {
			for (int z = 0; z < sesler.size(); z++) {
				sesler.get(z).setSecili(false);

			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	/**
	 * Previews a bundled sound: ses indexes seslere, so it must be 0 to 11. MediaPlayer.create
	 * returns an already prepared player, which plays at 80% volume on both channels and releases
	 * itself when playback ends.
	 */
	private void sesCal(int ses) {

		if (mp != null)
			mp.release();

		mp = MediaPlayer.create(AyarlarActivity.this, seslere[ses]);

		mp.setVolume((float) 0.8, (float) 0.8);

		mp.start();
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				mp.release();

			}
		});

	}

	/**
	 * Previews a user file from its path. Any earlier player is released, a new one is prepared
	 * synchronously from the path, and errors while preparing are only printed. When playback
	 * ends, the player is released and mp is replaced by a fresh, unprepared player.
	 */
	private void sesCal(String path) {

		if (mp != null)
			mp.release();
		else
			mp = new MediaPlayer();

		mp = new MediaPlayer();
		try {

			mp.reset();
			mp.setDataSource(path);
			mp.prepare();
			mp.setLooping(false);

		} catch (Exception e) {
			e.printStackTrace();
		}

		mp.setVolume((float) 0.8, (float) 0.8);

		mp.start();
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				try {
					mp.release();
					arg0.release();
					mp = new MediaPlayer();
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * Pushes the saved settings into the views, using defaults when a key is missing: 0 for the
	 * deviation, 30 for the sunrise warning, 45 for the other warnings and 15 for the silence
	 * duration. All durations except the silence one are stored as strings. All reads share one
	 * try block, so an exception stops the remaining views from being filled.
	 */
	public void ayarlariYukle() {
		try {

			SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);

			TextView tv = (TextView) findViewById(R.id.lblSapmaSuresi);
			tv.setText(settings.getString("sapmasuresi", "0"));

			TextView tv1 = (TextView) findViewById(R.id.lblImsakUyariSuresi);
			tv1.setText(settings.getString("imsakuyarisuresi", "45"));

			TextView tv2 = (TextView) findViewById(R.id.lblGunesUyariSuresi);
			tv2.setText(settings.getString("gunesuyarisuresi", "30"));

			TextView tv3 = (TextView) findViewById(R.id.lblOgleUyariSuresi);
			tv3.setText(settings.getString("ogleuyarisuresi", "45"));

			TextView tv4 = (TextView) findViewById(R.id.lblOgleIkindiSuresi);
			tv4.setText(settings.getString("ikindiuyarisuresi", "45"));

			TextView tv5 = (TextView) findViewById(R.id.lblAksamUyariSuresi);
			tv5.setText(settings.getString("aksamuyarisuresi", "45"));

			TextView tv6 = (TextView) findViewById(R.id.lblYatsiUyariSuresi);
			tv6.setText(settings.getString("yatsiuyarisuresi", "45"));

			TextView tv7 = (TextView) findViewById(R.id.lblVSSuresi);
			int vakitsessizsure = settings.getInt("vakitsessizsure", 15);
			tv7.setText(vakitsessizsure + "");

			int sessizdeyken = settings.getInt("sessizdeneyap", 0);
			// Radio choices are stored as their position in the group; a value with no matching
			// case leaves that group as the layout set it.
			switch (sessizdeyken) {
			case 0:
				RadioButton r = (RadioButton) findViewById(R.id.opt1);
				r.setChecked(true);

				break;
			case 1:
				RadioButton r2 = (RadioButton) findViewById(R.id.opt2);
				r2.setChecked(true);

				break;
			case 2:
				RadioButton r3 = (RadioButton) findViewById(R.id.opt3);
				r3.setChecked(true);

				break;
			}

			int yerel = settings.getInt("local", 0);
			switch (yerel) {
			case 0:
				RadioButton r = (RadioButton) findViewById(R.id.dopt1);
				r.setChecked(true);

				break;
			case 1:
				RadioButton r2 = (RadioButton) findViewById(R.id.dopt2);
				r2.setChecked(true);

				break;
			case 2:
				RadioButton r3 = (RadioButton) findViewById(R.id.dopt3);
				r3.setChecked(true);

				break;
			}

			int gorunum = settings.getInt("gorunum", 0);
			switch (gorunum) {
			case 0:
				RadioButton r = (RadioButton) findViewById(R.id.gopt1);
				r.setChecked(true);

				break;
			case 1:
				RadioButton r2 = (RadioButton) findViewById(R.id.gopt2);
				r2.setChecked(true);

				break;

			}

			int dst = settings.getInt("dst", 0);
			switch (dst) {
			case 0:
				RadioButton r = (RadioButton) findViewById(R.id.optdst1);
				r.setChecked(true);

				break;
			case 1:
				RadioButton r2 = (RadioButton) findViewById(R.id.optdst2);
				r2.setChecked(true);

				break;
			case 2:
				RadioButton r3 = (RadioButton) findViewById(R.id.optdst3);
				r3.setChecked(true);

				break;

			}

			int loc = settings.getInt("kuranyer", 0);
			switch (loc) {
			case 0:
				RadioButton r = (RadioButton) findViewById(R.id.optks1);
				r.setChecked(true);

				break;
			case 1:
				RadioButton r2 = (RadioButton) findViewById(R.id.optks2);
				r2.setChecked(true);

				break;

			}

			// Kazatakip
			ToggleButton tb = (ToggleButton) findViewById(R.id.kazatakipOnOff);
			tb.setChecked(settings.getBoolean("kazatakip", true));

			// VakitSessiz
			ToggleButton tb1 = (ToggleButton) findViewById(R.id.vakitSessizOnOff);
			tb1.setChecked(settings.getBoolean("vakitsessiz", false));

			LinearLayout vsl = (LinearLayout) findViewById(R.id.vsLayout);
			if (tb1.isChecked())
				vsl.setVisibility(View.VISIBLE);
			else
				vsl.setVisibility(View.GONE);

			// CumaSessiz
			ToggleButton tb2 = (ToggleButton) findViewById(R.id.cumasessizOnOff);
			tb2.setChecked(settings.getBoolean("cumatakip", true));

			// ImsakOnOff

			ToggleButton tb3 = (ToggleButton) findViewById(R.id.ayarlarOnOffImsak);
			tb3.setChecked(settings.getBoolean("imsakuyarionoff", true));

			ToggleButton tb4 = (ToggleButton) findViewById(R.id.ayarlarOnOffGunes);
			tb4.setChecked(settings.getBoolean("gunesuyarionoff", true));

			ToggleButton tb5 = (ToggleButton) findViewById(R.id.ayarlarOnOffOgle);
			tb5.setChecked(settings.getBoolean("ogleuyarionoff", true));

			ToggleButton tb6 = (ToggleButton) findViewById(R.id.ayarlarOnOffIkindi);
			tb6.setChecked(settings.getBoolean("ikindiuyarionoff", true));

			ToggleButton tb7 = (ToggleButton) findViewById(R.id.ayarlarOnOffAksam);
			tb7.setChecked(settings.getBoolean("aksamuyarionoff", true));

			ToggleButton tb8 = (ToggleButton) findViewById(R.id.ayarlarOnOffYatsi);
			tb8.setChecked(settings.getBoolean("yatsiuyarionoff", true));

			ToggleButton tb9 = (ToggleButton) findViewById(R.id.ayarlarOnOffSabahEzan);
			tb9.setChecked(settings.getBoolean("sabahezanonoff", true));

			ToggleButton tb10 = (ToggleButton) findViewById(R.id.ayarlarOnOffOgleEzan);
			tb10.setChecked(settings.getBoolean("ogleezanonoff", true));

			ToggleButton tb11 = (ToggleButton) findViewById(R.id.ayarlarOnOffkindiEzan);
			tb11.setChecked(settings.getBoolean("ikindiezanonoff", true));

			ToggleButton tb12 = (ToggleButton) findViewById(R.id.ayarlarOnOffAksamEzan);
			tb12.setChecked(settings.getBoolean("aksamezanonoff", true));

			ToggleButton tb13 = (ToggleButton) findViewById(R.id.ayarlarOnOffYatsiEzan);
			tb13.setChecked(settings.getBoolean("yatsiezanonoff", true));

			ToggleButton tb14 = (ToggleButton) findViewById(R.id.mealOnOff);
			tb14.setChecked(settings.getBoolean("mealonoff", true));

		} catch (Exception ex) {

		}
	}

	/**
	 * Builds the picker title from the slot's label plus the uyarisesi string for slots 0 to 5, or
	 * the sesi string for slots 6 to 10. A vakit outside 0 to 10 gives an empty title.
	 */
	private String bildirigetir() {
		String key = "";
		switch (vakit) {
		case 0:
			key = getString(R.string.lblimsak) + " " + getString(R.string.uyarisesi);
			break;
		case 1:
			key = getString(R.string.lblgunes) + " " + getString(R.string.uyarisesi);
			break;

		case 2:
			key = getString(R.string.lblogle) + " " + getString(R.string.uyarisesi);
			break;

		case 3:
			key = getString(R.string.lblikindi) + " " + getString(R.string.uyarisesi);
			break;

		case 4:
			key = getString(R.string.lblaksam) + " " + getString(R.string.uyarisesi);
			break;

		case 5:
			key = getString(R.string.lblyatsi) + " " + getString(R.string.uyarisesi);
			break;

		case 6:
			key = getString(R.string.lblayarlarsabahezani) + " " + getString(R.string.sesi);
			break;
			
		case 7:
			key = getString(R.string.lblayarlarogleezani) + " " + getString(R.string.sesi);
			break;
			
		case 8:
			key = getString(R.string.lblayarlarikindiezani) + " " + getString(R.string.sesi);
			break;
			
		case 9:
			key = getString(R.string.lblayarlaraksamezani) + " " + getString(R.string.sesi);
			break;
			
		case 10:
			key = getString(R.string.lblayarlaryatsiezani) + " " + getString(R.string.sesi);
			break;


		}

		return key;
	}

	/**
	 * Returns the preference key for the current vakit. As a side effect it sets defaultSes to
	 * that slot's fallback index into seslere: 4 for the sunrise warning, 9 for sabahezansesi, 2
	 * for the other ezan slots and 0 for the other warnings. A vakit outside 0 to 10 gives an
	 * empty key and leaves defaultSes unchanged.
	 */
	private String keygetir() {
		String key = "";
		switch (vakit) {
		case 0:
			key = "imsakuyarisesi";
			defaultSes = 0;
			break;
		case 1:
			key = "gunesuyarisesi";
			defaultSes = 4;
			break;

		case 2:
			key = "ogleuyarisesi";
			defaultSes = 0;
			break;

		case 3:
			key = "ikindiuyarisesi";
			defaultSes = 0;
			break;

		case 4:
			key = "aksamuyarisesi";
			defaultSes = 0;
			break;

		case 5:
			key = "yatsiuyarisesi";
			defaultSes = 0;
			break;
		case 6:
			key = "sabahezansesi";
			defaultSes = 9;
			break;
		case 7:
			key = "ogleezansesi";
			defaultSes = 2;
			break;
		case 8:
			key = "ikindiezansesi";
			defaultSes =2;
			break;
		case 9:
			key = "aksamezansesi";
			defaultSes = 2;
			break;

		case 10:
			key = "yatsiezansesi";
			defaultSes = 2;
			break;

		}

		return key;
	}

	/**
	 * Stores the pending sound number under the slot key and, for user files only, its path under
	 * the same key plus "path". A bundled choice leaves any older path in place, which dialogAc
	 * ignores. commit writes synchronously, and exceptions are swallowed.
	 */
	public void sesiKaydet() {
		SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		try {

			editor.putInt(keygetir(), seciliSes);
			if (seciliSes > 11)
				editor.putString(keygetir() + "path", seciliPath);

			editor.commit();

		} catch (Exception ex) {

		}
	}

	/**
	 * Writes every view's state back to AYARLAR: duration labels as strings, radio choices as
	 * positions, the silence duration as an int and each toggle as a boolean. All puts sit in one
	 * try block before commit, so an exception, for instance a silence label that does not parse,
	 * drops the whole batch. The toast and finish run whether saving succeeded or not.
	 */
	public void ayarlariKaydet() {
		SharedPreferences settings = getSharedPreferences("AYARLAR", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		try {

			editor.putString("sapmasuresi",
					((TextView) findViewById(R.id.lblSapmaSuresi)).getText()
							.toString());
			editor.putString("imsakuyarisuresi",
					((TextView) findViewById(R.id.lblImsakUyariSuresi))
							.getText().toString());
			editor.putString("ogleuyarisuresi",
					((TextView) findViewById(R.id.lblOgleUyariSuresi))
							.getText().toString());
			editor.putString("gunesuyarisuresi",
					((TextView) findViewById(R.id.lblGunesUyariSuresi))
							.getText().toString());
			editor.putString("ikindiuyarisuresi",
					((TextView) findViewById(R.id.lblOgleIkindiSuresi))
							.getText().toString());
			editor.putString("aksamuyarisuresi",
					((TextView) findViewById(R.id.lblAksamUyariSuresi))
							.getText().toString());
			editor.putString("yatsiuyarisuresi",
					((TextView) findViewById(R.id.lblYatsiUyariSuresi))
							.getText().toString());

			// getCheckedRadioButtonId gives -1 when nothing is checked, which matches no case here
			// and keeps the initial 0.
			RadioGroup radioGroup = (RadioGroup) this
					.findViewById(R.id.sessizgrup);
			int checkedRadioButton = radioGroup.getCheckedRadioButtonId();

			int secenek = 0;

			switch (checkedRadioButton) {
			case R.id.opt1:
				secenek = 0;

				break;
			case R.id.opt2:
				secenek = 1;

				break;
			case R.id.opt3:
				secenek = 2;

				break;

			}

			editor.putInt("sessizdeneyap", secenek);

			RadioGroup gorGroup = (RadioGroup) this.findViewById(R.id.gorgrup);
			int checkedGorButton = gorGroup.getCheckedRadioButtonId();

			int sec = 0;

			switch (checkedGorButton) {
			case R.id.gopt1:
				sec = 0;

				break;
			case R.id.gopt2:
				sec = 1;

				break;

			}

			editor.putInt("gorunum", sec);

			RadioGroup dilGroup = (RadioGroup) this.findViewById(R.id.dilgrup);
			int checkedDilButton = dilGroup.getCheckedRadioButtonId();

			int secdil = 0;

			switch (checkedDilButton) {
			case R.id.dopt1:
				secdil = 0;

				break;
			case R.id.dopt2:
				secdil = 1;

				break;
			case R.id.dopt3:
				secdil = 2;

				break;
			}

			editor.putInt("local", secdil);

			TextView tv = (TextView) findViewById(R.id.lblVSSuresi);
			// Parsed to an int because the silence duration is stored as an int, unlike the other
			// durations.
			int secenekv = Integer.parseInt(tv.getText().toString());
			editor.putInt("vakitsessizsure", secenekv);

			RadioGroup dstGroup = (RadioGroup) this.findViewById(R.id.dstgrup);
			int dstRadioButton = dstGroup.getCheckedRadioButtonId();

			switch (dstRadioButton) {
			case R.id.optdst1:
				secenek = 0;

				break;
			case R.id.optdst2:
				secenek = 1;

				break;
			case R.id.optdst3:
				secenek = 2;

				break;

			}

			editor.putInt("dst", secenek);

			RadioGroup KuranGroup = (RadioGroup) this
					.findViewById(R.id.kuransesgrup);
			int KuranSecilen = KuranGroup.getCheckedRadioButtonId();

			switch (KuranSecilen) {
			case R.id.optks1:
				secenek = 0;
				break;
			case R.id.optks2:
				secenek = 1;
				break;
			}

			editor.putInt("kuranyer", secenek);

			// KazaTakipOnOff
			editor.putBoolean("kazatakip", ((ToggleButton) findViewById(R.id.kazatakipOnOff)).isChecked());

			// VakitSessiz
			editor.putBoolean("vakitsessiz", ((ToggleButton) findViewById(R.id.vakitSessizOnOff)).isChecked());

			// CumaTakip
			editor.putBoolean("cumatakip", ((ToggleButton) findViewById(R.id.cumasessizOnOff)).isChecked());

			// ImsakOnOff
			editor.putBoolean("imsakuyarionoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffImsak)).isChecked());

			editor.putBoolean("gunesuyarionoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffGunes)).isChecked());

			editor.putBoolean("ogleuyarionoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffOgle)).isChecked());

			editor.putBoolean("ikindiuyarionoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffIkindi)).isChecked());

			editor.putBoolean("aksamuyarionoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffAksam)).isChecked());

			editor.putBoolean("yatsiuyarionoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffYatsi)).isChecked());

			editor.putBoolean("sabahezanonoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffSabahEzan)).isChecked());
			
			editor.putBoolean("ogleezanonoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffOgleEzan)).isChecked());
			
			editor.putBoolean("ikindiezanonoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffkindiEzan)).isChecked());
			
			editor.putBoolean("aksamezanonoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffAksamEzan)).isChecked());
			
			editor.putBoolean("yatsiezanonoff", ((ToggleButton) findViewById(R.id.ayarlarOnOffYatsiEzan)).isChecked());
			
			// MealOnOff

			editor.putBoolean("mealonoff", ((ToggleButton) findViewById(R.id.mealOnOff)).isChecked());

			editor.commit();

		} catch (Exception ex) {

		}

		// Shown after every save attempt, including one whose commit was skipped by an exception.
		Toast.makeText(this, R.string.ayarlarbasariylakaydedildi,
				Toast.LENGTH_SHORT).show();

		finish();

	}

	/**
	 * One picker row. A degeri below 12 is an index into seslere; 12 and up marks a user file
	 * whose path is set. isSistem is true only for files and turns the name red, and isSecili
	 * drives the check mark.
	 */
	public class Ses {

		boolean isSistem = false;
		int degeri;
		String path;
		String ismi;
		boolean isSecili;

		public boolean isSistem() {
			return isSistem;
		}

		public void setSistem(boolean isSistem) {
			this.isSistem = isSistem;
		}

		public int getDegeri() {
			return degeri;
		}

		public void setDegeri(int degeri) {
			this.degeri = degeri;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getIsmi() {
			return ismi;
		}

		public void setIsmi(String ismi) {
			this.ismi = ismi;
		}

		public boolean isSecili() {
			return isSecili;
		}

		public void setSecili(boolean isSecili) {
			this.isSecili = isSecili;
		}

	}

	/**
	 * Rebuilds the list from scratch on the loader thread, bundled sounds first so that their list
	 * position equals their sound number, then the user files.
	 */
	private void sesleriYukle() {
		sesler = new ArrayList<AyarlarActivity.Ses>();

		dahiliSesleriYukle();

		kullaniciSesleriniYukle();

	}

	/**
	 * Bundled rows get numbers 0 to 11 in the order of seslere, so each name must stay at the same
	 * position as its resource.
	 */
	private void dahiliSesleriYukle() {

		String[] sesisimleri = { getString(R.string.uyaritonu1), getString(R.string.uyaritonu2), getString(R.string.uyaritonu3),
				getString(R.string.uyandirma1), getString(R.string.uyandirma2), getString(R.string.uyandirma3), getString(R.string.ezan1), getString(R.string.ezan2),
				getString(R.string.ezan3), getString(R.string.ezan4), getString(R.string.ezan5), getString(R.string.ezan6) };

		for (int i = 0; i < 12; i++) {
			Ses ses = new Ses();
			ses.setIsmi(sesisimleri[i]);
			ses.setSistem(false);
			ses.setDegeri(i);
			sesler.add(ses);
		}

	}

	/**
	 * Adds each mp3 in the EzanVakti/sesler folder on external storage, creating the folder if it
	 * is missing. The extension is the text after the last dot and is compared exactly with mp3 or
	 * MP3, so song.Mp3 is skipped. If listFiles returns null, the resulting exception is swallowed
	 * and only the bundled sounds remain.
	 */
	private void kullaniciSesleriniYukle() {
		try {

			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {

				String path = Environment.getExternalStorageDirectory()
						.getPath() + "/EzanVakti/sesler/";

				File fl = new File(path);
				if (!fl.exists())
					fl.mkdirs();

				File f = new File(path);
				File[] files = f.listFiles();
				for (File file : files) {

					String[] filenameArray = file.getName().split("\\.");
					String extension = filenameArray[filenameArray.length - 1];

					if (extension.equals("mp3") || extension.equals("MP3")) {
						Ses ses = new Ses();
						ses.setIsmi(file.getName());
						ses.setPath(file.getPath());
						ses.setSistem(true);
						ses.setDegeri(deger);
						deger++;
						sesler.add(ses);
					}

				}

			}

		} catch (Exception ex) {

		}
	}

	private void sistemSesleriniYukle() {
		try {

			String path = "/system/media/audio/ringtones/";
			File f = new File(path);
			File[] files = f.listFiles();
			for (File file : files) {

				String[] filenameArray = file.getName().split("\\.");
				String extension = filenameArray[filenameArray.length - 1];

				if (extension.equals("mp3") || extension.equals("ogg")) {
					Ses ses = new Ses();
					ses.setIsmi(file.getName());
					ses.setPath(file.getPath());
					ses.setSistem(true);
					ses.setDegeri(deger);
					deger++;
					sesler.add(ses);
				}

			}

		} catch (Exception ex) {

		}
	}

	/**
	 * The header shows the saved country and city joined by " - ".
	 */
	private void butonAdiniDegistir() {

		TextView btn = (TextView) findViewById(R.id.lblsehir);

		btn.setText(ulke + " - " + sehir);

	}

	/**
	 * Binds picker rows and reuses recycled cells. It reads the list it was given, which is the
	 * sesler list at the moment listeGeldi ran.
	 */
	private class SesAdapter extends ArrayAdapter<Ses> {
		private ArrayList<Ses> items;

		public SesAdapter(Context context, int textViewResourceId,
				ArrayList<Ses> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.ses_sec_cell, null);
			}
			Ses o = items.get(position);
			if (o != null) {

				TextView isim = (TextView) v.findViewById(R.id.textView1);
				ImageView iv = (ImageView) v.findViewById(R.id.htmimageview);

				// Files are shown in red and bundled sounds in white.
				if (o.isSistem()) {
					isim.setTextColor(Color.RED);
				} else
					isim.setTextColor(Color.WHITE);

				// Only the selected row shows the check image; other rows hide it so a recycled
				// cell does not keep an old mark.
				if (o.isSecili()) {
					iv.setImageResource(android.R.drawable.checkbox_on_background);
					iv.setVisibility(View.VISIBLE);
				} else
					iv.setVisibility(View.GONE);

				isim.setText(o.getIsmi());

			}
			return v;
		}

	}

	/**
	 * Single-row adapter for the waiting state; it only inflates listview_wait_cell and binds no
	 * data.
	 */
	private class WaitAdapter extends ArrayAdapter<String> {

		public WaitAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listview_wait_cell, null);
			}
			return v;
		}

	}

	public void adWhirlGeneric() {

	}

}
