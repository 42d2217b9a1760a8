/*
 * A tap counter screen that keeps several named counting entries in the "zikirmatik"
 * SharedPreferences file and shows the selected one. onCreate binds the views, then ayarlariYukle
 * reads the settings, rebuilds the in-memory list from keys of the form "z<index><field>" and
 * copies the entry at itemP into the activity's working fields through zikriSetEt. Each tap goes
 * through artir, which raises the main counter and, in step mode, raises the mini counter once
 * every step taps, with sound and vibration set by the two toggles. Dialogs let the user pick,
 * add, edit or delete entries. zikirleriKaydet rewrites every entry's keys, while onPause, the
 * reset button and ayarDialogAc write only the selected entry's counters.
 */
package com.draverio.ezanvaktiold.zikirmatik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.draverio.ezanvaktiold.FazlasiActivity;
import com.draverio.ezanvaktiold.KazalarActivity;
import com.draverio.ezanvaktiold.KibleMapsActivity;
import com.draverio.ezanvaktiold.KutuphaneActivity;
import com.draverio.ezanvaktiold.R;
import com.draverio.ezanvaktiold.hatim.HatimActivity;

import java.util.ArrayList;

public class ZikirmatikActivity extends Activity {

	private TextView sayaclarT;
	private MediaPlayer mp;
	private ToggleButton sesB;
	private ToggleButton titreB;

	private boolean isSes = false;
	private boolean isTitre = false;
	/**
	 * These four mirror the selected entry and are replaced by zikriSetEt whenever the selection
	 * or list changes. isSes and isTitre are global and are stored under "isses" and "istitre".
	 */
	private boolean isStepSifirla = true;
	private boolean isStep = false;

	/**
	 * Working counters for the selected entry. The matching Zikir object in zikirler is updated
	 * from these only in ayarDialogAc.
	 */
	private int anaSayac = 0;
	private int miniSayac = 0;
	private TextView tvMiniSayac;
	private TextView tvAnaSayac;
	private int step = 999;
	/**
	 * Index into zikirler of the selected entry, persisted as "itemp". zikriSetEt reads
	 * zikirler.get(itemP), so it must stay below zikirler.size().
	 */
	private int itemP = 0;
	private String zikirAdi = "";

	private Vibrator vibrator;

	PublisherAdView pAdview;

	/**
	 * A list position doubles as the index in every preference key, so removing an entry moves
	 * later entries to lower keys on the next save.
	 */
	private ArrayList<Zikir> zikirler = new ArrayList<Zikir>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zikirmatik);

		sesB = (ToggleButton) findViewById(R.id.toggleButton1);
		sesB.setOnCheckedChangeListener(toggleListener);
		titreB = (ToggleButton) findViewById(R.id.toggleButton2);
		titreB.setOnCheckedChangeListener(toggleListener);
		tvZikirAdi = (TextView) findViewById(R.id.textView5);
		tvAnaSayac = (TextView) findViewById(R.id.textView4);
		tvMiniSayac = (TextView) findViewById(R.id.textView3);

		// Replaced by a fresh player on every sound in sesCal and kademeCal.
		mp = new MediaPlayer();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Same id as tvAnaSayac, so tapping the main counter's own text also counts.
		sayaclarT = (TextView) this.findViewById(R.id.textView4);
		sayaclarT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				artir();
			}
		});

		// Looked up as a TextView, which works because Button extends TextView.
		TextView btn = (TextView) this.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				artir();
			}
		});

		// Reset clears both working counters and the selected entry's saved counters. Other
		// entries and the list object stay unchanged.
		sifirlaB = (Button) this.findViewById(R.id.imageButton1);
		sifirlaB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				anaSayac = 0;
				miniSayac = 0;
				sayacSet(tvAnaSayac, anaSayac);
				sayacSet(tvMiniSayac, miniSayac);

				// settings is assigned by ayarlariYukle in onCreate before any click can be
				// delivered.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("z" + itemP + "anasayac", 0);
				editor.putInt("z" + itemP + "minisayac", 0);
				editor.commit();

			}
		});

		ayarB = (ImageButton) this.findViewById(R.id.imageButton2);
		ayarB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ayarDialogAc();
			}
		});

		// Must run after the views are bound, because zikriSetEt writes to the toggles and text
		// views. Setting the toggles fires toggleListener, which needs settings, and ayarlariYukle
		// assigns settings first.
		ayarlariYukle();

		// The banner is built only when the resource string is non-empty. Otherwise pAdview stays
		// null and the lifecycle methods skip it.
		String admobid = getString(R.string.publisherid);
		if (!admobid.equals("")) {
			// Create the adView
			pAdview = new PublisherAdView(this);
			pAdview.setAdSizes(AdSize.SMART_BANNER);
			pAdview.setAdUnitId(admobid);
			// Create an ad request.
			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

			LinearLayout reklam = (LinearLayout) this
					.findViewById(R.id.anaReklamLayout);
			// Any placeholder children are removed so the banner is the layout's only child.
			reklam.removeAllViews();
			reklam.addView(pAdview);
			// Initiate a generic request to load it with an ad
			pAdview.loadAd(adRequestBuilder.build());
		}

	}

	private void ayarlariYukle() {
		settings = getSharedPreferences("zikirmatik", MODE_PRIVATE);

		// With nothing saved, the first entry is selected and sound and vibration both start on.
		itemP = settings.getInt("itemp", 0);
		isSes = settings.getBoolean("isses", true);
		isTitre = settings.getBoolean("istitre", true);

		zikirleriYukle();

		zikriSetEt();
	}

	private void zikriSetEt() {
		anaSayac = zikirler.get(itemP).getAnaSayac();
		miniSayac = zikirler.get(itemP).getMiniSayac();
		step = zikirler.get(itemP).getStep();
		isStepSifirla = zikirler.get(itemP).isStepSifirla();
		zikirAdi = zikirler.get(itemP).getZikirAdi();
		isStep = zikirler.get(itemP).isStep();

		sesB.setChecked(isSes);
		titreB.setChecked(isTitre);
		tvZikirAdi.setText(zikirAdi);
		
		sayacSet(tvAnaSayac, anaSayac);
		sayacSet(tvMiniSayac, miniSayac);
	}

	private void zikirleriYukle() {
		// The count defaults to 1. A fresh install therefore gets one entry with counters 0, step
		// 999, step mode on and reset on.
		int sayi = settings.getInt("zikirsayisi", 1);
		zikirler = new ArrayList<ZikirmatikActivity.Zikir>();
		Zikir zikir;
		for (int i = 0; i < sayi; i++) {
			zikir = new Zikir();
			zikir.setAnaSayac(settings.getInt("z" + i + "anasayac", 0));
			zikir.setMiniSayac(settings.getInt("z" + i + "minisayac", 0));
			// setStep is overloaded: the int version sets the step size and the boolean version on
			// the next line sets step mode.
			zikir.setStep(settings.getInt("z" + i + "step", 999));
			zikir.setStep(settings.getBoolean("z" + i + "isstep", true));
			zikir.setStepSifirla(settings.getBoolean("z" + i + "isstepsifirla",
					true));
			zikir.setZikirAdi(settings.getString("z" + i + "zikiradi",
					"Salat-\u0131 tefriciye"));
			zikirler.add(zikir);
		}

	}

	/**
	 * A pos of -1 means a new entry. That case starts with step 33, step mode on and the delete
	 * button hidden. Any other pos pre-fills the dialog from that entry; the delete button shows
	 * only while more than one entry exists, so the list never becomes empty.
	 */
	private void zikirEditDialogAc(final int pos) {
		final Dialog dial = new Dialog(this);
		dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dial.setContentView(R.layout.zikirmatik_zikir_edit_dialog);

		final ToggleButton disstep = (ToggleButton) dial
				.findViewById(R.id.toggleButton1);
		final ToggleButton dissifir = (ToggleButton) dial
				.findViewById(R.id.ToggleButton01);
		final EditText dzikiradi = (EditText) dial.findViewById(R.id.EditText01);
		final EditText dstep = (EditText) dial
				.findViewById(R.id.editTextstepSayi);

		final Button silB = (Button) dial.findViewById(R.id.button1);
		Button tmm = (Button) dial.findViewById(R.id.button2);

		// For an existing entry, the step size and reset rows start visible only if that entry is
		// in step mode.
		if (pos > -1) {
			disstep.setChecked(zikirler.get(pos).isStep());
			dissifir.setChecked(zikirler.get(pos).isStepSifirla());
			dzikiradi.setText(zikirler.get(pos).getZikirAdi());
			dstep.setText(zikirler.get(pos).getStep() + "");

			silB.setVisibility(zikirler.size() > 1 ? android.view.View.VISIBLE : android.view.View.GONE);
			LinearLayout stepSayiL = (LinearLayout) dial.findViewById(R.id.LinearLayout3);
			LinearLayout stepSifirlaL = (LinearLayout) dial.findViewById(R.id.LinearLayout02);
			if (zikirler.get(pos).isStep()) {
				stepSayiL.setVisibility(android.view.View.VISIBLE);
				stepSifirlaL.setVisibility(android.view.View.VISIBLE);
			} else {
				stepSayiL.setVisibility(android.view.View.GONE);
				stepSifirlaL.setVisibility(android.view.View.GONE);
			}
		} else {
			dstep.setText("33");
			silB.setVisibility(android.view.View.GONE);
			disstep.setChecked(true);
		}
		dial.show();
		// Selection goes back to 0 before removal so zikriSetEt stays in range. Example: with 3
		// entries, deleting index 1 saves the old entry 2 under "z1" and sets zikirsayisi to 2.
		// Keys under "z2" remain but are never read, because loading stops at the count.
		silB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemP = 0;
				zikirler.remove(pos);
				zikirleriKaydet();
				zikirleriYukle();
				zikriSetEt();
				dial.dismiss();
			}
		});
		tmm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The edited entry is built fresh, so its counters start at 0. If the step text is
				// not a number, parseInt throws before the list is touched, and the dialog stays
				// open with nothing saved; so does a step of 0 in step mode.
				try {
					Zikir zikir = new Zikir();
					zikir.setZikirAdi(dzikiradi.getText().toString());
					zikir.setStep(disstep.isChecked());
					zikir.setStepSifirla(dissifir.isChecked());
					zikir.setStep(Integer.parseInt(dstep.getText().toString()));
					if (zikir.isStep() && zikir.getStep() == 0)
						return;
					// Editing replaces the entry in place so its index and keys stay the same. A
					// new entry is appended at the end.
					if (pos > -1) {
						zikirler.remove(pos);
						zikirler.add(pos, zikir);
					} else
						zikirler.add(zikir);
					zikirleriKaydet();
					// itemP is unchanged, so an added entry is not selected. Editing the selected
					// entry loads its new zero counters.
					zikriSetEt();
					dial.dismiss();
				} catch (Exception ex) {

				}
			}
		});
		// Shows or hides the step rows while the dialog is open. Values already typed into them
		// are kept.
		disstep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LinearLayout stepSayiL = (LinearLayout) dial.findViewById(R.id.LinearLayout3);
				LinearLayout stepSifirlaL = (LinearLayout) dial.findViewById(R.id.LinearLayout02);
				if (isChecked) {
					stepSayiL.setVisibility(android.view.View.VISIBLE);
					stepSifirlaL.setVisibility(android.view.View.VISIBLE);
				} else {
					stepSayiL.setVisibility(android.view.View.GONE);
					stepSifirlaL.setVisibility(android.view.View.GONE);
				}
			}
		});
	}

	/**
	 * Writes every entry by its current index plus the count. commit writes synchronously before
	 * returning.
	 */
	private void zikirleriKaydet() {
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i < zikirler.size(); i++) {
			editor.putInt("z" + i + "anasayac", zikirler.get(i).getAnaSayac());
			editor.putInt("z" + i + "minisayac", zikirler.get(i).getMiniSayac());
			editor.putInt("z" + i + "step", zikirler.get(i).getStep());
			editor.putBoolean("z" + i + "isstep", zikirler.get(i).isStep());
			editor.putBoolean("z" + i + "isstepsifirla", zikirler.get(i)
					.isStepSifirla());
			editor.putString("z" + i + "zikiradi", zikirler.get(i).getZikirAdi());
		}
		editor.putInt("zikirsayisi", zikirler.size());
		editor.commit();
	}

	/**
	 * Pads to at least three digits: 7 becomes "007", 42 becomes "042" and 999 stays "999". 1234
	 * shows as "1234", since nothing is cut.
	 */
	private void sayacSet(TextView tv, int sayi) {
		if (sayi == 0)
			tv.setText("000");
		else {
			String s = "";
			if (sayi < 10) {
				s = "00";
			} else if (sayi < 100) {
				s = "0";
			}
			s += sayi;
			tv.setText(s);
		}
	}

	/**
	 * Without step mode, the count wraps after 999 (999 → 1000 → 0, shown "000") and no sound or
	 * vibration plays. With step 33 and reset on, the 33rd tap plays the click, raises the mini
	 * counter and sets the main counter back to 0. With reset off, it goes on to 34 and fires
	 * again at 66, 99 and so on, and it never wraps.
	 */
	private void artir() {
		anaSayac++;
		if (!isStep) {
			if (anaSayac > 999)
				anaSayac = 0;
			sayacSet(tvAnaSayac, anaSayac);
		} else {
			if (anaSayac % step == 0) {
				kademeCal();
				miniSayac++;
				if (isStepSifirla)
					anaSayac = 0;
				sayacSet(tvMiniSayac, miniSayac);
				sayacSet(tvAnaSayac, anaSayac);
			} else {
				sesCal();
				sayacSet(tvAnaSayac, anaSayac);
			}
		}
	}

	/**
	 * A short tick and a 70 ms vibration for an ordinary tap. Each player releases itself when
	 * playback completes.
	 */
	private void sesCal() {
		if (isSes) {
			mp = MediaPlayer.create(this, R.raw.tick);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}

			});
		}
		if (isTitre) {
			vibrator.vibrate(70);
		}
	}

	/**
	 * A click and an 800 ms vibration, used when a step is completed.
	 */
	private void kademeCal() {
		if (isSes) {
			mp = MediaPlayer.create(this, R.raw.click);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}

			});
		}
		if (isTitre) {
			vibrator.vibrate(800);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pAdview != null) {
			pAdview.pause();
		}
		// Saves the selection, the working counters of the selected entry and both toggles. Any
		// exception is ignored so pausing goes on.
		try {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("itemp", itemP);
			editor.putInt("z" + itemP + "anasayac", anaSayac);
			editor.putInt("z" + itemP + "minisayac", miniSayac);

			editor.putBoolean("isses", isSes);
			editor.putBoolean("istitre", isTitre);

			editor.commit();
		} catch (Exception ex) {
		}
	}

	/**
	 * Copies the working counters into the preferences and the list object first. The list shown
	 * and any later zikirleriKaydet then carry current values.
	 */
	private void ayarDialogAc() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("z" + itemP + "anasayac", anaSayac);
		editor.putInt("z" + itemP + "minisayac", miniSayac);
		editor.commit();
		zikirler.get(itemP).setAnaSayac(anaSayac);
		zikirler.get(itemP).setMiniSayac(miniSayac);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.zikirmatik_zikirler_dialog);

		Button yeniB = (Button) dialog.findViewById(R.id.button1);
		yeniB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Index -1 opens the edit dialog in add mode.
				zikirEditDialogAc(-1);
			}
		});
		lv = (ListView) dialog.findViewById(R.id.listView1);
		adapter = new ZikirSecAdapter(this, R.layout.zikir_sec_cell, zikirler);

		Button tmm = (Button) dialog.findViewById(R.id.button2);
		tmm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		lv.setAdapter(adapter);
		dialog.show();
	}

	/**
	 * Anything other than the sound toggle is treated as the vibration toggle. It also fires when
	 * zikriSetEt calls setChecked, which just rewrites the same value.
	 */
	private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView != null) {
				if (buttonView.getId() == R.id.toggleButton1) {
					isSes = isChecked;
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isses", isSes);
					editor.commit();
				} else {
					isTitre = isChecked;
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("istitre", isTitre);
					editor.commit();
				}
			}
		}
	};

	/**
	 * The row position stored as the button's tag by getView becomes the new selection.
	 */
	private View.OnClickListener seclistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			
			if (v != null) {
				itemP = Integer.parseInt(v.getTag().toString());
				zikriSetEt();
			}
		}
	};

	/**
	 * Selects the row first, then opens its edit dialog. A saved edit therefore replaces the
	 * selected entry and its counters show at once.
	 */
	private View.OnClickListener duzenlelistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			
			if (v != null) {
				itemP = Integer.parseInt(v.getTag().toString());
				zikriSetEt();
				zikirEditDialogAc(itemP);
			}
		}
	};

	// region Alt Menü rutinleri
	public void onClick(View v) {
		// The home item only closes this screen. The direction screen opens on top, so Back
		// returns here, while the remaining items replace this screen.
		switch (v.getId()) {
			case R.id.mnAnaSayfaL:
				finish();
				break;
			case R.id.mnKibleL:
				Intent intent = new Intent(this, KibleMapsActivity.class);
				startActivity(intent);
				break;
			case R.id.mnKutuphane:
				intent = new Intent(this, KutuphaneActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnOnlineH:
				intent = new Intent(this, HatimActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnKazalar:
				intent = new Intent(this, KazalarActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mnFazlasi:
				intent = new Intent(this, FazlasiActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}

	private ZikirSecAdapter adapter;
	private SharedPreferences settings;
	private ImageButton ayarB;
	private ListView lv;
	private TextView tvZikirAdi;
	private Dialog dialog;
	private Button sifirlaB;

	public void adWhirlGeneric() {

	}

	/**
	 * Holds one counting entry. A new Zikir starts with step mode off, while entries loaded
	 * without saved keys start with it on.
	 */
	private class Zikir {
		String zikirAdi;
		int step = 999;
		int anaSayac = 0;
		int miniSayac = 0;
		boolean isStepSifirla = true;
		boolean isStep = false;

		public boolean isStep() {
			return isStep;
		}

		public void setStep(boolean isStep) {
			this.isStep = isStep;
		}

		public String getZikirAdi() {
			return zikirAdi;
		}

		public void setZikirAdi(String zikirAdi) {
			this.zikirAdi = zikirAdi;
		}

		public int getStep() {
			return step;
		}

		public void setStep(int step) {
			this.step = step;
		}

		public int getAnaSayac() {
			return anaSayac;
		}

		public void setAnaSayac(int anaSayac) {
			this.anaSayac = anaSayac;
		}

		public int getMiniSayac() {
			return miniSayac;
		}

		public void setMiniSayac(int miniSayac) {
			this.miniSayac = miniSayac;
		}

		public boolean isStepSifirla() {
			return isStepSifirla;
		}

		public void setStepSifirla(boolean isStepSifirla) {
			this.isStepSifirla = isStepSifirla;
		}

	}

	private class ZikirSecAdapter extends ArrayAdapter<Zikir> {
		private ArrayList<Zikir> items;

		public ZikirSecAdapter(Context context, int textViewResourceId,
				ArrayList<Zikir> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one otherwise.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.zikir_sec_cell, null);
			}
			Zikir o = items.get(position);
			if (o != null) {
				Button sec = (Button) v.findViewById(R.id.button1);
				// The position is stored as an Integer, and the listeners read it back through
				// toString and parseInt. Listeners are set again on every bind, so recycled rows
				// point at their current position.
				sec.setTag(position);
				sec.setOnClickListener(seclistener);

				Button duzenle = (Button) v.findViewById(R.id.button2);
				duzenle.setTag(position);
				duzenle.setOnClickListener(duzenlelistener);

				TextView tv = (TextView) v.findViewById(R.id.textView1);
				tv.setText(o.getZikirAdi());

			}
			return v;
		}
	}

	@Override
	public void onDestroy() {
		// The ad view is destroyed before the activity itself is torn down.
		if (pAdview != null) {
			pAdview.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the ad paused in onPause, when one exists.
		if (pAdview != null) {
			pAdview.resume();
		}
	}
}
